/*
 * Checks MainActivity's start-up and its buttons. This covers the READ_PHONE_STATE request and its
 * refusal, reading the device id, validating it against InstituteServer and what the reply's
 * fields then do. The due amount sets the header's text and colour, an invalid flag wipes the
 * data, and a student not registered at the institute is sent to the subjects list. Further tests
 * cover the Load extras that open a list at once, the supervisor mode set on ActivationActivity
 * and the WhatsApp button. Most tests change the served student before launching, so the
 * validation reads the changed fields.
 */
package com.elnelin.maahadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelin.maahadi.my_classes.ThePayment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstLaunchAsksThePermissionThenValidatesTheDeviceAndShowsTheDueAmountInCrimson() {
        // Built directly rather than through launchMain, so the run begins before the permission
        // is granted, as on a first launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The id -1 shows that the user row holds no real student yet, because validation has not
        // run.
        assertEquals(-1, MainActivity.dbHandler.loadUserInfo().getStudentID()); // the placeholder row

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATUS,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work posted to the main looper, so the validation and its reply are handled
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DEVICE_ID, MainActivity.deviceImei);
        assertEquals("سامر", MainActivity.dbHandler.loadUserInfo().getStudentName());
        assertEquals(25000, MainActivity.prefs.getInt("DuePayment", 0));
        TextView tvHeaderAccount = activity.findViewById(R.id.tvHeaderAccount);
        // The amount from the reply is kept under DuePayment in prefs and shown with its currency
        // suffix; a positive amount is owed and shows in crimson.
        assertEquals("25000 ل.س.", tvHeaderAccount.getText().toString());
        assertEquals(Color.rgb(220, 20, 60), tvHeaderAccount.getCurrentTextColor());
        assertEquals(2, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void aSingleSimDeviceIsKnownByItsOneImeiAndARefusedLookupByNone() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Slot 1 gets no IMEI, leaving one slot with a number. The student is entered under that
        // number in the server's Students so the validation can match it.
        shadowOf(telephony).setImei(1, null);
        server.data.getJSONObject("Students").put("359000000000012", student);
        launchMain();
        assertEquals("359000000000012", MainActivity.deviceImei);
        assertEquals("سامر", MainActivity.dbHandler.loadUserInfo().getStudentName());

        // With the permission check refused, reading the id throws. The app then falls back to an
        // empty id and stays open rather than finishing.
        shadowOf(telephony).setReadPhoneStatePermission(false); // the lookup throws, as on newer Android
        MainActivity activity = launchMain();
        assertEquals("", MainActivity.deviceImei);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCreditShowsInGreen() throws Exception {
        // A negative due amount is a credit: the header shows its absolute value, 3000 for -3000,
        // in green.
        student.put("DuePayment", -3000);
        TextView tvHeaderAccount = launchMain().findViewById(R.id.tvHeaderAccount);
        assertEquals("3000 ل.س.", tvHeaderAccount.getText().toString());
        assertEquals(Color.rgb(0, 200, 0), tvHeaderAccount.getCurrentTextColor());
    }

    @Test
    public void aRefusedPermissionShowsAToastAndCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_READ_PHONE_STATUS,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial ends the activity right after the toast.
        assertEquals("يجب إعطاء الصلاحيات الضرورية لعمل التطبيق", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInvalidDeviceLosesItsDataAndReopensTheMainPage() throws Exception {
        launchMain();
        // A row stored before the second launch, which the invalid reply must delete.
        MainActivity.dbHandler.addPaymentHandler(new ThePayment(1, 5000, "2026-12-01", "R-1", "x"));
        // Set on the served student after the first launch, so only the second launch's validation
        // sees the device as invalid.
        student.put("IsValid", "0");

        MainActivity activity = launchMain();

        assertTrue(MainActivity.dbHandler.loadPaymentsHandler(MainActivity.recordsLimit).isEmpty());
        assertFalse(MainActivity.prefs.getBoolean("IsValid", true));
        // The invalid device's data is wiped, IsValid false is kept in prefs, and MainActivity is
        // started afresh while the old one finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStudentNotRegisteredAtTheInstituteGetsTheSubjects() throws Exception {
        student.put("RegisteredAtInstitute", "0");
        MainActivity activity = launchMain();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListViewActivity.class.getName(), next.getComponent().getClassName());
        // The Type extra tells ListViewActivity which list to show.
        assertEquals("Subjects", next.getStringExtra("Type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachLoadExtraOpensItsList() {
        // Each pair is an extra set on the launch intent and the Type the opened
        // RecyclerViewActivity must get. The names differ for news, whose Type is "Updates".
        String[][] extrasAndTypes = {{"LoadPayments", "Payments"}, {"LoadAttendances", "Attendances"}, {"LoadMarks", "Marks"}, {"LoadNews", "Updates"}};
        for (String[] extraAndType : extrasAndTypes) {
            // A fresh activity for each pair, so getNextStartedActivity sees only the list that
            // this extra opened.
            MainActivity activity = launchMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extraAndType[0], true));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(RecyclerViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(extraAndType[1], next.getStringExtra("Type"));
        }
    }

    @Test
    public void aHeaderTapOpensThePayments() {
        MainActivity activity = launchMain();
        // The header's tap leads to the same list as the LoadPayments extra.
        activity.findViewById(R.id.tvHeaderAccount).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecyclerViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Payments", next.getStringExtra("Type"));
    }

    @Test
    public void aSupervisorFollowsTheStudentWhoseDeviceIdIsEntered() throws Exception {
        // The copy made through toString is a separate student under id 4242, so renaming it
        // leaves the shared student untouched.
        server.data.getJSONObject("Students").put("4242", new JSONObject(student.toString()).put("StudentName", "ليلى"));
        ActivationActivity activation = clickAndOpen(launchMain(), R.id.ivLogo);

        activation.findViewById(R.id.bActivate).performClick();
        // An empty id field only warns; no supervisor pref is written.
        assertEquals("يرجى إدخال رقم جهاز الطالب", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.prefs.contains("IsSupervisor"));

        ((EditText) activation.findViewById(R.id.etSupervisedImei)).setText("4242");
        activation.findViewById(R.id.bActivate).performClick();
        // Activating restarts MainActivity with the entered id as deviceImei, and the supervising
        // screen has no lessons button.
        MainActivity supervising = (MainActivity) openNext(activation);
        assertEquals("4242", MainActivity.deviceImei);
        assertEquals("ليلى", MainActivity.dbHandler.loadUserInfo().getStudentName());
        assertNull(supervising.findViewById(R.id.bLessons));

        activation = clickAndOpen(supervising, R.id.ivLogo);
        // Deactivating restores the device's own id and the lessons button.
        activation.findViewById(R.id.bDeactivate).performClick();
        assertNotNull(openNext(activation).findViewById(R.id.bLessons));
        assertEquals(DEVICE_ID, MainActivity.deviceImei);
    }

    @Test
    public void whatsAppOpensTheChatWhenInstalledAndTheWebLinkWhenNot() {
        MainActivity activity = launchMain();
        // Without the WhatsApp package installed, the button opens the web link through
        // ACTION_VIEW.
        activity.findViewById(R.id.bWhatsApp).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=000000000000", web.getDataString());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the package is known to the PackageManager, the same tap targets the app's
        // conversation screen, with the number passed as jid.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        activity.findViewById(R.id.bWhatsApp).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("000000000000@s.whatsapp.net", chat.getStringExtra("jid"));
    }
}
