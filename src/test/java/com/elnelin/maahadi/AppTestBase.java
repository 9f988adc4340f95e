package com.elnelin.maahadi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.stubs.InstituteServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The device's part for the tests: two SIM IMEIs, the phone-state permission, and the stand-in
 * server holding one student for this device and nothing else until a test adds its rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are the two IMEIs set below, joined with no separator, the smaller one first.
     */
    static final String DEVICE_ID = "359000000000011359000000000012";
    static InstituteServer server;
    JSONObject student;

    @Before
    public void setUpDeviceAndServer() throws Exception {
        // The server is built once and shared by all tests. The tables below are reset before
        // every test, so no test sees another's rows.
        if (server == null) server = new InstituteServer("stubs/sample-data.json");
        // The order of RegisteredSubjects gives the list positions: mathematics is 0 and physics
        // is 1, which openForms relies on.
        student = row("StudentID", 7, "StudentName", "سامر", "RegisteredSubjects", "الرياضيات,الفيزياء",
                "RegisteredAtInstitute", "1", "TotalFees", 100000, "TheSaleValue", 0, "DuePayment", 25000,
                "GUIDNumber", "g-7", "IsValid", "1", "Payments", new JSONArray(), "Attendance", new JSONArray(), "Marks", new JSONArray());
        // The one student is keyed by DEVICE_ID, so only this device's id finds a student.
        server.data.put("Students", new JSONObject().put(DEVICE_ID, student));
        for (String table : new String[]{"News", "Lectures", "Forms", "Questions", "Junction"})
            server.data.put(table, new JSONArray());

        Application application = RuntimeEnvironment.getApplication();
        // IMEI 2 is the smaller, so it comes first in the device id.
        shadowOf(application.getSystemService(TelephonyManager.class)).setImei(0, "359000000000012");
        shadowOf(application.getSystemService(TelephonyManager.class)).setImei(1, "359000000000011");
        // Each download ends before the next main-looper idle, where its onPostExecute runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static JSONObject row(Object... keysAndValues) throws JSONException {
        JSONObject row = new JSONObject();
        // Keys sit at even indices and each value follows its key. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static void add(JSONObject owner, String table, Object... keysAndValues) throws JSONException {
        owner.getJSONArray(table).put(row(keysAndValues));
    }

    MainActivity launchMain(Intent intent) {
        // The permission is granted before the activity is built, so it is in force from onCreate
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    MainActivity launchMain() {
        return launchMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Clicks the view and opens the activity that the click started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T clickAndOpen(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return (T) openNext(activity);
    }

    static Activity openNext(Activity activity) {
        // This takes the started intent off the queue. If nothing was started, next is null and
        // the call throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The row view at this position, laid out as the screen would. */
    static View rowAt(RecyclerView recyclerView, int position) {
        // A tall fixed size lays out every row at once. findViewHolderForAdapterPosition returns
        // null for a row that was not laid out.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 8000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the holder (a new one when null) to each position in turn, as scrolling recycles a row. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bind(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int... positions) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
        // View type 0 is used, so this assumes the adapter has a single row type.
        if (holder == null) holder = adapter.createViewHolder(recyclerView, 0);
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The text of the view with this id inside the given one. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row at this position and returns its view. */
    static View tapRow(ListView listView, int position) {
        // This builds a fresh row from the adapter rather than finding the one on screen. The
        // position also serves as the item id.
        View view = listView.getAdapter().getView(position, null, listView);
        listView.performItemClick(view, position, position);
        return view;
    }
}
