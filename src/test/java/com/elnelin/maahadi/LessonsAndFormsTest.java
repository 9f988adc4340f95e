/*
 * Drives the lessons and past-forms screens under Robolectric: each test puts lectures, forms and
 * questions into server.data, sometimes adds rows straight to MainActivity.dbHandler after
 * launchMain, then walks the screens and checks the lists, rows and dialogs. openForms reaches a
 * subject's forms screen, openForm opens one form there, and questionRow with choose act on its
 * laid-out question rows. Rows stored on the device before a download show that each list merges
 * stored rows with downloaded ones.
 */
package com.elnelin.maahadi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelin.maahadi.my_classes.TestForm;
import com.elnelin.maahadi.my_classes.TheLecture;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class LessonsAndFormsTest extends AppTestBase {
    /**
     * The two subjects in the student's registered list, maths first, so their rows are 0 and 1.
     */
    private static final String MATHS = "الرياضيات", PHYSICS = "الفيزياء";

    /** A question of the form, its options as the server sends them: Option1..OptionN. */
    private static void addQuestion(long formId, long questionId, String rightAnswer, double mark, String... options) throws Exception {
        JSONObject optionsObject = new JSONObject();
        // Options go under TheWrongAnswers, the right answer among them, and a Junction row links
        // the question to its form; options ("x", "2x") become {"Option1":"x","Option2":"2x"}.
        for (int i = 0; i < options.length; i++) optionsObject.put("Option" + (i + 1), options[i]);
        add(server.data, "Questions", "QuestionID", questionId, "QuestionText", "سؤال " + questionId,
                "TheRightAnswer", rightAnswer, "TheWrongAnswers", optionsObject, "MarkOfQuestion", mark);
        add(server.data, "Junction", "TheFormID", formId, "TheQuestionID", questionId);
    }

    /** Main page > past test forms > the subject: its forms screen. */
    private TestsFormsActivity openForms(String subject) {
        ListViewActivity subjects = clickAndOpen(launchMain(), R.id.bPreviousQuestions);
        ListView lvSubjects = subjects.findViewById(R.id.lvTheContent);
        tapRow(lvSubjects, subject.equals(MATHS) ? 0 : 1);
        return (TestsFormsActivity) openNext(subjects);
    }

    private static PreviousQuestionsContentActivity openForm(TestsFormsActivity forms, int position) {
        tapRow(forms.findViewById(R.id.lvTestsForms), position);
        return (PreviousQuestionsContentActivity) openNext(forms);
    }

    /** The question rows by their text. */
    private static View questionRow(PreviousQuestionsContentActivity form, String questionText) {
        // Rows are found by text rather than position, so the test does not depend on the order
        // the form lists its questions; rowAt lays the list out so each position has a view.
        RecyclerView questions = form.findViewById(R.id.rvPreviousQuestionsItems);
        for (int i = 0; i < questions.getAdapter().getItemCount(); i++) {
            View row = rowAt(questions, i);
            if (text(row, R.id.tvQuestionText).equals(questionText)) return row;
        }
        throw new AssertionError("no row for " + questionText);
    }

    /**
     * Clicks every option whose label matches; when none matches, nothing is chosen.
     */
    private static void choose(View questionRow, String option) {
        RadioGroup options = questionRow.findViewById(R.id.rgOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton button = (RadioButton) options.getChildAt(i);
            if (button.getText().toString().equals(option)) button.performClick();
        }
    }

    @Test
    public void lessonsListTheSubjectsTheirLecturesAndOpenALecturePage() throws Exception {
        // Lecture 5 belongs to physics and lecture 6 to maths, so only 5 should reach the physics
        // list.
        add(server.data, "Lectures", "LectureID", 5, "LectureName", "الحركة", "LecturePageLink", "https://school.example/lectures/5",
                "LectureSubject", PHYSICS, "LectureDescription", "السرعة والتسارع");
        add(server.data, "Lectures", "LectureID", 6, "LectureName", "التكامل", "LecturePageLink", "https://school.example/lectures/6",
                "LectureSubject", MATHS, "LectureDescription", "");
        MainActivity main = launchMain();
        // Lecture 4 exists only in the device database, never on the server, and is added once
        // launchMain has set up dbHandler.
        MainActivity.dbHandler.addTheLectureHandler(new TheLecture(4, "القوة", "https://school.example/lectures/4", PHYSICS, "نيوتن"));

        ListViewActivity lessons = clickAndOpen(main, R.id.bLessons);
        ListView list = lessons.findViewById(R.id.lvTheContent);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(PHYSICS, list.getAdapter().getItem(1));

        // Tapping physics shows its stored lectures and runs the download at once on this thread;
        // idling the main looper then runs onPostExecute, which reloads the list.
        tapRow(list, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows: stored lecture 4 and downloaded lecture 5, maths lecture 6 left out, with
        // lecture 5 expected first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("القوة", text(list.getAdapter().getView(1, null, list), R.id.tvLectureName));

        // Row 0 is now a lecture row, so the tap reaches the lecture listener, which looks the
        // lecture up by its ID and starts a view intent for its link.
        View lecture = tapRow(list, 0);
        assertEquals("السرعة والتسارع", text(lecture, R.id.tvLectureDescription));
        Intent page = shadowOf(lessons).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://school.example/lectures/5", page.getDataString());
    }

    @Test
    public void pastFormsListTheSubjectsFormsAndOpenOne() throws Exception {
        // Form 3 is maths and form 4 physics; form 2 exists on the device only.
        add(server.data, "Forms", "FormID", 3, "FormName", "نموذج 2025", "FormSubject", MATHS);
        add(server.data, "Forms", "FormID", 4, "FormName", "نموذج فيزياء", "FormSubject", PHYSICS);
        launchMain();
        MainActivity.dbHandler.addTestFormHandler(new TestForm(2, "نموذج 2024", MATHS));

        TestsFormsActivity forms = openForms(MATHS);
        assertEquals(MATHS, TestsFormsActivity.subjectName);
        ListView list = forms.findViewById(R.id.lvTestsForms);
        // Stored form 2 plus downloaded form 3, with the physics form left out; the reload has
        // already run by the time setup returns.
        assertEquals(2, list.getAdapter().getCount());

        PreviousQuestionsContentActivity form = openForm(forms, 0);
        assertEquals("3", form.getIntent().getStringExtra("TestFormID"));
        assertEquals("نموذج 2025", form.getIntent().getStringExtra("TestFormName"));
    }

    @Test
    public void answeringAFormScoresTheRightChoicesAndCanRestart() throws Exception {
        add(server.data, "Forms", "FormID", 1, "FormName", "نموذج", "FormSubject", MATHS);
        addQuestion(1, 1, "2x", 2, "x", "2x");
        addQuestion(1, 2, "x² + c", 3, "2", "x² + c", "2x²", "x");
        addQuestion(1, 3, "1", 5, "0", "1", "∞", "-1", "غير معرفة");
        PreviousQuestionsContentActivity form = openForm(openForms(MATHS), 0);

        RecyclerView questions = form.findViewById(R.id.rvPreviousQuestionsItems);
        assertEquals(View.VISIBLE, questions.getVisibility());
        assertEquals(3, questions.getAdapter().getItemCount());
        assertEquals(2, ((RadioGroup) questionRow(form, "سؤال 1").findViewById(R.id.rgOptions)).getChildCount());
        assertEquals(5, ((RadioGroup) questionRow(form, "سؤال 3").findViewById(R.id.rgOptions)).getChildCount());
        // Questions 1 and 3 are answered right and question 2 wrong.
        choose(questionRow(form, "سؤال 1"), "2x");
        choose(questionRow(form, "سؤال 2"), "2");
        choose(questionRow(form, "سؤال 3"), "1");

        form.findViewById(R.id.fabCheckFormAnswers).performClick();
        Dialog result = ShadowDialog.getLatestDialog();
        // Right answers earn 2 + 5 = 7 of the 2 + 3 + 5 = 10 marks, shown as doubles.
        assertEquals("7.0/10.0", text(result.findViewById(R.id.custom_toast_layout), R.id.tvTestMark));

        // Restarting finishes this form screen and starts it again with the same form ID.
        result.findViewById(R.id.bRestartTest).performClick();
        assertTrue(form.isFinishing());
        assertEquals("1", shadowOf(form).getNextStartedActivity().getStringExtra("TestFormID"));
    }

    @Test
    public void theTwoOptionsShowTheCheckButtonAndTheRightAnswer() throws Exception {
        add(server.data, "Forms", "FormID", 1, "FormName", "نموذج", "FormSubject", MATHS);
        addQuestion(1, 1, "2x", 2, "x", "2x");
        // Every media source reports a 200 ms clip, so a sound started by the check button can be
        // prepared in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        TestsFormsActivity forms = openForms(MATHS);

        View row = questionRow(openForm(forms, 0), "سؤال 1");
        // With both options still off, the check button and the right answer stay hidden.
        assertEquals(View.GONE, row.findViewById(R.id.bCheckAnswer).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvCorrectAnswer).getVisibility());

        // Each click flips a checkbox whose listener stores the option, so the form opened next
        // reads both as on.
        forms.findViewById(R.id.cbCheckEveryQuestion).performClick();
        forms.findViewById(R.id.cbRevealAllAnswers).performClick();
        PreviousQuestionsContentActivity form = openForm(forms, 0);
        // Opened again, the form still has its one question: its link is stored once.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.rvPreviousQuestionsItems)).getAdapter().getItemCount());
        row = questionRow(form, "سؤال 1");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvCorrectAnswer).getVisibility());
        assertEquals("2x", text(row, R.id.tvCorrectAnswer));

        // A wrong choice shows the wrong mark; a second check with the right choice swaps it for
        // the right mark.
        choose(row, "x");
        row.findViewById(R.id.bCheckAnswer).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivWrongAnswer).getVisibility());
        choose(row, "2x");
        row.findViewById(R.id.bCheckAnswer).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivCorrectAnswer).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ivWrongAnswer).getVisibility());
    }

    @Test
    public void aRecycledQuestionRowShowsItsOwnOptionsAndVerdictAndLeavesTheEarlierFavourite() throws Exception {
        add(server.data, "Forms", "FormID", 1, "FormName", "نموذج", "FormSubject", MATHS);
        addQuestion(1, 1, "2x", 2, "x", "2x");
        addQuestion(1, 2, "1", 5, "0", "1", "∞", "-1", "غير معرفة");
        addQuestion(1, 3, "0", 2, "0", "1");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        TestsFormsActivity forms = openForms(MATHS);
        forms.findViewById(R.id.cbCheckEveryQuestion).performClick();
        PreviousQuestionsContentActivity form = openForm(forms, 0);
        RecyclerView questions = form.findViewById(R.id.rvPreviousQuestionsItems);
        int first = questions.getChildAdapterPosition(questionRow(form, "سؤال 1")),
                second = questions.getChildAdapterPosition(questionRow(form, "سؤال 2")),
                third = questions.getChildAdapterPosition(questionRow(form, "سؤال 3"));

        // A fresh holder bound to question 1 is starred, answered and checked, leaving it in the
        // right-answer state.
        RecyclerView.ViewHolder holder = bind(questions, null, first);
        holder.itemView.findViewById(R.id.cbAddToFavorites).performClick();
        choose(holder.itemView, "2x");
        holder.itemView.findViewById(R.id.bCheckAnswer).performClick();
        // The same holder is rebound to question 3 and then 2, as a scrolled list reuses one view.
        bind(questions, holder, third, second);
        View row = holder.itemView;
        // None of question 1's state may remain: no right mark, and the card colour equals that of
        // a fresh holder bound to question 2.
        assertEquals(View.GONE, row.findViewById(R.id.ivCorrectAnswer).getVisibility());
        assertEquals(((CardView) bind(questions, null, second).itemView).getCardBackgroundColor().getDefaultColor(),
                ((CardView) row).getCardBackgroundColor().getDefaultColor());

        RadioGroup options = row.findViewById(R.id.rgOptions);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < options.getChildCount(); i++) shown.add(((RadioButton) options.getChildAt(i)).getText().toString());
        // The set check ignores order and shows that none of question 1's two options remain.
        assertEquals(Set.of("0", "1", "∞", "-1", "غير معرفة"), shown); // in the shuffled order
        assertEquals(-1, options.getCheckedRadioButtonId());
        row.findViewById(R.id.bCheckAnswer).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivWrongAnswer).getVisibility());
        // Only question 1 is a maths favourite; rebinding did not star questions 2 or 3.
        assertEquals(1, MainActivity.dbHandler.loadFavoriteQuestionsHandler(MATHS, MainActivity.recordsLimit).size());
    }

    @Test
    public void starredQuestionsOpenFromTheFavouritesEntryOfTheirSubject() throws Exception {
        add(server.data, "Forms", "FormID", 1, "FormName", "نموذج", "FormSubject", MATHS);
        add(server.data, "Forms", "FormID", 2, "FormName", "نموذج فيزياء", "FormSubject", PHYSICS);
        addQuestion(1, 1, "2x", 2, "x", "2x");
        addQuestion(1, 2, "0", 2, "0", "1");
        addQuestion(2, 3, "نيوتن", 2, "جول", "نيوتن");
        // Opening the physics form first brings question 3 into the device database, so the update
        // below has a row to mark.
        openForm(openForms(PHYSICS), 0);
        TestsFormsActivity forms = openForms(MATHS);
        PreviousQuestionsContentActivity form = openForm(forms, 0);
        questionRow(form, "سؤال 1").findViewById(R.id.cbAddToFavorites).performClick();
        // Question 3 is starred directly, but it belongs to physics.
        MainActivity.dbHandler.updateQuestionFavoriteColumn(3L, true);

        forms.findViewById(R.id.bFavorites).performClick();
        PreviousQuestionsContentActivity favourites = (PreviousQuestionsContentActivity) openNext(forms);

        assertEquals("-1", favourites.getIntent().getStringExtra("TestFormID"));
        RecyclerView questions = favourites.findViewById(R.id.rvPreviousQuestionsItems);
        // Only question 1 is listed, since question 3 belongs to physics and the favourites entry
        // is opened from the maths forms screen.
        assertEquals(1, questions.getAdapter().getItemCount());
        assertTrue(((CheckBox) questionRow(favourites, "سؤال 1").findViewById(R.id.cbAddToFavorites)).isChecked());
        assertFalse(favourites.findViewById(R.id.pbLoadingDataForPreviousQuestionsLV).isShown());
    }
}
