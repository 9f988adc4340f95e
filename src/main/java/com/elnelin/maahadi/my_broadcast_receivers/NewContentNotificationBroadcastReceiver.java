/*
 * Polls a server for per-section update stamps and posts a notification for each section that
 * changed. Each alarm broadcast, when "IsValid" is set, bumps a counter and holds the broadcast
 * open with goAsync. It then starts a background task that POSTs the device id and the four stored
 * last-update stamps, and re-arms a one-minute exact alarm to itself. The task parses the JSON
 * reply into updateTimes and four flags on the receiver. onPostExecute then saves the new stamps
 * of the flagged sections, posts their notifications and finishes the pending result. The
 * receiver's fields are the state shared between onReceive, the background thread and
 * onPostExecute.
 */
package com.elnelin.maahadi.my_broadcast_receivers;

import static android.content.ContentValues.TAG;
import static android.content.Context.ALARM_SERVICE;
import static android.content.Context.NOTIFICATION_SERVICE;
import static androidx.core.app.NotificationCompat.PRIORITY_HIGH;
import static androidx.core.app.NotificationCompat.VISIBILITY_PRIVATE;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.elnelin.maahadi.MainActivity;
import com.elnelin.maahadi.R;
import com.elnelin.maahadi.my_classes.UpdateTimes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewContentNotificationBroadcastReceiver extends BroadcastReceiver {
    private SharedPreferences broadcastPrefs;
    /**
     * Set in onReceive and finished at the end of onPostExecute, which releases the broadcast held
     * open by goAsync.
     */
    private PendingResult pendingResult;
    /**
     * Stays null until a reply is parsed. While it is null, onPostExecute saves no stamps and
     * posts nothing.
     */
    private UpdateTimes updateTimes = null;
    /**
     * Each of the four flags is true when the server's value for its section is anything other
     * than "0", as set in processJsonArrayResult.
     */
    private boolean isPaymentsUpdated = false;
    private boolean isAttendancesUpdated = false;
    private boolean isMarksUpdated = false;
    private boolean isNewsUpdated = false;


    @Override
    public void onReceive(Context context, Intent intent) {
        broadcastPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing "IsValid" reads as false. In that case no fetch runs and no next alarm is
        // armed, so polling stops until something else schedules this receiver.
        if (broadcastPrefs.getBoolean("IsValid", false)) {
            // Counts the polls made. The value is only written back and logged.
            final int counter = broadcastPrefs.getInt("counterInt", 0);
            broadcastPrefs.edit().putInt("counterInt", counter + 1).apply();
            Log.d(TAG, "onReceive: " + (counter + 1));

            // The fetch runs asynchronously. Its results are used in onPostExecute after onReceive
            // has already returned, so the broadcast is kept alive until then.
            pendingResult = goAsync();
            // The task reads broadcastPrefs from its background thread, so that field must already
            // be assigned, as it is above. The page name goes through the constructor, and execute
            // gets no parameters.
            new WebsitePostBgwNewContentNotification(context, "FetchDataUpdates.php").execute();

            // 60 * 1000 = 60,000 ms. The next alarm is armed right away, not when the fetch ends,
            // so it is set whatever the fetch's outcome.
            setUpNewAlarm(context, 60*1000);  // Set up a new alarm
        }
    }

    /**
     * Request code 0 and the same intent on each call mean the next alarm replaces the previously
     * scheduled one instead of stacking. Any exception is printed and swallowed, leaving no next
     * alarm.
     */
    private void setUpNewAlarm(@NonNull Context context, int milliseconds) {
        try {
            Intent intentReceiver = new Intent(context, NewContentNotificationBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentReceiver, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliseconds, pendingIntent);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each section that is flagged bumps notificationID for the builder's number. Its notification
     * and tap intent take the section's own ID (payments 1, attendance 2, marks 3, news 4), so a
     * later poll replaces only the same section's notification.
     */
    protected void displayNotification(Context context, int notificationID) {
        // The four blocks run independently, so with no flag set nothing is posted. Example: with
        // payments and marks flagged, payments gets number 1 and ID 1, while marks gets number 2
        // and ID 3.
        if (isPaymentsUpdated) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentTitle("الدفعات")
                    .setContentText("تمت إضافة دفعة جديدة لحسابكم")
                    .setTicker("New Message Alert!")
                    .setSmallIcon(R.drawable.app_logo)
                    .setAutoCancel(true);
            mBuilder.setNumber(++notificationID);
            mBuilder.setVisibility(VISIBILITY_PRIVATE).setPriority(PRIORITY_HIGH);

            Intent resultIntent = new Intent(context, MainActivity.class);
            // The extra is what MainActivity receives when the notification is tapped, telling it
            // which section was updated.
            resultIntent.putExtra("LoadPayments", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The back stack holds the parents declared for MainActivity, followed by
            // resultIntent, so the tapped intent is on top.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Each section's own ID is its request code: the four intents differ only in their
            // extras, so a shared code would let FLAG_CANCEL_CURRENT cancel the ones posted before.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(1, mBuilder.build());
            }
        }
        // Same pattern for attendance, using ID 2 and the "LoadAttendances" extra.
        if (isAttendancesUpdated) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentTitle("الحضور")
                    .setContentText("تم تحديث قائمة الحضور")
                    .setTicker("New Message Alert!")
                    .setSmallIcon(R.drawable.app_logo)
                    .setAutoCancel(true);
            mBuilder.setNumber(++notificationID);
            mBuilder.setVisibility(VISIBILITY_PRIVATE).setPriority(PRIORITY_HIGH);

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("LoadAttendances", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(2, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(2, mBuilder.build());
            }
        }
        // Same pattern for marks, using ID 3 and the "LoadMarks" extra.
        if (isMarksUpdated) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentTitle("العلامات")
                    .setContentText("تم تحديث قائمة العلامات")
                    .setTicker("New Message Alert!")
                    .setSmallIcon(R.drawable.app_logo)
                    .setAutoCancel(true);
            mBuilder.setNumber(++notificationID);
            mBuilder.setVisibility(VISIBILITY_PRIVATE).setPriority(PRIORITY_HIGH);

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("LoadMarks", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(3, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(3, mBuilder.build());
            }
        }
        // Same pattern for news, using ID 4 and the "LoadNews" extra.
        if (isNewsUpdated) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentTitle("أخبار جديدة")
                    .setContentText("تفقدوا آخر المستجدات الخاصة بكم")
                    .setTicker("New Message Alert!")
                    .setSmallIcon(R.drawable.app_logo)
                    .setAutoCancel(true);
            mBuilder.setNumber(++notificationID);
            mBuilder.setVisibility(VISIBILITY_PRIVATE).setPriority(PRIORITY_HIGH);

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("LoadNews", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(4, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(4, mBuilder.build());
            }
        }
    }



    /**
     * An inner class, so it reads and writes the receiver's broadcastPrefs, updateTimes and flags
     * directly. doInBackground runs off the main thread, while onPostExecute runs on it.
     */
    class WebsitePostBgwNewContentNotification extends AsyncTask<String, Void, String> {
        private Context context;
        private String pageUrl;

        WebsitePostBgwNewContentNotification(Context context, String pageUrl) {
            this.context = context;
            this.pageUrl = pageUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            final String studentImei = broadcastPrefs.getString("deviceImei", "");

            String data = "";
            try {
                // pageUrl is appended to a fixed base path, and the connection is cast to
                // HttpsURLConnection.
                URL url = new URL("https://school-portal.example/.androiddd/" + pageUrl);
                HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                // The body is form-encoded: each name and value goes through URLEncoder, and the
                // pairs are joined with "&".
                String post_data =
                        URLEncoder.encode("logger", "UTF-8")+"="+URLEncoder.encode("SampleInstitute", "UTF-8")+"&"+
                                URLEncoder.encode("studentImei", "UTF-8")+"="+URLEncoder.encode(studentImei, "UTF-8");

                // Only this page name adds the four stamps. Any other name would send just the
                // logger and studentImei pairs.
                switch (pageUrl) {
                    case "FetchDataUpdates.php":
                        // These are the stamps saved by earlier polls in onPostExecute. The
                        // defaults are sent until a section has been saved once.
                        String PaymentsFinalUpdate = broadcastPrefs.getString("PaymentsFinalUpdate", "2019-09-01 00:00:00");
                        String AttendanceFinalUpdate = broadcastPrefs.getString("AttendanceFinalUpdate", "2019-09-01 00:00:00");
                        String MarksFinalUpdate = broadcastPrefs.getString("MarksFinalUpdate", "2019-09-01 00:00:00");
                        String NewsFinalUpdate = broadcastPrefs.getString("NewsFinalUpdate", "2019-09-01 00:00:00");
                        PaymentsFinalUpdate = URLEncoder.encode("PaymentsFinalUpdate", "UTF-8") + "=" + URLEncoder.encode(PaymentsFinalUpdate, "UTF-8");
                        AttendanceFinalUpdate = URLEncoder.encode("AttendanceFinalUpdate", "UTF-8") + "=" + URLEncoder.encode(AttendanceFinalUpdate, "UTF-8");
                        MarksFinalUpdate = URLEncoder.encode("MarksFinalUpdate", "UTF-8") + "=" + URLEncoder.encode(MarksFinalUpdate, "UTF-8");
                        NewsFinalUpdate = URLEncoder.encode("NewsFinalUpdate", "UTF-8") + "=" + URLEncoder.encode(NewsFinalUpdate, "UTF-8");
                        // Each stamp's space becomes "+" and each colon "%3A" through URLEncoder,
                        // and the four pairs are appended after the base pairs.
                        post_data += "&" + PaymentsFinalUpdate + "&" + AttendanceFinalUpdate + "&" + MarksFinalUpdate + "&" + NewsFinalUpdate;
                        break;
                }

                // The body must be written and closed before getInputStream, which sends the
                // request and reads the reply. For an error HTTP status, getInputStream throws an
                // IOException.
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReaderInput = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                // readLine strips line breaks, so the reply's lines are joined with nothing
                // between them.
                while ((line = bufferedReaderInput.readLine()) != null) {
                    data += line;
                }
                bufferedReaderInput.close();
                inputStream.close();

                httpURLConnection.disconnect();
                Log.d(TAG, "doInBackground: " + data);
                // Parsing here, on the background thread, sets updateTimes and the flags before
                // onPostExecute reads them.
                processJsonArrayResult(data);
                return data;
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The returned string is not read. Whether anything is saved or shown depends only on
            // updateTimes and the flags.
            switch (pageUrl) {
                case "FetchDataUpdates.php":
                    try {
                        if (updateTimes != null) {
                            int notificationID = 0;
                            // Only flagged sections get their stamp saved. An unflagged section
                            // keeps its old stamp, which is sent again on the next poll.
                            if (isPaymentsUpdated) {
                                broadcastPrefs.edit().putString("PaymentsFinalUpdate", updateTimes.getPaymentsLastUpdate()).apply();
                            }
                            if (isAttendancesUpdated) {
                                broadcastPrefs.edit().putString("AttendanceFinalUpdate", updateTimes.getAttendanceLastUpdate()).apply();
                            }
                            if (isMarksUpdated) {
                                broadcastPrefs.edit().putString("MarksFinalUpdate", updateTimes.getMarksLastUpdate()).apply();
                            }
                            if (isNewsUpdated) {
                                broadcastPrefs.edit().putString("NewsFinalUpdate", updateTimes.getNewsLastUpdate()).apply();
                            }
                            // Starting at 0 means the first flagged section's builder number is 1.
                            displayNotification(context, notificationID);
                        } break;
                    } catch (NullPointerException | CursorIndexOutOfBoundsException e) { e.printStackTrace(); }
            }
            // Placed after the try, so the broadcast is released even when updateTimes is null or
            // one of the caught exceptions was thrown.
            pendingResult.finish();
        }

        /**
         * Expects a JSON array of objects with string keys "p", "a", "m" and "n". Each element
         * overwrites updateTimes and the flags, so the last one wins, and an empty array leaves
         * them unset. A parse error is printed and keeps whatever earlier elements set. Example:
         * [{"p":"0","a":"t","m":"0","n":"0"}] flags only attendance, and "t" becomes its saved
         * stamp.
         */
        private void processJsonArrayResult(String data) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject singleJsonObject = jsonArray.getJSONObject(i);
                    switch (pageUrl) {
                        case "FetchDataUpdates.php": if (singleJsonObject != null) {
                            updateTimes = new UpdateTimes(
                                    singleJsonObject.getString("p"),
                                    singleJsonObject.getString("a"),
                                    singleJsonObject.getString("m"),
                                    singleJsonObject.getString("n")
                            );
                            // The string "0" counts as no change. Any other string is treated as
                            // the section's new stamp and stored in onPostExecute.
                            isPaymentsUpdated = !updateTimes.getPaymentsLastUpdate().equals("0");
                            isAttendancesUpdated  = !updateTimes.getAttendanceLastUpdate().equals("0");
                            isMarksUpdated = !updateTimes.getMarksLastUpdate().equals("0");
                            isNewsUpdated = !updateTimes.getNewsLastUpdate().equals("0");
                        } break;
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
