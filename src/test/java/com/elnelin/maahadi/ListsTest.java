/*
 * Checks the four RecyclerView lists reached from the main screen: payments, attendance, marks and
 * news. Each test launches MainActivity and puts rows straight into the local database through
 * MainActivity.dbHandler. Where it also wants a served row, it adds one to InstituteServer's data.
 * It then clicks the list's button and reads the bound rows. The bind tests bind one row to
 * several positions in turn, so a row that hid a field or took another colour for an earlier item
 * must set it back for the later one. The last test breaks the server's data and checks that a bad
 * reply leaves the stored rows in place.
 */
package com.elnelin.maahadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.my_classes.TheAttendance;
import com.elnelin.maahadi.my_classes.TheMark;
import com.elnelin.maahadi.my_classes.ThePayment;
import com.elnelin.maahadi.my_classes.TheUpdate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Each list shows the rows the database kept and those the server stand-in served, newest first.
 */
public class ListsTest extends AppTestBase {

    /**
     * Opens the list behind the given main-screen button and returns its RecyclerView. The
     * progress bar must already be GONE, so the download has ended and the rows read afterwards
     * include the served ones, not only the stored ones.
     */
    private static RecyclerView openList(MainActivity main, int buttonId) {
        RecyclerViewActivity list = clickAndOpen(main, buttonId);
        assertEquals(View.GONE, list.findViewById(R.id.pbLoadingDataForRV).getVisibility());
        return list.findViewById(R.id.rvTheContent);
    }

    @Test
    public void paymentsShowTheStoredAndTheServedRows() throws Exception {
        MainActivity main = launchMain();
        // The description is the text "null", and the stored row must come out with its
        // description view GONE, as asserted below.
        MainActivity.dbHandler.addPaymentHandler(new ThePayment(1, 40000, "2026-09-01", "R-1", "null"));
        add(student, "Payments", "PaymentID", 2, "PaymentValue", 60000, "PaymentDate", "2026-11-01",
                "ReceiptNumber", "R-2", "PaymentDescription", "الدفعة الثانية", "ChangedAt", "2026-11-01 10:00:00");

        RecyclerView payments = openList(main, R.id.bPayments);

        // One stored row plus one served row; the served row is the newer and sits at position 0.
        assertEquals(2, payments.getAdapter().getItemCount());
        View served = rowAt(payments, 0);
        assertEquals("60000", text(served, R.id.tvPaymentValue));
        assertEquals("R-2", text(served, R.id.tvReceiptNumber));
        assertEquals("الدفعة الثانية", text(served, R.id.tvPaymentDescription));
        View stored = rowAt(payments, 1);
        assertEquals("2026-09-01", text(stored, R.id.tvPaymentDate));
        // The "null" description hides the field instead of printing the word.
        assertEquals(View.GONE, stored.findViewById(R.id.tvPaymentDescription).getVisibility());
    }

    @Test
    public void aRecycledPaymentRowShowsItsOwnDescription() throws Exception {
        MainActivity main = launchMain();
        MainActivity.dbHandler.addPaymentHandler(new ThePayment(1, 40000, "2026-09-01", "R-1", "null"));
        MainActivity.dbHandler.addPaymentHandler(new ThePayment(2, 60000, "2026-11-01", "R-2", "الدفعة الثانية"));

        // Binds position 1, whose description is hidden, and then position 0 on the same row,
        // which must make the description visible again and show its own text.
        View row = bind(openList(main, R.id.bPayments), null, 1, 0).itemView;

        assertEquals(View.VISIBLE, row.findViewById(R.id.tvPaymentDescription).getVisibility());
        assertEquals("الدفعة الثانية", text(row, R.id.tvPaymentDescription));
    }

    @Test
    public void attendanceShowsTheStoredAndTheServedRows() throws Exception {
        MainActivity main = launchMain();
        MainActivity.dbHandler.addTheAttendanceHandler(new TheAttendance(1, TheAttendance.ARRIVING_STATE, "2026-12-10 08:00:00"));
        add(student, "Attendance", "AttendanceID", 2, "ArrivingOrLeaving", TheAttendance.LEAVING_STATE,
                "TheTime", "2026-12-10 13:30:00", "ChangedAt", "2026-12-10 13:30:00");

        RecyclerView attendance = openList(main, R.id.bAttendance);

        assertEquals(2, attendance.getAdapter().getItemCount());
        // Newest first: the leaving at 13:30 comes before the arriving at 08:00 of the same day.
        assertEquals(TheAttendance.LEAVING_STATE, text(rowAt(attendance, 0), R.id.tvAttendanceState));
        assertEquals("2026-12-10 13:30:00", text(rowAt(attendance, 0), R.id.tvAttendanceDateTime));
        assertEquals(TheAttendance.ARRIVING_STATE, text(rowAt(attendance, 1), R.id.tvAttendanceState));
    }

    @Test
    public void marksShowBothAveragesOnTopAndLowMarksInRed() throws Exception {
        MainActivity main = launchMain();
        SimpleDateFormat sqliteDate = new SimpleDateFormat("yyyy-MM-dd"); // SQLite's DATE('now') is in UTC
        sqliteDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With the month taken in UTC it matches SQLite's month near a month boundary. In local
        // time the served mark could fall outside the monthly average, and the 720.0 below would
        // fail.
        String thisMonth = sqliteDate.format(new Date());
        // This mark's 2025 date keeps it out of the monthly average but inside the all-time one.
        MainActivity.dbHandler.addTheMarkHandler(new TheMark(1, "مذاكرة قديمة", 80, 100, "", "2025-01-10"));
        add(student, "Marks", "MarkID", 2, "TheTestName", "مذاكرة الشهر", "TheMark", 15, "TheMaxMark", 50,
                "MarkDescription", "يحتاج إلى متابعة", "TestDate", thisMonth, "ChangedAt", thisMonth + " 09:00:00");

        RecyclerView marks = openList(main, R.id.bMarks);

        // Four rows: the all-time and monthly averages as two header rows, then the two marks.
        assertEquals(4, marks.getAdapter().getItemCount());
        View allTime = rowAt(marks, 0), monthly = rowAt(marks, 1);
        // 80 of 100 is 1920 and 15 of 50 is 720 on the 2400 scale.
        assertEquals("المحصلة الكاملة", text(allTime, R.id.tvTestName));
        // The all-time figure is the mean of both scaled marks, (1920 + 720) / 2 = 1320. The
        // monthly one holds only this month's mark, 720.
        assertEquals("1320.0", text(allTime, R.id.tvTestMark));
        assertEquals("محصلة الشهر", text(monthly, R.id.tvTestName));
        assertEquals("720.0", text(monthly, R.id.tvTestMark));
        // Header rows have no tvTestMarkAverage view, so they use a different layout from the mark
        // rows, and they take the dark primary colour as their card background.
        assertNull(allTime.findViewById(R.id.tvTestMarkAverage));
        assertEquals(main.getResources().getColor(R.color.colorPrimaryDark), ((CardView) allTime).getCardBackgroundColor().getDefaultColor());

        View low = rowAt(marks, 2);
        assertEquals("مذاكرة الشهر", text(low, R.id.tvTestName));
        // On a mark row, tvTestMark shows the raw mark and tvTestMarkAverage the scaled one. Here
        // 15 of 50 scales to 720 and its mark text is red.
        assertEquals("720.0", text(low, R.id.tvTestMarkAverage));
        assertEquals(Color.rgb(200, 0, 0), ((TextView) low.findViewById(R.id.tvTestMark)).getCurrentTextColor());
        View good = rowAt(marks, 3);
        assertEquals("1920.0", text(good, R.id.tvTestMarkAverage));
        // The good mark was stored with an empty description, so its description field is hidden.
        assertEquals(View.GONE, good.findViewById(R.id.tvTestDescription).getVisibility());
    }

    @Test
    public void aRecycledMarkRowLosesTheHeaderAndLowMarkLooksAndShowsItsOwnFields() throws Exception {
        MainActivity main = launchMain();
        MainActivity.dbHandler.addTheMarkHandler(new TheMark(1, "مذاكرة", 20, 100, "", "2025-01-10"));
        MainActivity.dbHandler.addTheMarkHandler(new TheMark(2, "فحص", 90, 100, "ممتاز", "2025-02-10"));
        RecyclerView marks = openList(main, R.id.bMarks);
        // Position 2 holds the newer mark, 90 of 100 from February with a description. The card
        // and text colours read from it are the plain look the rebound row must return to.
        View plain = rowAt(marks, 2);
        int plainCard = ((CardView) plain).getCardBackgroundColor().getDefaultColor();
        int plainText = ((TextView) plain.findViewById(R.id.tvTestMark)).getCurrentTextColor();

        // The header, then the low mark without a description, then the good mark with one.
        View row = bind(marks, null, 0, 3, 2).itemView;

        // 90 of 100 on the 2400 scale is 2160.
        assertEquals("90.0", text(row, R.id.tvTestMark));
        assertEquals("2160.0", text(row, R.id.tvTestMarkAverage));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvTestMarkAverage).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvTestDescription).getVisibility());
        assertEquals("ممتاز", text(row, R.id.tvTestDescription));
        assertEquals(plainCard, ((CardView) row).getCardBackgroundColor().getDefaultColor());
        // The radius too must return to the plain row's; the zero delta makes the float comparison
        // exact.
        assertEquals(((CardView) plain).getRadius(), ((CardView) row).getRadius(), 0);
        assertEquals(plainText, ((TextView) row.findViewById(R.id.tvTestMark)).getCurrentTextColor());
        assertEquals(plainText, ((TextView) row.findViewById(R.id.tvTestName)).getCurrentTextColor());
    }

    @Test
    public void newsShowsTheStoredAndTheServedUpdates() throws Exception {
        MainActivity main = launchMain();
        MainActivity.dbHandler.addTheUpdateHandler(new TheUpdate(1, "عطلة", "لا دوام يوم السبت."));
        // Added to the shared "News" array, since LoadNewsUpdates.php answers every device with
        // data's News.
        add(server.data, "News", "UpdateID", 2, "UpdateTitle", "الاختبار التجريبي", "UpdateContent", "يوم الخميس.", "ChangedAt", "2026-12-05 18:00:00");

        RecyclerView news = openList(main, R.id.bUpdates);

        assertEquals(2, news.getAdapter().getItemCount());
        assertEquals("الاختبار التجريبي", text(rowAt(news, 0), R.id.tvUpdateTitle));
        assertEquals("لا دوام يوم السبت.", text(rowAt(news, 1), R.id.tvUpdateContent));
    }

    @Test
    public void aReplyThatIsNotJsonStoresNothingAndTheStoredRowsStay() throws Exception {
        MainActivity main = launchMain();
        MainActivity.dbHandler.addPaymentHandler(new ThePayment(1, 40000, "2026-09-01", "R-1", "null"));
        // InstituteServer.answer begins with data.getJSONObject("Students"), which now throws a
        // JSONException for every page. Each reply is therefore the exception text with status 200
        // instead of a JSON array.
        server.data.put("Students", "not an object"); // the stand-in then answers with an error text

        RecyclerView payments = openList(main, R.id.bPayments);

        // Only the stored receipt remains: the unreadable reply added nothing and removed nothing.
        assertEquals(1, payments.getAdapter().getItemCount());
        assertEquals("R-1", text(rowAt(payments, 0), R.id.tvReceiptNumber));
    }
}
