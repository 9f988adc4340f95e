/*
 * Shows one of four student record lists (payments, attendance, marks or news updates), chosen by
 * the intent's "Type" extra, and refreshes it from the server. Nothing is shown unless the stored
 * user info is valid and registered at the institute. For a known type, the cached rows are bound
 * from the local database first. A background POST to the matching page then fetches the records
 * and inserts each into the database off the main thread, after which onPostExecute reloads the
 * same list from the database and binds a new adapter. The page name given to the task links the
 * request, the JSON parser branch and the list that is rebound.
 */
package com.elnelin.maahadi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.my_adapters.AttendancesAdapter;
import com.elnelin.maahadi.my_adapters.MarksAdapter;
import com.elnelin.maahadi.my_adapters.PaymentsAdapter;
import com.elnelin.maahadi.my_adapters.UpdatesAdapter;
import com.elnelin.maahadi.my_classes.TheAttendance;
import com.elnelin.maahadi.my_classes.TheMark;
import com.elnelin.maahadi.my_classes.ThePayment;
import com.elnelin.maahadi.my_classes.TheUpdate;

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
import java.util.ArrayList;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerViewActivity extends AppCompatActivity {
    /**
     * These lists back the current adapter. Each is replaced on every reload rather than updated
     * in place.
     */
    ArrayList<ThePayment> paymentsList;
    ArrayList<TheAttendance> attendanceList;
    ArrayList<TheMark> marksList;
    ArrayList<TheUpdate> updatesList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        defineType();
    }


    /**
     * Binds cached rows for the requested type and starts its network refresh. An unknown or
     * missing type binds nothing and starts no request, but the layout manager is still set.
     */
    private void defineType() {
        // Leaves the list unpopulated when the user info fails either check, and no request is
        // sent in that case.
        if (!MainActivity.dbHandler.loadUserInfo().isValid() || !MainActivity.dbHandler.loadUserInfo().isRegisteredAtInstitute()) return;

        RecyclerView recyclerView = findViewById(R.id.rvTheContent);

        try {
            // requireNonNull throws NullPointerException when there are no extras. The outer catch
            // prints it and skips the rest of setup, including the layout manager.
            String type = Objects.requireNonNull(getIntent().getExtras()).getString("Type");

            if (Objects.equals(type, "Payments")) {// start if the type is Payments
                try {
                    // If the load throws, paymentsList keeps its previous value, and while it is
                    // null no adapter is set.
                    paymentsList = MainActivity.dbHandler.loadPaymentsHandler(MainActivity.recordsLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (paymentsList != null) {
                    PaymentsAdapter paymentsAdapter = new PaymentsAdapter(paymentsList);
                    recyclerView.setAdapter(paymentsAdapter);
                }

                WebsitePostBgwRecyclerViewActivity websitePostBgw = new WebsitePostBgwRecyclerViewActivity("LoadStudentPayments.php");
                // No arguments are passed; the page name given to the constructor alone selects
                // what is fetched.
                websitePostBgw.execute();// لجلب البيانات واضافتها
            } // end if the type is Payments
            else if (Objects.equals(type, "Attendances")) { // start if the type is Attendances
                try {
                    attendanceList = MainActivity.dbHandler.loadTheAttendanceHandler(MainActivity.recordsLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (attendanceList != null) {
                    AttendancesAdapter attendancesAdapter = new AttendancesAdapter(attendanceList);
                    recyclerView.setAdapter(attendancesAdapter);
                }

                WebsitePostBgwRecyclerViewActivity websitePostBgw = new WebsitePostBgwRecyclerViewActivity("LoadStudentAttendance.php");
                websitePostBgw.execute();// لجلب البيانات واضافتها
            } // end if the type is Attendances
            else if (Objects.equals(type, "Marks")) { // start if the type is Marks
                marksList = new ArrayList<>();

                // Two summary rows go first, with negative ids -2 and -1, the all-time and monthly
                // averages as their marks, a max mark of 1.0, and an empty description and date.
                // The stored marks follow them.
                marksList.add(new TheMark(-2L, "المحصلة الكاملة", MainActivity.dbHandler.getMarksAllTimeAverage(), 1.0, "", ""));
                marksList.add(new TheMark(-1L, "محصلة الشهر", MainActivity.dbHandler.getMarksMonthlyAverage(), 1.0, "", ""));

                // If this load throws, the two summary rows are still bound on their own.
                try {
                    marksList.addAll(MainActivity.dbHandler.loadTheMarksHandler(MainActivity.recordsLimit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (marksList != null) {
                    MarksAdapter marksAdapter = new MarksAdapter(marksList);
                    recyclerView.setAdapter(marksAdapter);
                }

                WebsitePostBgwRecyclerViewActivity websitePostBgw = new WebsitePostBgwRecyclerViewActivity("LoadStudentMarks.php");
                websitePostBgw.execute();// لجلب البيانات واضافتها
            } // end if the type is Marks
            else if (Objects.equals(type, "Updates")) {// start if the type is Updates
                // The list is created before loading, so if the load throws, an empty list is
                // still bound rather than no adapter.
                updatesList = new ArrayList<>();

                try {
                    updatesList.addAll(MainActivity.dbHandler.loadTheUpdatesHandler(MainActivity.recordsLimit));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (updatesList != null) {
                    UpdatesAdapter updatesAdapter = new UpdatesAdapter(updatesList);
                    recyclerView.setAdapter(updatesAdapter);
                }

                WebsitePostBgwRecyclerViewActivity websitePostBgw = new WebsitePostBgwRecyclerViewActivity("LoadNewsUpdates.php");
                websitePostBgw.execute();// لجلب البيانات واضافتها
            }// end if the type is Updates

            // Set after the branches so it applies to any type, including one that set no adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setHasFixedSize(true);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    ///////Start/////
    ///////Here is the AsyncTask/////
    class WebsitePostBgwRecyclerViewActivity extends AsyncTask<String, Void, String> {
        /**
         * Server page name. It selects the POST target, the JSON parser branch and which list
         * onPostExecute rebuilds.
         */
        private String pageUrl;

        WebsitePostBgwRecyclerViewActivity(String pageUrl) {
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
         * Runs off the main thread. It sends the logger and device fields, reads the reply and
         * stores the parsed rows before returning, so onPostExecute can reload them from the
         * database. On an I/O or null-pointer error it prints the error (the null-pointer case is
         * also logged under the tag "error") and returns null.
         */
        @Override
        protected String doInBackground(String... arg0) {
            String line, data = "";

            try {
                URL url = new URL("https://school-server.example/.androiddd/" + pageUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);

                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                // Every page gets the same two fields with no per-page parameter, so only the page
                // name differs between requests.
                String postData = URLEncoder.encode("logger", "UTF-8") + "=" + URLEncoder.encode("YOUR_LOGGER_KEY", "UTF-8")
                        + "&" + URLEncoder.encode("studentImei", "UTF-8") + "=" + URLEncoder.encode(MainActivity.deviceImei, "UTF-8");


                bufferedWriter.write(postData);

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                // Lines are joined without their line breaks, which the JSON parser does not need.
                while ((line = bufferedReader.readLine()) != null)
                    data += line;

                bufferedReader.close();

                inputStream.close();
                conn.disconnect();

                // Database inserts happen here, still on the background thread, before the result
                // is handed to onPostExecute.
                processJsonArrayResult(data);

                return data;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.d("error", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Called on the main thread even when doInBackground returned null. Since s is not
            // read, the list is rebuilt from the database either way and shows whatever is cached.
            findViewById(R.id.pbLoadingDataForRV).setVisibility(View.GONE);
            RecyclerView recyclerView = findViewById(R.id.rvTheContent);

            try {

                // Arrow cases do not fall through, so only the branch for this task's page runs. A
                // page matching none leaves the current adapter as it is.
                switch (pageUrl) {
                    case "LoadStudentPayments.php" -> {
                        // start if type of WebsitePostBgwRecyclerViewActivity is Payments
                        try {
                            // Reloads the payments from the database, now including the rows
                            // inserted in doInBackground.
                            paymentsList = MainActivity.dbHandler.loadPaymentsHandler(MainActivity.recordsLimit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (paymentsList != null) {
                            PaymentsAdapter paymentsAdapter = new PaymentsAdapter(paymentsList);
                            recyclerView.setAdapter(paymentsAdapter);
                        }
                    }// End if type of WebsitePostBgwRecyclerViewActivity is Payments

                    case "LoadStudentAttendance.php" -> {
                        // start if type of WebsitePostBgwRecyclerViewActivity is Attendances

                        try {
                            // Same reload pattern as payments: if the load throws, the previous
                            // list is kept, and no adapter is set while it is null.
                            attendanceList = MainActivity.dbHandler.loadTheAttendanceHandler(MainActivity.recordsLimit);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (attendanceList != null) {
                            AttendancesAdapter attendancesAdapter = new AttendancesAdapter(attendanceList);
                            recyclerView.setAdapter(attendancesAdapter);
                        }
                    }// End if type of WebsitePostBgwRecyclerViewActivity is Attendances

                    case "LoadStudentMarks.php" -> {
                        // start if type of WebsitePostBgwRecyclerViewActivity is Marks
                        marksList = new ArrayList<>();

                        // The two summary rows are rebuilt here with freshly read average values
                        // before the stored marks are appended.
                        marksList.add(new TheMark(-2L, "المحصلة الكاملة", MainActivity.dbHandler.getMarksAllTimeAverage(), 1.0, "", ""));
                        marksList.add(new TheMark(-1L, "محصلة الشهر", MainActivity.dbHandler.getMarksMonthlyAverage(), 1.0, "", ""));

                        try {
                            marksList.addAll(MainActivity.dbHandler.loadTheMarksHandler(MainActivity.recordsLimit));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (marksList != null) {
                            MarksAdapter marksAdapter = new MarksAdapter(marksList);
                            recyclerView.setAdapter(marksAdapter);
                        }
                    }// End if type of WebsitePostBgwRecyclerViewActivity is Marks

                    case "LoadNewsUpdates.php" -> {
                        // start if type of WebsitePostBgwRecyclerViewActivity is Updates
                        updatesList = new ArrayList<>();

                        try {
                            // A failed load still binds the new, empty list.
                            updatesList.addAll(MainActivity.dbHandler.loadTheUpdatesHandler(MainActivity.recordsLimit));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (updatesList != null) {
                            UpdatesAdapter updatesAdapter = new UpdatesAdapter(updatesList);
                            recyclerView.setAdapter(updatesAdapter);
                        }
                    }// End if type of WebsitePostBgwRecyclerViewActivity is Updates

                }

                // The layout manager is set again after every reload, this time with the
                // application context.
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.setHasFixedSize(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }

        /**
         * Parses the reply as a JSON array and inserts one record per element, using the model
         * type that matches pageUrl. Any parse error or missing key ends the loop and is only
         * printed; records inserted before it remain.
         */
        private void processJsonArrayResult(String data) {
            JSONArray jsonArray;
            JSONObject jsonObject;
            try {
                jsonArray = new JSONArray(data);
                ThePayment thePayment;
                TheAttendance theAttendance;
                TheMark theMark;
                TheUpdate theUpdate;

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    switch (pageUrl) {
                        case "LoadStudentPayments.php" -> {
                            // PaymentValue is read with getInt, so a fractional value such as
                            // 12.75 in the JSON is stored as 12.
                            thePayment = new ThePayment(jsonObject.getLong("PaymentID"), jsonObject.getInt("PaymentValue"),
                                    jsonObject.getString("PaymentDate"), jsonObject.getString("ReceiptNumber"),
                                    jsonObject.getString("PaymentDescription"));
                            MainActivity.dbHandler.addPaymentHandler(thePayment);
                        }
                        case "LoadStudentAttendance.php" -> {
                            theAttendance = new TheAttendance(jsonObject.getLong("AttendanceID"),
                                    jsonObject.getString("ArrivingOrLeaving"), jsonObject.getString("TheTime"));
                            MainActivity.dbHandler.addTheAttendanceHandler(theAttendance);
                        }
                        case "LoadStudentMarks.php" -> {
                            // Each stored mark keeps its own TheMaxMark from the reply, unlike the
                            // summary rows, which use 1.0.
                            theMark = new TheMark(jsonObject.getLong("MarkID"),
                                    jsonObject.getString("TheTestName"), jsonObject.getDouble("TheMark"),
                                    jsonObject.getDouble("TheMaxMark"), jsonObject.getString("MarkDescription"),
                                    jsonObject.getString("TestDate"));
                            MainActivity.dbHandler.addTheMarkHandler(theMark);
                        }
                        case "LoadNewsUpdates.php" -> {
                            theUpdate = new TheUpdate(jsonObject.getLong("UpdateID"),
                                    jsonObject.getString("UpdateTitle"), jsonObject.getString("UpdateContent"));
                            MainActivity.dbHandler.addTheUpdateHandler(theUpdate);
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    ///////End/////
    ///////Here is the AsyncTask/////

}
