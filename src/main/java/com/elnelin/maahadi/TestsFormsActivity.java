package com.elnelin.maahadi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnelin.maahadi.my_adapters.TestsFormsAdapter;
import com.elnelin.maahadi.my_classes.TestForm;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the test forms of one subject, first from the database, then refreshed after a download
 * stores the new rows. It also opens the subject's favourite questions and sets the two question
 * options that QuestionsAdapter reads.
 */
public class TestsFormsActivity extends AppCompatActivity {
    /**
     * Static so PreviousQuestionsContentActivity can load the favourites of this subject.
     */
    public static String subjectName;
    ArrayList<TestForm> testFormsList;
    ListView lvTestsForms;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tests_forms);

        // This static field is overwritten each time the screen is created, so it holds the
        // subject of the forms screen opened last.
        subjectName = Objects.requireNonNull(getIntent().getExtras()).getString("subjectName");
        lvTestsForms = findViewById(R.id.lvTestsForms);

        // These preference names must match the ones QuestionsAdapter reads.
        setUpOption(R.id.cbCheckEveryQuestion, "CheckEveryQuestion");
        setUpOption(R.id.cbRevealAllAnswers, "RevealAllAnswers");

        lvTestsForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ID and name are read back from the row's views, so the row layout must keep
                // both TextViews filled.
                TextView tvTestFormID = view.findViewById(R.id.tvTestFormID), tvTestFormName = view.findViewById(R.id.tvTestFormName);
                openTestForm(tvTestFormID.getText().toString(), tvTestFormName.getText().toString());
            }
        });

        // Stored forms are shown first. The download then stores new rows and reloads the list
        // when it ends.
        loadTestForms();
        new WebsitePostBgwTestsFormsActivity("LoadTestsForms.php").execute(subjectName);// لجلب البيانات واضافتها
    }

    /**
     * Shows the stored state of one option in its checkbox and stores every change.
     */
    private void setUpOption(int checkBoxId, final String prefName) {
        CheckBox checkBox = findViewById(checkBoxId);
        // An option that was never set counts as off.
        checkBox.setChecked(MainActivity.prefs.getBoolean(prefName, false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each change is stored at once, so a form opened afterwards uses the new value.
                MainActivity.prefs.edit().putBoolean(prefName, isChecked).apply();
            }
        });
    }

    private void loadTestForms() {
        try {
            // If the query throws, testFormsList keeps its earlier value and the list keeps what
            // it shows.
            testFormsList = MainActivity.dbHandler.loadTestFormsHandler(subjectName, MainActivity.recordsLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (testFormsList != null) {
            TestsFormsAdapter testsFormsAdapter = new TestsFormsAdapter(testFormsList);
            lvTestsForms.setAdapter(testsFormsAdapter);
        }
    }

    private void openTestForm(String testFormID, String testFormName) {
        Intent i = new Intent(this, PreviousQuestionsContentActivity.class);
        i.putExtra("TestFormID", testFormID);
        i.putExtra("TestFormName", testFormName);
        startActivity(i);
    }

    /**
     * The favourites are kept under the form ID "-1".
     */
    public void bFavoritesOnClick(View view) {
        // No real form may use the ID "-1", or its questions would mix with the favourites. The
        // title comes from the favorites string resource.
        openTestForm("-1", getString(R.string.favorites));
    }


    ///////Start/////
    ///////Here is the AsyncTask/////
    class WebsitePostBgwTestsFormsActivity extends AsyncTask<String, Void, String> {
        private String pageUrl;

        WebsitePostBgwTestsFormsActivity(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        protected String doInBackground(String... subject) {
            // This uses the same POST as the lecture list. Only the page and the parsing of the
            // reply differ.
            String data = ListViewActivity.postSubjectToServer(pageUrl, subject[0]);
            // Rows are stored before onPostExecute runs, so the reload there already includes
            // them.
            processJsonArrayResult(data);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadTestForms();
        }

        private void processJsonArrayResult(String data) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The reply must give FormID as a number and FormName and FormSubject as
                    // strings. If one is missing, the loop stops there.
                    MainActivity.dbHandler.addTestFormHandler(new TestForm(jsonObject.getLong("FormID"),
                            jsonObject.getString("FormName"), jsonObject.getString("FormSubject")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    ///////End/////
    ///////Here is the AsyncTask/////

}
