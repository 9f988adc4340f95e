/*
 * Main screen of the app. On creation it opens the "settings" preferences and the local database,
 * seeds a blank user row on first launch, requests the phone-state permission and schedules two
 * one-shot broadcast alarms. Once the permission is held, it picks a device id (the stored
 * supervised id for supervisors, otherwise one built from the SIM-slot IMEIs) and posts it to the
 * server through WebsitePostBgw. The background parse writes the returned user record into the
 * database and preferences and may redirect to another screen; afterwards the UI thread shows the
 * due balance in the header. Buttons open list or recycler screens chosen by a "Type" extra, and
 * one opens a WhatsApp chat.
 */
package com.elnelin.maahadi;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.elnelin.maahadi.my_broadcast_receivers.DuePaymentsNotificationBroadcastReceiver;
import com.elnelin.maahadi.my_broadcast_receivers.NewContentNotificationBroadcastReceiver;
import com.elnelin.maahadi.my_classes.TheUserInfo;
import com.elnelin.maahadi.my_databases.MaahadiDatabaseHandler;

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
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATUS = 1;
    /**
     * Set before each validation request and read directly by WebsitePostBgw.doInBackground, which
     * ignores its own parameters, so it must be assigned before execute() is called.
     */
    public static String deviceImei;
    /**
     * Static so the inner task and other screens can reach it without an instance; it stays null
     * until onCreate runs.
     */
    public static SharedPreferences prefs;
    public static MaahadiDatabaseHandler dbHandler;
    /**
     * Passed to both places that construct the database handler, here in onCreate and after an
     * invalid-user wipe, so they always open the same schema version.
     */
    public static int dbVersionNumber = 2;
    public static int recordsLimit;
    private static final String WHATSAPP_NUMBER = "000000000000";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be assigned first: the first-launch check, getPermissions and buildImeiString all
        // read or write these preferences.
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // تهيئة قاعدة البيانات:
        dbHandler = new MaahadiDatabaseHandler(MainActivity.this, dbVersionNumber);
        // إذا كانت المرة الأولى:
        if (prefs.getBoolean("FirstTime", true)) {
            // تسجيل أن الزائر قد دخل للبرنامج:
            prefs.edit().putBoolean("FirstTime", false).apply();

            // إنشاء حقل داخل جدول معلومات الطالب في حال دخول الزائر للبرنامج لأول مرة، وهذا يعني أنه لا يتوفر لدينا أي معلومات:

            TheUserInfo currentUser = new TheUserInfo(-1, "", "", true, 0, 0, 0, "", true);
            // Stores a user with ID -1, empty texts and zero amounts, so the user table holds one
            // row before any server data arrives.
            dbHandler.addUserInfo(currentUser);
        }
        // Falls back to 20 when no limit has been saved yet.
        recordsLimit = prefs.getInt("RecordsLimit", 20);

        // Server validation starts from here when the permission is already held, or from
        // onRequestPermissionsResult once the user grants it.
        getPermissions();

        // Both notification checks fire once, five seconds from now.
        setUpNewAlarm(MainActivity.this, 5000);
    }


    /**
     * Schedules each receiver once with setExact (no repeat). Both PendingIntents use request code
     * 0, but their intents target different classes, so neither replaces the other. Any exception
     * is printed and swallowed so onCreate still finishes.
     */
    private void setUpNewAlarm(Context context, int milliseconds) {

        try {
            // Setting up Broadcast Receiver for the Notification:
            Intent i_NotifyNewContent = new Intent(context, NewContentNotificationBroadcastReceiver.class);
            PendingIntent pi_CheckServer = PendingIntent.getBroadcast(context, 0, i_NotifyNewContent, 0);
            AlarmManager am_checkServer = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am_checkServer != null) {
                am_checkServer.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + milliseconds,
                        pi_CheckServer);
            }

            Intent i_NotifyDuePayments = new Intent(context, DuePaymentsNotificationBroadcastReceiver.class);
            PendingIntent pi_CheckDuePayments = PendingIntent.getBroadcast(context, 0, i_NotifyDuePayments, 0);
            AlarmManager am_checkDuePayments = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am_checkDuePayments != null) {
                am_checkDuePayments.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + milliseconds,
                        pi_CheckDuePayments);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the identifier for the given SIM slot: getImei on Android O and later, the slot form
     * of getDeviceId on M to N, and the slot-less getDeviceId below M, where both slots therefore
     * yield the same value. A missing service or a denied permission is caught and turns into "".
     */
    private String customGetImeiWithReturn(int simId) {
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getImei(simId);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return tm.getDeviceId(simId);
            } else {
                return tm.getDeviceId();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String buildImeiString() {
        String result;
        // An empty slot gives null and a refused lookup "": either is no IMEI, so the other one
        // alone is the device id.
        String sim0 = Objects.toString(customGetImeiWithReturn(0), ""), sim1 = Objects.toString(customGetImeiWithReturn(1), "");
        // Parsing as numbers lets the two ids be ordered by value, with an empty one counting as
        // 0.
        double imei1 = sim0.isEmpty() ? 0 : Double.parseDouble(sim0);
        double imei2 = sim1.isEmpty() ? 0 : Double.parseDouble(sim1);
        // Smaller id first, so the result does not depend on slot order: slot 0 "222" and slot 1
        // "111" give "111222", and swapping the slots gives the same string.
        if (imei1 <= imei2) {
            result = sim0 + sim1;
        } else {
            result = sim1 + sim0;
        }
        // Keeps the latest built id under "deviceImei" as well as returning it.
        prefs.edit().putString("deviceImei", result).apply();
        return result;
    }


    /**
     * Opens the activation screen and briefly shows the stored "counterInt" value, which defaults
     * to 0.
     */
    public void ivLogoOnClick(View view) {
        Intent i = new Intent(MainActivity.this, ActivationActivity.class);
        startActivity(i);

        Toast.makeText(MainActivity.this, "" + prefs.getInt("counterInt", 0), Toast.LENGTH_SHORT).show();
    }

    /**
     * The "Type" extra tells ListViewActivity which list to show; the other buttons below pass
     * their own values in the same way.
     */
    public void bLessonsOnClick(View view) {
        Intent i = new Intent(this, ListViewActivity.class);
        i.putExtra("Type", "Subjects");
        startActivity(i);
    }

    public void bPreviousQuestionsOnClick(View view) {
        Intent i = new Intent(this, ListViewActivity.class);
        i.putExtra("Type", "PreviousQuestions");
        startActivity(i);
    }

    public void bPaymentsOnClick(View view) {
        Intent i = new Intent(this, RecyclerViewActivity.class);
        i.putExtra("Type", "Payments");
        startActivity(i);
    }

    public void bAttendanceOnClick(View view) {
        Intent i = new Intent(this, RecyclerViewActivity.class);
        i.putExtra("Type", "Attendances");
        startActivity(i);
    }

    public void bMarksOnClick(View view) {
        Intent i = new Intent(this, RecyclerViewActivity.class);
        i.putExtra("Type", "Marks");
        startActivity(i);
    }

    public void bUpdatesOnClick(View view) {
        Intent i = new Intent(this, RecyclerViewActivity.class);
        i.putExtra("Type", "Updates");
        startActivity(i);
    }


    /**
     * When the permission is missing the request is asynchronous and nothing else happens here.
     * The granted branch is repeated in onRequestPermissionsResult, so any change to it must be
     * made in both places.
     */
    private void getPermissions() {
        //1) Getting the necessary permissions:
        // الصلاحيات اللازمة
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATUS);
        // Permission has already been granted:
        else {
            // A supervisor validates the stored supervised id instead of this device's IMEIs and
            // loses the lessons button, which is removed from its parent layout.
            if (prefs.getBoolean("IsSupervisor", false)) {
                deviceImei = prefs.getString("SupervisedImei", "");
                ViewManager vg = (ViewManager) (findViewById(R.id.bLessons).getParent());
                vg.removeView(findViewById(R.id.bLessons));
            } else deviceImei = buildImeiString();
            // Trying to connect to the server to validate the current user
            new WebsitePostBgw("ValidateUser.php").execute(deviceImei);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATUS: {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (prefs.getBoolean("IsSupervisor", false)) {
                        deviceImei = prefs.getString("SupervisedImei", "");
                        ViewManager vg = (ViewManager) (findViewById(R.id.bLessons).getParent());
                        vg.removeView(findViewById(R.id.bLessons));
                    } else deviceImei = buildImeiString();
                    // Trying to connect to the server to validate the current user
                    new WebsitePostBgw("ValidateUser.php").execute(deviceImei);

                } else {
                    // Without the permission no device id can be read, so the user is told the
                    // permissions are required and the screen closes.
                    Toast.makeText(getApplicationContext(), "يجب إعطاء الصلاحيات الضرورية لعمل التطبيق", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }


    /**
     * pageUrl does two jobs: it is appended to the server base address, and it selects the branch
     * in both processJsonArrayResult and onPostExecute. Only "ValidateUser.php" has a branch, so
     * any other page is posted and then ignored.
     */
    public class WebsitePostBgw extends AsyncTask<String, Void, String> {
        private String pageUrl;

        WebsitePostBgw(String pageUrl) {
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

        /**
         * Sends a form-encoded POST, reads the whole reply, and parses it on this background
         * thread before returning it. An IOException or NullPointerException is printed and gives
         * null, but onPostExecute still runs its switch.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // POST Request:
                // 1) building the right URL:
                String pageFullUrl = "https://school.example/.androiddd/" + pageUrl;
                URL url = new URL(pageFullUrl);
                // 2) Connecting to the server:
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection(); // HttpsURLConnection works only with https:// sites.
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setDoInput(true);
                // 3) Sending Data to the server:
                OutputStream os = httpsURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                // The body has two URL-encoded fields, for example "logger=<fixed
                // value>&studentImei=111222"; the id comes from the static deviceImei.
                writer.write(URLEncoder.encode("logger", "UTF-8") + "=" + URLEncoder.encode("YOUR_LOGGER_ID", "UTF-8") + "&" + URLEncoder.encode("studentImei", "UTF-8") + "=" + URLEncoder.encode(deviceImei, "UTF-8"));
                writer.flush();
                writer.close();
                os.close();
                // 4) Receiving the response (result) from the server:
                InputStream is = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                String line;
                String resultString = "";
                // Lines are joined without separators; JSON parsing does not depend on line
                // breaks.
                while ((line = bufferedReader.readLine()) != null) {
                    resultString += line;
                }
                bufferedReader.close();
                is.close();
                httpsURLConnection.disconnect();

                // Database and preference writes, and any screen change, happen here, before
                // onPostExecute runs.
                processJsonArrayResult(resultString);

                return resultString;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.d("error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String updatesResult) {
            super.onPostExecute(updatesResult);
            switch (pageUrl) {
                // لتحديث قيمة الدين كل مرة ندخل فيها للتطبيق:
                case "ValidateUser.php":
                    TheUserInfo userInfo = dbHandler.loadUserInfo();
                    // The balance is shown only when a user row exists and is registered at the
                    // institute.
                    if (userInfo != null && userInfo.isRegisteredAtInstitute()) {
                        TextView tvHeaderAccount = findViewById(R.id.tvHeaderAccount);
                        // Shows the absolute amount with a currency suffix, so -1500 shows as
                        // 1500. A positive amount turns the text crimson and a negative one green;
                        // zero keeps the layout's color.
                        tvHeaderAccount.setText(Math.abs(prefs.getInt("DuePayment", 0)) + " ل.س.");
                        if (prefs.getInt("DuePayment", 0) > 0)
                            tvHeaderAccount.setTextColor(Color.rgb(220, 20, 60)); // crimson
                        else if (prefs.getInt("DuePayment", 0) < 0)
                            tvHeaderAccount.setTextColor(Color.rgb(0, 200, 0));

                    }
                    break;
            }


        }


        /**
         * Expects a JSON array of user objects and handles each one in order. With several
         * objects, the last one's preference values remain and each can trigger navigation. A
         * malformed reply or a missing key is caught below, leaving any earlier elements already
         * applied.
         */
        private void processJsonArrayResult(String jsonResultStr) {

            try {
                JSONArray jsonArray = new JSONArray(jsonResultStr);

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    switch (pageUrl) {
                        case "ValidateUser.php":
                            if (jsonObject != null) {
                                TheUserInfo userInfoFromServer = new TheUserInfo(
                                        jsonObject.getLong("StudentID"),
                                        jsonObject.getString("StudentName"),
                                        jsonObject.getString("RegisteredSubjects"),
                                        jsonObject.getString("RegisteredAtInstitute").equals("1"),
                                        jsonObject.getInt("TotalFees"),
                                        jsonObject.getInt("TheSaleValue"),
                                        jsonObject.getInt("DuePayment"),
                                        jsonObject.getString("GUIDNumber"),
                                        jsonObject.getString("IsValid").equals("1")
                                );

                                // The same record is stored in the database and mirrored field by
                                // field into preferences, which onPostExecute later reads.
                                dbHandler.addUserInfo(userInfoFromServer);
                                prefs.edit().putLong("StudentID", userInfoFromServer.getStudentID()).apply();
                                prefs.edit().putString("StudentName", userInfoFromServer.getStudentName()).apply();
                                prefs.edit().putString("RegisteredSubjects", userInfoFromServer.getRegisteredSubjects()).apply();
                                prefs.edit().putBoolean("RegisteredAtInstitute", userInfoFromServer.isRegisteredAtInstitute()).apply();
                                prefs.edit().putInt("TotalFees", userInfoFromServer.getTotalFees()).apply();
                                prefs.edit().putInt("TheSaleValue", userInfoFromServer.getTheSaleValue()).apply();
                                prefs.edit().putString("GUIDNumber", userInfoFromServer.getGuidNumber()).apply();
                                prefs.edit().putBoolean("IsValid", userInfoFromServer.isValid()).apply();
                                prefs.edit().putInt("DuePayment", userInfoFromServer.getDuePayment()).apply();

                                // Navigation priority: an invalid user is checked first, then an
                                // unregistered user, then the notification extras in the order
                                // payments, attendances, marks, news. Only the first match acts.
                                if (!userInfoFromServer.isValid()) {
                                    // المستخدم غير صالح: حذف قاعدة البيانات وإنشاء قاعدة بيانات جديدة ثم إعادة فتح الصفحة الرئيسية.
                                    deleteDatabase(MaahadiDatabaseHandler.DATABASE_NAME);
                                    dbHandler = new MaahadiDatabaseHandler(MainActivity.this, dbVersionNumber);
                                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (!userInfoFromServer.isRegisteredAtInstitute()) {
                                    // Unregistered users are sent to the subjects list, and this
                                    // screen is closed so it is not left behind it.
                                    Intent i = new Intent(MainActivity.this, ListViewActivity.class);
                                    i.putExtra("Type", "Subjects");
                                    startActivity(i);
                                    finish();
                                } else if (getIntent().getBooleanExtra("LoadPayments", false)) {
                                    Intent i = new Intent(MainActivity.this, RecyclerViewActivity.class);
                                    i.putExtra("Type", "Payments");
                                    startActivity(i);
                                } else if (getIntent().getBooleanExtra("LoadAttendances", false)) {
                                    Intent i = new Intent(MainActivity.this, RecyclerViewActivity.class);
                                    i.putExtra("Type", "Attendances");
                                    startActivity(i);
                                } else if (getIntent().getBooleanExtra("LoadMarks", false)) {
                                    Intent i = new Intent(MainActivity.this, RecyclerViewActivity.class);
                                    i.putExtra("Type", "Marks");
                                    startActivity(i);
                                } else if (getIntent().getBooleanExtra("LoadNews", false)) {
                                    Intent i = new Intent(MainActivity.this, RecyclerViewActivity.class);
                                    i.putExtra("Type", "Updates");
                                    startActivity(i);
                                }
                            }
                            break;

                    } // End of Switch Statement
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    } // End of Async Task


    public void whatsApp(String whatsApp_NUMBER) {
        boolean installed = whatsappInstalledOrNot("com.whatsapp");
        if (installed) {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(whatsApp_NUMBER) + "@s.whatsapp.net");
            startActivity(sendIntent);
        } else {
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + whatsApp_NUMBER);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only way this returns false.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Tapping the header balance opens the same payments list as the payments button.
     */
    public void tvHeaderAccountOnClick(View view) {
        bPaymentsOnClick(view);
    }

    /**
     * Always uses the fixed WHATSAPP_NUMBER constant.
     */
    public void bWhatsApp(View view) {
        whatsApp(WHATSAPP_NUMBER);
    }


}
