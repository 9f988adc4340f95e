/*
 * Shows the questions of one test form in a list and scores the student's answers on request. The
 * launching intent supplies a form id and name. The id "-1" selects the favourite questions of the
 * current subject from the local database and shows them at once. Any other id shows the cached
 * questions of that form and then runs two chained background POSTs: the first stores the server's
 * questions in the database, and only when it finishes does it start the second, which stores the
 * question-to-form links. After that second step the list is reloaded from the database and bound
 * again.
 */
package com.elnelin.maahadi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.my_adapters.QuestionsAdapter;
import com.elnelin.maahadi.my_classes.QuestionFormJunction;
import com.elnelin.maahadi.my_classes.TheQuestion;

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

public class PreviousQuestionsContentActivity extends AppCompatActivity {
    /**
     * Public and static, so code outside this activity can reach it. Each load here replaces it
     * with a new empty list sized to the question count, so entries from an earlier load are
     * dropped.
     */
    public static ArrayList<TheQuestion> theMarksArrayList;
    /**
     * Questions currently bound to the list; fabCheckFormAnswers also sums the maximum mark over
     * them.
     */
    ArrayList<TheQuestion> theQuestionArrayList;
    RecyclerView rvPreviousQuestionsItems;
    String testFormID, testFormName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_questions_content);


        rvPreviousQuestionsItems = findViewById(R.id.rvPreviousQuestionsItems);


        // Both extras are required. requireNonNull throws if the intent carries no extras bundle,
        // and a missing TestFormID key yields null, which then fails the equals calls in
        // getQuestions.
        testFormID = Objects.requireNonNull(getIntent().getExtras()).getString("TestFormID");
        testFormName = Objects.requireNonNull(getIntent().getExtras()).getString("TestFormName");


        getQuestions();
    }


    private void getQuestions() {
        theQuestionArrayList = new ArrayList<>();

        // A failure in either database load is only printed. The list then stays empty, and
        // theMarksArrayList keeps whatever it held before, which is null if it was never set.
        try {
            // The sentinel id -1 means favourites, which are chosen by
            // TestsFormsActivity.subjectName rather than by a form id.
            if (testFormID.equals("-1"))
                theQuestionArrayList.addAll(MainActivity.dbHandler.loadFavoriteQuestionsHandler(TestsFormsActivity.subjectName, MainActivity.recordsLimit));
            else
                theQuestionArrayList.addAll(MainActivity.dbHandler.loadTheQuestionsHandler(testFormID, MainActivity.recordsLimit));

            theMarksArrayList = new ArrayList<>(theQuestionArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (theQuestionArrayList != null) {
            QuestionsAdapter questionsAdapter = new QuestionsAdapter(theQuestionArrayList);
            rvPreviousQuestionsItems.setAdapter(questionsAdapter);
            rvPreviousQuestionsItems.setLayoutManager(new LinearLayoutManager(this));
            rvPreviousQuestionsItems.setHasFixedSize(true);
        }


        // Favourites come only from the local database, so the progress bar is hidden right away.
        // For a real form it stays visible until the first request's onPostExecute.
        if (testFormID.equals("-1")) {
            findViewById(R.id.pbLoadingDataForPreviousQuestionsLV).setVisibility(View.GONE);
            rvPreviousQuestionsItems.setVisibility(View.VISIBLE);
        } else {
            // Starts the first of two chained requests. The second is launched from onPostExecute,
            // so the links are fetched only after the questions request has completed.
            WebsitePostBgwPreviousQuestions websitePostBgw = new WebsitePostBgwPreviousQuestions("LoadPreviousQuestions.php");
            websitePostBgw.execute(testFormID);
        }


    }


    /**
     * Takes a View so it can serve as a click handler, and reports the score as mark/max. The mark
     * sums getMarkOfQuestion over theMarksArrayList, and the max sums it over every loaded
     * question. For example, questions worth 2.0 and 3.0 with only the first in the marks list
     * give "2.0/5.0"; because the values are doubles, a decimal point is always printed.
     */
    public void fabCheckFormAnswers(View view) {
        double theMark = 0.0, theMaxMark = 0.0;

        for (TheQuestion markIterator : theMarksArrayList)
            theMark += markIterator.getMarkOfQuestion();

        for (TheQuestion iterator : theQuestionArrayList)
            theMaxMark += iterator.getMarkOfQuestion();

        showAlertDialog(theMark + "/" + theMaxMark);
    }

    /**
     * Shows the result in a dialog with restart and finish buttons. The restart intent is built up
     * front with the same form id and name, so the new instance loads the same form.
     */
    private void showAlertDialog(String message) {
        final Intent intent = new Intent(this, PreviousQuestionsContentActivity.class);
        intent.putExtra("TestFormID", testFormID);
        intent.putExtra("TestFormName", testFormName);
        final Dialog p = new Dialog(PreviousQuestionsContentActivity.this, android.R.style.Theme_Dialog);
        final AppCompatActivity activity = this;

        // transparent background so only the custom layout is visible
        Objects.requireNonNull(p.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(R.layout.test_result_dialog, findViewById(R.id.custom_toast_layout));
        TextView tvTheMark = view.findViewById(R.id.tvTestMark);
        TextView tvTheTestName = view.findViewById(R.id.tvTestName);
        Button bRestart = view.findViewById(R.id.bRestartTest), bFinish = view.findViewById(R.id.bFinishTest);

        tvTheTestName.setText(testFormName);
        tvTheMark.setText(message);
        p.setContentView(view);


        // Restart finishes this activity and starts a fresh copy from the prepared intent. That
        // copy runs onCreate and getQuestions again, which replaces the marks list.
        bRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p.dismiss();
                activity.finish();
                startActivity(intent);
            }
        });


        bFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p.dismiss();
                activity.finish();
            }
        });


        p.show();
    }


    ///////Start/////
    ///////Here is the AsyncTask/////
    class WebsitePostBgwPreviousQuestions extends AsyncTask<String, Void, String> {
        /**
         * Server page name. It decides which extra parameter is posted, how each JSON element is
         * parsed and what onPostExecute does next.
         */
        private String pageUrl;

        WebsitePostBgwPreviousQuestions(String pageUrl) {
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
         * Runs off the main thread. It posts the form fields, reads the whole reply and writes the
         * parsed rows to the database here, so the rows exist before onPostExecute reloads them.
         * Returns the raw reply, or null when an I/O or null-pointer error is caught.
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
                // Form-encoded body; the logger and device fields are sent with every request from
                // this task.
                String postData = URLEncoder.encode("logger", "UTF-8") + "=" + URLEncoder.encode("YOUR_LOGGER_KEY", "UTF-8")
                        + "&" + URLEncoder.encode("studentImei", "UTF-8") + "=" + URLEncoder.encode(MainActivity.deviceImei, "UTF-8");


                // Both known pages add the form id; any other page name would post only the two
                // base fields.
                switch (pageUrl) {
                    case "LoadPreviousQuestions.php":
                    case "LoadQuestionsOfFormJunction.php":
                        postData += "&" + URLEncoder.encode("TestFormID", "UTF-8") + "=" + URLEncoder.encode(testFormID, "UTF-8");
                        break;
                }


                bufferedWriter.write(postData);

                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                // Lines are appended without their line breaks, which the JSON parser does not
                // need.
                while ((line = bufferedReader.readLine()) != null)
                    data += line;

                bufferedReader.close();

                inputStream.close();
                conn.disconnect();

                processJsonArrayResult(data);

                return data;
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread whether or not the request succeeded, because s is never
            // checked. The progress bar is already hidden after the first request.
            super.onPostExecute(s);
            findViewById(R.id.pbLoadingDataForPreviousQuestionsLV).setVisibility(View.GONE);

            try {
                switch (pageUrl) {
                    case "LoadPreviousQuestions.php": {
                        // Chains the second request, even when the first one returned null.
                        new WebsitePostBgwPreviousQuestions("LoadQuestionsOfFormJunction.php").execute(testFormID); // to load questions junction(between questions & forms)

                        break;
                    }

                    case "LoadQuestionsOfFormJunction.php": {
                        // Reloads the form's questions from the database, now including the rows
                        // and links just stored, and rebinds the list with a fresh adapter.
                        theQuestionArrayList = new ArrayList<>();

                        try {
                            theQuestionArrayList.addAll(MainActivity.dbHandler.loadTheQuestionsHandler(testFormID, MainActivity.recordsLimit));
                            theMarksArrayList = new ArrayList<>(theQuestionArrayList.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (theQuestionArrayList != null) {
                            QuestionsAdapter questionsAdapter = new QuestionsAdapter(theQuestionArrayList);
                            rvPreviousQuestionsItems.setAdapter(questionsAdapter);
                            rvPreviousQuestionsItems.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            rvPreviousQuestionsItems.setHasFixedSize(true);
                        }


                        break;
                    }
                }


            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            rvPreviousQuestionsItems.setVisibility(View.VISIBLE);
        }

        /**
         * Parses the reply as a JSON array and inserts one row per element, choosing the model by
         * pageUrl. A parse error or a missing key ends the loop and is only printed; rows added
         * before it stay in the database.
         */
        private void processJsonArrayResult(String data) {
            JSONArray jsonArray;
            JSONObject jsonObject;
            try {
                jsonArray = new JSONArray(data);
                TheQuestion theQuestion;
                QuestionFormJunction questionFormJunction;

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    switch (pageUrl) {
                        case "LoadPreviousQuestions.php":
                            theQuestion = new TheQuestion(jsonObject.getLong("QuestionID"), jsonObject.getString("QuestionText"),
                                    jsonObject.getString("TheRightAnswer"), jsonObject.getString("TheWrongAnswers"),
                                    jsonObject.getDouble("MarkOfQuestion"), false);
                            MainActivity.dbHandler.addTheQuestionHandler(theQuestion);
                            break;
                        case "LoadQuestionsOfFormJunction.php":
                            questionFormJunction = new QuestionFormJunction(jsonObject.getLong("TheFormID"), jsonObject.getLong("TheQuestionID"));
                            MainActivity.dbHandler.addQuestionsOfFormJunctionHandler(questionFormJunction);
                            break;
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
