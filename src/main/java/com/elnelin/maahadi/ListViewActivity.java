/*
 * One ListView serves two stages: showSubjects fills it with the registered subjects, and a
 * subject tap either starts the forms screen or calls showLectures, which swaps in the lecture
 * adapter and a new tap handler. Lectures come from the local database through loadLectures.
 * WebsitePostBgwListViewActivity downloads the subject's rows in the background with
 * postSubjectToServer, stores them, then calls loadLectures again on the UI thread. The subject
 * field links these steps, so it must be set before showLectures runs.
 */
package com.elnelin.maahadi;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnelin.maahadi.my_adapters.LecturesAdapter;
import com.elnelin.maahadi.my_classes.TheLecture;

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

/**
 * Lists the student's registered subjects. The "Type" extra chooses where a subject leads:
 * "Subjects" shows its lectures, first from the database, then refreshed after a download stores
 * the new rows; "PreviousQuestions" opens its test forms.
 */
public class ListViewActivity extends AppCompatActivity {
    /**
     * The lectures last read from the database; a later read that throws leaves it unchanged.
     */
    ArrayList<TheLecture> lecturesList;
    ListView lvTheContent;
    /**
     * subject is set by the subject tap, then read by loadLectures and passed to the download.
     */
    String type, subject;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        lvTheContent = findViewById(R.id.lvTheContent);
        // requireNonNull stops the activity when it starts without extras; a missing "Type" leaves
        // type null, which leads to lectures like any value but "PreviousQuestions".
        type = Objects.requireNonNull(getIntent().getExtras()).getString("Type");

        showSubjects();
    }


    private void showSubjects() {
        // The subjects are stored joined by commas.
        final String[] subjects = MainActivity.dbHandler.loadUserInfo().getRegisteredSubjects().split(",");
        lvTheContent.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subjects));
        lvTheContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                subject = subjects[position].trim();
                if (Objects.equals(type, "PreviousQuestions")) {
                    Intent i = new Intent(ListViewActivity.this, TestsFormsActivity.class);
                    i.putExtra("subjectName", subject);
                    startActivity(i);
                } else showLectures();
            }
        });
    }

    /**
     * Stored lectures show at once, then the new listener replaces the subject one, so from here a
     * tap opens a lecture page; the download started last refreshes the same list when it ends.
     */
    private void showLectures() {
        loadLectures();
        lvTheContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ID comes from the row's text, not its position, and the whole lecture, link
                // included, is read again from the database.
                TextView tvLectureID = view.findViewById(R.id.tvLectureID);
                TheLecture lecture = MainActivity.dbHandler.loadTheLectureDetailsHandler(tvLectureID.getText().toString());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lecture.getPageLink())));
            }
        });

        new WebsitePostBgwListViewActivity("LoadLectures.php").execute(subject);// لجلب البيانات واضافتها
    }

    /**
     * Reads the current subject's lectures, passing MainActivity.recordsLimit to the handler; an
     * exception is only printed, so the adapter is rebuilt from the earlier rows or, while none
     * were ever read, not set.
     */
    private void loadLectures() {
        try {
            lecturesList = MainActivity.dbHandler.loadTheLecturesHandler(subject, MainActivity.recordsLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lecturesList != null) {
            LecturesAdapter lecturesAdapter = new LecturesAdapter(lecturesList);
            lvTheContent.setAdapter(lecturesAdapter);
        }
    }


    /**
     * Posts the shared fields and the subject to a page of the server and returns its reply, or
     * null when the request fails. TestsFormsActivity sends its subject through it too.
     */
    static String postSubjectToServer(String pageUrl, String subject) {
        // readLine strips line breaks, so the reply comes back as its lines joined with no
        // separator; an empty reply returns "".
        String line, data = "";

        try {
            URL url = new URL("https://school-server.example/.androiddd/" + pageUrl);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            // A form-encoded body of three name=value pairs joined by &, each part URL-encoded as
            // UTF-8; a subject "a b", for example, is sent as Subject=a+b.
            String postData = URLEncoder.encode("logger", "UTF-8") + "=" + URLEncoder.encode("YOUR_LOGGER_KEY", "UTF-8")
                    + "&" + URLEncoder.encode("studentImei", "UTF-8") + "=" + URLEncoder.encode(MainActivity.deviceImei, "UTF-8")
                    + "&" + URLEncoder.encode("Subject", "UTF-8") + "=" + URLEncoder.encode(subject, "UTF-8");

            bufferedWriter.write(postData);

            bufferedWriter.flush();
            // Closing the writer and stream ends the request body before getInputStream waits for
            // the reply.
            bufferedWriter.close();
            outputStream.close();

            InputStream inputStream = conn.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            while ((line = bufferedReader.readLine()) != null)
                data += line;

            bufferedReader.close();

            inputStream.close();
            conn.disconnect();

            return data;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }


    ///////Start/////
    ///////Here is the AsyncTask/////
    class WebsitePostBgwListViewActivity extends AsyncTask<String, Void, String> {
        private String pageUrl;

        WebsitePostBgwListViewActivity(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        protected String doInBackground(String... subject) {
            String data = postSubjectToServer(pageUrl, subject[0]);
            // Rows are stored before onPostExecute runs, so the reload there already includes
            // them.
            processJsonArrayResult(data);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread and reloads from the database whether or not the download
            // worked, so the stored lectures still show after a failure.
            loadLectures();
        }

        /**
         * Expects a JSON array of objects holding the five lecture keys; a null or malformed
         * reply, or a missing key, throws and is printed, which stops the loop but keeps rows
         * stored before it.
         */
        private void processJsonArrayResult(String data) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MainActivity.dbHandler.addTheLectureHandler(new TheLecture(jsonObject.getLong("LectureID"),
                            jsonObject.getString("LectureName"), jsonObject.getString("LecturePageLink"),
                            jsonObject.getString("LectureSubject"), jsonObject.getString("LectureDescription")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    ///////End/////
    ///////Here is the AsyncTask/////

}
