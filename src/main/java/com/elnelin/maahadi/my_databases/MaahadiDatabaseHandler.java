/*
 * Stores a student's data offline in one SQLite database of nine tables: the user record,
 * payments, attendance, marks, lectures, test forms, questions, a junction linking forms to
 * questions, and updates. Each add method copies a model object into ContentValues and inserts it.
 * Each load method runs a query and rebuilds model objects by reading columns by position, so the
 * column order created in onCreate must match the constructor arguments used when loading. Each
 * method that reads or writes rows gets the writable database from the helper, and most close it
 * before returning. Question loading also shuffles each question's options through the shared
 * optionsList field.
 */
package com.elnelin.maahadi.my_databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elnelin.maahadi.my_classes.QuestionFormJunction;
import com.elnelin.maahadi.my_classes.TestForm;
import com.elnelin.maahadi.my_classes.TheAttendance;
import com.elnelin.maahadi.my_classes.TheLecture;
import com.elnelin.maahadi.my_classes.TheMark;
import com.elnelin.maahadi.my_classes.ThePayment;
import com.elnelin.maahadi.my_classes.TheQuestion;
import com.elnelin.maahadi.my_classes.TheUpdate;
import com.elnelin.maahadi.my_classes.TheUserInfo;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass that owns the schema and every query; callers work only with the model
 * classes it builds and accepts.
 */
public class MaahadiDatabaseHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "AlrawanInstitute.db";
    private static final String TABLE1_USER_INFO = "UserInfo";
    private static final String COLUMN1_STUDENT_ID = "StudentID";
    private static final String COLUMN1_STUDENT_NAME = "StudentName";
    private static final String COLUMN1_REGISTERED_SUBJECTS = "RegisteredSubjects";
    private static final String COLUMN1_REGISTERED_AT_INSTITUTE = "RegisteredAtInstitute";
    private static final String COLUMN1_TOTAL_FEES = "TotalFees";
    private static final String COLUMN1_THE_SALE_VALUE = "TheSaleValue";
    private static final String COLUMN1_DUE_PAYMENT = "DuePayment";
    private static final String COLUMN1_GUID_NUMBER = "GUIDNumber";
    private static final String COLUMN1_IS_VALID = "IsValid";

    private static final String TABLE2_THE_PAYMENTS = "ThePayments";
    private static final String COLUMN2_PAYMENT_ID = "PaymentID";
    private static final String COLUMN2_PAYMENT_VALUE = "PaymentValue";
    private static final String COLUMN2_PAYMENT_DATE = "PaymentDate";
    private static final String COLUMN2_RECEIPT_NUMBER = "ReceiptNumber";
    private static final String COLUMN2_PAYMENT_DESCRIPTION = "PaymentDescription";

    private static final String TABLE3_THE_ATTENDANCE = "TheAttendance";
    private static final String COLUMN3_ATTENDANCE_ID = "AttendanceID";
    private static final String COLUMN3_ATTENDANCE_STATE = "ArrivingOrLeaving";
    private static final String COLUMN3_ATTENDANCE_DATE = "TheTime";

    private static final String TABLE4_THE_MARKS = "TheMarks";
    private static final String COLUMN4_MARK_ID = "MarkID";
    private static final String COLUMN4_TEST_NAME = "TestName";
    private static final String COLUMN4_MARK_VALUE = "MarkValue";
    private static final String COLUMN4_MAX_MARK_VALUE = "MaxMarkValue";
    private static final String COLUMN4_MARK_DESCRIPTION = "MarkDescription";
    private static final String COLUMN4_TEST_DATE = "TestDate";

    private static final String TABLE5_THE_LECTURES = "TheLectures";
    private static final String COLUMN5_LECTURE_ID = "LectureID";
    private static final String COLUMN5_LECTURE_NAME = "LectureName";
    private static final String COLUMN5_LECTURE_PAGE_LINK = "LecturePageLink";
    private static final String COLUMN5_LECTURE_SUBJECT = "LectureSubject";
    private static final String COLUMN5_LECTURE_DESCRIPTION = "LectureDescription";

    private static final String TABLE6_TESTS_FORMS = "TestsForms";
    private static final String COLUMN6_FORM_ID = "FormID";
    private static final String COLUMN6_FORM_NAME = "FormName";
    private static final String COLUMN6_FORM_SUBJECT = "FormSubject";

    private static final String TABLE7_THE_QUESTIONS = "TheQuestions";
    private static final String COLUMN7_QUESTION_ID = "QuestionID";
    private static final String COLUMN7_QUESTION_TEXT = "QuestionText";
    private static final String COLUMN7_THE_RIGHT_ANSWER = "TheRightAnswer";
    private static final String COLUMN7_THE_WRONG_ANSWERS = "TheWrongAnswers";
    private static final String COLUMN7_MARK_OF_QUESTION = "MarkOfQuestion";
    private static final String COLUMN7_IS_FAVORITE = "IsFavorite";

    private static final String TABLE8_QUESTIONS_OF_FORMS_JUNCTION = "QuestionsOfForms";
    private static final String COLUMN8_THE_FORM_ID = "TheFormID";
    private static final String COLUMN8_THE_QUESTION_ID = "TheQuestionID";

    private static final String TABLE9_LATEST_UPDATES = "LatestUpdates";
    private static final String COLUMN9_UPDATE_ID = "UpdateID";
    private static final String COLUMN9_UPDATE_TITLE = "UpdateTitle";
    private static final String COLUMN9_UPDATE_CONTENT = "UpdateContent";

    /**
     * Scratch list for the option shuffle, shared by every call on this helper.
     * randomizeQuestionOptions clears and fills it, and getRandomItemFromOptionsList empties it
     * one draw at a time, so each shuffle depends on the clear just before it.
     */
    private ArrayList<String> optionsList = new ArrayList<>();

    /**
     * The version comes from the caller. Opening the database with a higher version than the
     * stored one runs onUpgrade, which discards all data.
     */
    public MaahadiDatabaseHandler(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every load method reads rows by column index, so the column order here is part of the
        // contract. For example, UserInfo index 3 must stay RegisteredAtInstitute. BOOLEAN columns
        // receive Java booleans from ContentValues, which SQLite stores as 1 or 0.
        db.execSQL("CREATE TABLE " + TABLE1_USER_INFO + "("
                + COLUMN1_STUDENT_ID + " BIGINT PRIMARY KEY, "
                + COLUMN1_STUDENT_NAME + " VARCHAR(50), "
                + COLUMN1_REGISTERED_SUBJECTS + " TEXT, "
                + COLUMN1_REGISTERED_AT_INSTITUTE + " BOOLEAN, "
                + COLUMN1_TOTAL_FEES + " INTEGER, "
                + COLUMN1_THE_SALE_VALUE + " INTEGER, "
                + COLUMN1_DUE_PAYMENT + " INTEGER, "
                + COLUMN1_GUID_NUMBER + " VARCHAR(50), "
                + COLUMN1_IS_VALID + " BOOLEAN "
                + ")"
        );

        db.execSQL("CREATE TABLE " + TABLE2_THE_PAYMENTS + "("
                + COLUMN2_PAYMENT_ID + " BIGINT PRIMARY KEY, "
                + COLUMN2_PAYMENT_VALUE + " INTEGER, "
                + COLUMN2_PAYMENT_DATE + " DATE, "
                + COLUMN2_RECEIPT_NUMBER + " VARCHAR(50), "
                + COLUMN2_PAYMENT_DESCRIPTION + " TEXT "
                + ")"
        );

        db.execSQL("CREATE TABLE " + TABLE3_THE_ATTENDANCE + "("
                + COLUMN3_ATTENDANCE_ID + " BIGINT PRIMARY KEY, "
                + COLUMN3_ATTENDANCE_STATE + " VARCHAR(10), "
                + COLUMN3_ATTENDANCE_DATE + " DATETIME "
                + ")"
        );

        db.execSQL("CREATE TABLE " + TABLE4_THE_MARKS + "("
                + COLUMN4_MARK_ID + " BIGINT PRIMARY KEY, "
                + COLUMN4_TEST_NAME + " VARCHAR(50), "
                + COLUMN4_MARK_VALUE + " SMALLINT, "
                + COLUMN4_MAX_MARK_VALUE + " SMALLINT, "
                + COLUMN4_MARK_DESCRIPTION + " TEXT, "
                + COLUMN4_TEST_DATE + " DATE "
                + ")"
        );

        db.execSQL("CREATE TABLE " + TABLE5_THE_LECTURES + "("
                + COLUMN5_LECTURE_ID + " BIGINT PRIMARY KEY, "
                + COLUMN5_LECTURE_NAME + " TEXT, "
                + COLUMN5_LECTURE_PAGE_LINK + " TEXT, "
                + COLUMN5_LECTURE_SUBJECT + " VARCHAR(50), "
                + COLUMN5_LECTURE_DESCRIPTION + " TEXT "
                + ")"
        );

        db.execSQL("CREATE TABLE " + TABLE6_TESTS_FORMS + "("
                + COLUMN6_FORM_ID + " BIGINT PRIMARY KEY, "
                + COLUMN6_FORM_NAME + " VARCHAR(50), "
                + COLUMN6_FORM_SUBJECT + " VARCHAR(50) "
                + ")"
        );

        db.execSQL("CREATE TABLE " + TABLE7_THE_QUESTIONS + "("
                + COLUMN7_QUESTION_ID + " BIGINT PRIMARY KEY, "
                + COLUMN7_QUESTION_TEXT + " TEXT, "
                + COLUMN7_THE_RIGHT_ANSWER + " TEXT, "
                + COLUMN7_THE_WRONG_ANSWERS + " TEXT, "
                + COLUMN7_MARK_OF_QUESTION + " SMALLINT, "
                + COLUMN7_IS_FAVORITE + " BOOLEAN "
                + ")"
        );

        // The junction has no primary key or unique constraint, so duplicate pairs are kept out
        // only by the COUNT check in addQuestionsOfFormJunctionHandler.
        db.execSQL("CREATE TABLE " + TABLE8_QUESTIONS_OF_FORMS_JUNCTION + "("
                + COLUMN8_THE_FORM_ID + " BIGINT, "
                + COLUMN8_THE_QUESTION_ID + " BIGINT, "
                + "FOREIGN KEY(" + COLUMN8_THE_FORM_ID + ") REFERENCES " + TABLE6_TESTS_FORMS + "(" + COLUMN6_FORM_ID + "), "
                + "FOREIGN KEY(" + COLUMN8_THE_QUESTION_ID + ") REFERENCES " + TABLE7_THE_QUESTIONS + "(" + COLUMN7_QUESTION_ID + ") "
                + ")"
        );
        db.execSQL("CREATE TABLE " + TABLE9_LATEST_UPDATES + "("
                + COLUMN9_UPDATE_ID + " BIGINT PRIMARY KEY, "
                + COLUMN9_UPDATE_TITLE + " TEXT, "
                + COLUMN9_UPDATE_CONTENT + " TEXT "
                + ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table and recreates an empty schema, so all stored rows
        // are lost whatever the old and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE1_USER_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE2_THE_PAYMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE3_THE_ATTENDANCE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE4_THE_MARKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE5_THE_LECTURES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE6_TESTS_FORMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE7_THE_QUESTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE8_QUESTIONS_OF_FORMS_JUNCTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE9_LATEST_UPDATES);
        onCreate(db);
    }

    /**
     * Acts as an upsert keyed by StudentID. insertOrThrow raises an SQLException when the row
     * cannot be inserted, such as when the id already exists, and the same values are then written
     * through updateUserInfo.
     */
    public void addUserInfo(TheUserInfo theUserInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN1_STUDENT_ID, theUserInfo.getStudentID());
        values.put(COLUMN1_STUDENT_NAME, theUserInfo.getStudentName());
        values.put(COLUMN1_REGISTERED_SUBJECTS, theUserInfo.getRegisteredSubjects());
        values.put(COLUMN1_REGISTERED_AT_INSTITUTE, theUserInfo.isRegisteredAtInstitute());
        values.put(COLUMN1_TOTAL_FEES, theUserInfo.getTotalFees());
        values.put(COLUMN1_THE_SALE_VALUE, theUserInfo.getTheSaleValue());
        values.put(COLUMN1_DUE_PAYMENT, theUserInfo.getDuePayment());
        values.put(COLUMN1_GUID_NUMBER, theUserInfo.getGuidNumber());
        values.put(COLUMN1_IS_VALID, theUserInfo.isValid());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insertOrThrow(TABLE1_USER_INFO, null, values);
        } catch (SQLException exception) {
            // Runs on the same helper database, before the close below, so the update completes
            // while the connection is still open.
            updateUserInfo(theUserInfo);
        }
        db.close();
    }

    /**
     * Only called from addUserInfo, which closes the database afterwards. It rewrites every column
     * of the row whose StudentID matches, and does nothing if no row matches.
     */
    private void updateUserInfo(TheUserInfo theUserInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN1_STUDENT_ID, theUserInfo.getStudentID());
        values.put(COLUMN1_STUDENT_NAME, theUserInfo.getStudentName());
        values.put(COLUMN1_REGISTERED_SUBJECTS, theUserInfo.getRegisteredSubjects());
        values.put(COLUMN1_REGISTERED_AT_INSTITUTE, theUserInfo.isRegisteredAtInstitute());
        values.put(COLUMN1_TOTAL_FEES, theUserInfo.getTotalFees());
        values.put(COLUMN1_THE_SALE_VALUE, theUserInfo.getTheSaleValue());
        values.put(COLUMN1_DUE_PAYMENT, theUserInfo.getDuePayment());
        values.put(COLUMN1_GUID_NUMBER, theUserInfo.getGuidNumber());
        values.put(COLUMN1_IS_VALID, theUserInfo.isValid());

        db.update(TABLE1_USER_INFO, values, COLUMN1_STUDENT_ID + " = ?",
                new String[]{String.valueOf(theUserInfo.getStudentID())});
    }

    /**
     * Walks every row and keeps only the last one read, so the result reflects a single stored
     * user. It returns null when the table is empty.
     */
    public TheUserInfo loadUserInfo() {
        SQLiteDatabase db = this.getWritableDatabase();
        TheUserInfo theUserInfo = null;
        Cursor cursor = db.rawQuery("Select * FROM " + TABLE1_USER_INFO + ";", null);
        while (cursor.moveToNext()) {
            // Booleans come back as the text "1" or "0" because they were stored as 1 or 0.
            // Comparing with "1" turns them into true or false.
            theUserInfo = new TheUserInfo(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3).equals("1"),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getString(7),
                    cursor.getString(8).equals("1")
            );
        }
        cursor.close();
        db.close();
        return theUserInfo;
    }

    /**
     * Returns at most limit payments, newest id first. SQLite returns no rows for LIMIT 0 and
     * applies no upper bound when the limit is negative.
     */
    public ArrayList<ThePayment> loadPaymentsHandler(int limit) {
        String query = "Select * FROM " + TABLE2_THE_PAYMENTS + " ORDER BY " + COLUMN2_PAYMENT_ID + " DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<ThePayment> thePayments = new ArrayList<>();
        while (cursor.moveToNext()) {
            ThePayment thePayment = new ThePayment(
                    cursor.getLong(0),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4)
            );
            thePayments.add(thePayment);
        }
        cursor.close();
        db.close();
        return thePayments;
    }

    /**
     * SQLiteDatabase.insert reports a failed row, such as a duplicate PaymentID, by returning -1,
     * which is not checked here. The row already stored under that id stays as it was.
     */
    public void addPaymentHandler(ThePayment thePayment) {
        ContentValues values = new ContentValues();
        values.put(COLUMN2_PAYMENT_ID, thePayment.getPaymentID());
        values.put(COLUMN2_PAYMENT_VALUE, thePayment.getValue());
        values.put(COLUMN2_PAYMENT_DATE, thePayment.getDate());
        values.put(COLUMN2_RECEIPT_NUMBER, thePayment.getReceiptNumber());
        values.put(COLUMN2_PAYMENT_DESCRIPTION, thePayment.getPaymentDescription());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TABLE2_THE_PAYMENTS, null, values);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
        }
        db.close();
    }

    /**
     * Same pattern as the payments loader: the highest AttendanceID comes first, with at most
     * limit rows. The state and time come back as the stored text.
     */
    public ArrayList<TheAttendance> loadTheAttendanceHandler(int limit) {
        String query = "Select * FROM " + TABLE3_THE_ATTENDANCE + " ORDER BY " + COLUMN3_ATTENDANCE_ID + " DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<TheAttendance> theAttendances = new ArrayList<>();
        while (cursor.moveToNext()) {
            TheAttendance theAttendance = new TheAttendance(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2)
            );
            theAttendances.add(theAttendance);
        }
        cursor.close();
        db.close();
        return theAttendances;
    }

    /**
     * A duplicate AttendanceID makes insert return -1 and leaves the existing row unchanged.
     * Nothing is overwritten.
     */
    public void addTheAttendanceHandler(TheAttendance theAttendance) {
        ContentValues values = new ContentValues();
        values.put(COLUMN3_ATTENDANCE_ID, theAttendance.getAttendanceID());
        values.put(COLUMN3_ATTENDANCE_STATE, theAttendance.getTheState());
        values.put(COLUMN3_ATTENDANCE_DATE, theAttendance.getTheDateTime());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TABLE3_THE_ATTENDANCE, null, values);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
        }
        db.close();
    }

    /**
     * The mark columns are declared SMALLINT but are read with getDouble, so whole numbers come
     * back as values such as 15.0.
     */
    public ArrayList<TheMark> loadTheMarksHandler(int limit) {
        String query = "Select * FROM " + TABLE4_THE_MARKS + " ORDER BY " + COLUMN4_MARK_ID + " DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<TheMark> theMarks = new ArrayList<>();
        while (cursor.moveToNext()) {
            TheMark theMark = new TheMark(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getDouble(2),
                    cursor.getDouble(3),
                    cursor.getString(4),
                    cursor.getString(5)
            );
            theMarks.add(theMark);
        }
        cursor.close();
        db.close();
        return theMarks;
    }

    /**
     * Inserts one mark row. A repeated MarkID leaves the stored mark untouched, because insert
     * returns -1 instead of replacing it.
     */
    public void addTheMarkHandler(TheMark theMark) {
        ContentValues values = new ContentValues();
        values.put(COLUMN4_MARK_ID, theMark.getMarkID());
        values.put(COLUMN4_TEST_NAME, theMark.getTestName());
        values.put(COLUMN4_MARK_VALUE, theMark.getMarkValue());
        values.put(COLUMN4_MAX_MARK_VALUE, theMark.getMaxMarkValue());
        values.put(COLUMN4_MARK_DESCRIPTION, theMark.getMarkDescription());
        values.put(COLUMN4_TEST_DATE, theMark.getTestDate());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TABLE4_THE_MARKS, null, values);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
        }
        db.close();
    }

    /**
     * Monthly counterpart of getMarksAllTimeAverage. It uses the same 2400-based scale but keeps
     * only rows whose test date falls in the current month.
     */
    public double getMarksMonthlyAverage() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Scales each mark to a 2400 base before averaging, in real numbers, since the columns hold
        // whole marks as integers. For example, 15 of 20 gives 2400.0 * 15 / 20 = 1800. Only tests
        // whose TestDate has the same year and month as the current date are counted, and that
        // date must be stored in a form STRFTIME can parse, such as "YYYY-MM-DD". With no matching
        // rows AVG returns NULL, and getDouble reads that as 0.
        Cursor cursor = db.rawQuery("Select AVG(2400.0 * " + COLUMN4_MARK_VALUE + " / " + COLUMN4_MAX_MARK_VALUE + ") FROM "
                + TABLE4_THE_MARKS + " WHERE STRFTIME('%Y-%m', DATE('now')) = STRFTIME('%Y-%m', " + COLUMN4_TEST_DATE + ");", null);
        cursor.moveToNext();
        // Math.round gives the nearest whole number as a long, which widens back to double. For
        // example, 1859.6 becomes 1860.0.
        double result = Math.round(cursor.getDouble(0));
        // Logging happens after the value is read, so it plays no part in the result.
        Log.d("cursor", "findHandler: " + DatabaseUtils.dumpCursorToString(cursor));
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Averages every stored mark on a 2400 scale. For example, 15 of 20 scales to 1800 and 8 of 10
     * scales to 1920, giving (1800 + 1920) / 2 = 1860. In SQLite, a MaxMarkValue of 0 makes the
     * division NULL, which AVG skips. An empty table also gives NULL, which is read as 0.
     */
    public double getMarksAllTimeAverage() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select AVG(2400.0 * " + COLUMN4_MARK_VALUE + " / " + COLUMN4_MAX_MARK_VALUE + ") FROM " + TABLE4_THE_MARKS, null);
        cursor.moveToNext();
        double result = Math.round(cursor.getDouble(0));
        Log.d("cursor", "findHandler: " + DatabaseUtils.dumpCursorToString(cursor));
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Keeps only lectures of the given subject, newest id first, up to limit rows. The subject is
     * bound as a parameter. A null subject becomes the text "null" through String.valueOf and
     * matches only a subject stored with that text.
     */
    public ArrayList<TheLecture> loadTheLecturesHandler(String subject, int limit) {
        String query = "Select * FROM " + TABLE5_THE_LECTURES + " WHERE " + COLUMN5_LECTURE_SUBJECT + " = ?"
                + " ORDER BY " + COLUMN5_LECTURE_ID + " DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(subject)});
        ArrayList<TheLecture> theLectures = new ArrayList<>();
        while (cursor.moveToNext()) {
            TheLecture theLecture = new TheLecture(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4)
            );
            theLectures.add(theLecture);
        }
        cursor.close();
        db.close();
        return theLectures;
    }

    /**
     * A LectureID that already exists makes insert return -1, so the stored lecture keeps its old
     * name, link and description.
     */
    public void addTheLectureHandler(TheLecture theLecture) {
        ContentValues values = new ContentValues();
        values.put(COLUMN5_LECTURE_ID, theLecture.getLectureID());
        values.put(COLUMN5_LECTURE_NAME, theLecture.getLectureName());
        values.put(COLUMN5_LECTURE_PAGE_LINK, theLecture.getPageLink());
        values.put(COLUMN5_LECTURE_SUBJECT, theLecture.getLectureSubject());
        values.put(COLUMN5_LECTURE_DESCRIPTION, theLecture.getLectureDescription());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TABLE5_THE_LECTURES, null, values);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
        }
        db.close();
    }

    /**
     * The id arrives as text. SQLite converts it to an integer before comparing it with the
     * integer-affinity LectureID column, so "42" matches 42. Because the loop keeps the last row
     * read, the result is that lecture or null when none matches.
     */
    public TheLecture loadTheLectureDetailsHandler(String lectureID) {
        String query = "Select * FROM " + TABLE5_THE_LECTURES + " WHERE " + COLUMN5_LECTURE_ID + " = ?;";
        SQLiteDatabase db = this.getWritableDatabase();
        TheLecture theLecture = null;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lectureID)});
        while (cursor.moveToNext()) {
            theLecture = new TheLecture(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4)
            );
        }
        cursor.close();
        db.close();
        return theLecture;
    }

    /**
     * Lists the test forms of one subject, highest FormID first, up to limit rows. Its subject
     * filter works like the one in loadTheLecturesHandler.
     */
    public ArrayList<TestForm> loadTestFormsHandler(String subject, int limit) {
        String query = "Select * FROM " + TABLE6_TESTS_FORMS + " WHERE " + COLUMN6_FORM_SUBJECT + " = ?"
                + " ORDER BY " + COLUMN6_FORM_ID + " DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(subject)});
        ArrayList<TestForm> testForms = new ArrayList<>();
        while (cursor.moveToNext()) {
            TestForm testForm = new TestForm(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2)
            );
            testForms.add(testForm);
        }
        cursor.close();
        db.close();
        return testForms;
    }

    /**
     * Inserts one form. A duplicate FormID is rejected by the primary key, and the old form stays.
     */
    public void addTestFormHandler(TestForm testForm) {
        ContentValues values = new ContentValues();
        values.put(COLUMN6_FORM_ID, testForm.getFormID());
        values.put(COLUMN6_FORM_NAME, testForm.getFormName());
        values.put(COLUMN6_FORM_SUBJECT, testForm.getTheSubject());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TABLE6_TESTS_FORMS, null, values);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
        }
        db.close();
    }

    /**
     * Joins questions to the junction so that only questions linked to the given form are
     * returned. ORDER BY RANDOM() gives a new order on each call, so LIMIT picks a random subset.
     * SELECT * puts the question columns first, which keeps indexes 0 to 5 pointing at the
     * question fields.
     */
    public ArrayList<TheQuestion> loadTheQuestionsHandler(String formID, int limit) {
        String query = "SELECT * FROM " + TABLE7_THE_QUESTIONS
                + " INNER JOIN " + TABLE8_QUESTIONS_OF_FORMS_JUNCTION + " ON "
                + TABLE8_QUESTIONS_OF_FORMS_JUNCTION + "." + COLUMN8_THE_QUESTION_ID + " = " + TABLE7_THE_QUESTIONS + "." + COLUMN7_QUESTION_ID
                + " WHERE " + TABLE8_QUESTIONS_OF_FORMS_JUNCTION + "." + COLUMN8_THE_FORM_ID + " = ?"
                + " ORDER BY RANDOM() DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(formID)});
        ArrayList<TheQuestion> theQuestions = new ArrayList<>();
        TheQuestion theQuestion;
        while (cursor.moveToNext()) {
            // Index 3 holds the options JSON, which is reshuffled on every load. IsFavorite is
            // read as an integer, and any value above 0 counts as true.
            theQuestion = new TheQuestion(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    randomizeQuestionOptions(cursor.getString(3)),
                    cursor.getDouble(4),
                    (cursor.getInt(5) > 0)
            );
            theQuestions.add(theQuestion);
        }
        cursor.close();
        db.close();
        return theQuestions;
    }

    /**
     * Finds favourite questions of a subject by going from questions through the junction to their
     * forms. DISTINCT removes the repeats that appear when one question belongs to several forms
     * of that subject. The text '1' matches the stored 1 because the BOOLEAN column converts it to
     * a number before comparing.
     */
    public ArrayList<TheQuestion> loadFavoriteQuestionsHandler(String subject, int limit) {
        String query = "SELECT DISTINCT " + COLUMN7_QUESTION_ID + ", " + COLUMN7_QUESTION_TEXT + ", "
                + COLUMN7_THE_RIGHT_ANSWER + ", " + COLUMN7_THE_WRONG_ANSWERS + ", " + COLUMN7_MARK_OF_QUESTION
                + " FROM " + TABLE7_THE_QUESTIONS
                + " INNER JOIN " + TABLE8_QUESTIONS_OF_FORMS_JUNCTION + " ON "
                + TABLE8_QUESTIONS_OF_FORMS_JUNCTION + "." + COLUMN8_THE_QUESTION_ID + " = " + TABLE7_THE_QUESTIONS + "." + COLUMN7_QUESTION_ID
                + " INNER JOIN " + TABLE6_TESTS_FORMS + " ON "
                + TABLE6_TESTS_FORMS + "." + COLUMN6_FORM_ID + " = " + TABLE8_QUESTIONS_OF_FORMS_JUNCTION + "." + COLUMN8_THE_FORM_ID
                + " WHERE " + TABLE6_TESTS_FORMS + "." + COLUMN6_FORM_SUBJECT + " = ?"
                + " AND " + TABLE7_THE_QUESTIONS + "." + COLUMN7_IS_FAVORITE + " = '1'"
                + " ORDER BY RANDOM() DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(subject)});
        ArrayList<TheQuestion> theQuestions = new ArrayList<>();
        TheQuestion theQuestion;
        while (cursor.moveToNext()) {
            // The select list has only five columns, so there is no favourite column to read. The
            // flag is passed as true because the WHERE clause already kept only favourites.
            theQuestion = new TheQuestion(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    randomizeQuestionOptions(cursor.getString(3)),
                    cursor.getDouble(4),
                    true
            );
            theQuestions.add(theQuestion);
        }
        cursor.close();
        db.close();
        return theQuestions;
    }

    /**
     * Expects a JSON object whose keys are Option1 to OptionN, with N being 2, 4 or 5. It returns
     * the same values under the same keys in random order. Any other count, a missing key or text
     * that is not valid JSON produces "{}", because the puts only run after all reads succeed.
     */
    private String randomizeQuestionOptions(String optionsString) {
        JSONObject options = new JSONObject();
        JSONObject optionsJSON;
        try {
            optionsJSON = new JSONObject(optionsString);
            switch (optionsJSON.length()) {
                case 2:
                    // The list is cleared before each refill so values left from an earlier
                    // shuffle cannot mix in.
                    optionsList.clear();
                    optionsList.add(optionsJSON.getString("Option1"));
                    optionsList.add(optionsJSON.getString("Option2"));
                    // Each draw removes what it returns, so every option is used exactly once. For
                    // example, with [A, B], a first draw of B leaves [A] for Option2.
                    options.put("Option1", getRandomItemFromOptionsList());
                    options.put("Option2", getRandomItemFromOptionsList());
                    break;
                case 4:
                    optionsList.clear();
                    optionsList.add(optionsJSON.getString("Option1"));
                    optionsList.add(optionsJSON.getString("Option2"));
                    optionsList.add(optionsJSON.getString("Option3"));
                    optionsList.add(optionsJSON.getString("Option4"));
                    options.put("Option1", getRandomItemFromOptionsList());
                    options.put("Option2", getRandomItemFromOptionsList());
                    options.put("Option3", getRandomItemFromOptionsList());
                    options.put("Option4", getRandomItemFromOptionsList());
                    break;
                case 5:
                    optionsList.clear();
                    optionsList.add(optionsJSON.getString("Option1"));
                    optionsList.add(optionsJSON.getString("Option2"));
                    optionsList.add(optionsJSON.getString("Option3"));
                    optionsList.add(optionsJSON.getString("Option4"));
                    optionsList.add(optionsJSON.getString("Option5"));
                    options.put("Option1", getRandomItemFromOptionsList());
                    options.put("Option2", getRandomItemFromOptionsList());
                    options.put("Option3", getRandomItemFromOptionsList());
                    options.put("Option4", getRandomItemFromOptionsList());
                    options.put("Option5", getRandomItemFromOptionsList());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return options.toString();
    }

    /**
     * Stores the options JSON as given. Shuffling happens only when questions are loaded. A
     * duplicate QuestionID leaves the stored question unchanged.
     */
    public void addTheQuestionHandler(TheQuestion theQuestion) {
        ContentValues values = new ContentValues();
        values.put(COLUMN7_QUESTION_ID, theQuestion.getQuestionID());
        values.put(COLUMN7_QUESTION_TEXT, theQuestion.getQuestionText());
        values.put(COLUMN7_THE_RIGHT_ANSWER, theQuestion.getTheRightAnswer());
        values.put(COLUMN7_THE_WRONG_ANSWERS, theQuestion.getTheWrongAnswers());
        values.put(COLUMN7_MARK_OF_QUESTION, theQuestion.getMarkOfQuestion());
        values.put(COLUMN7_IS_FAVORITE, theQuestion.isFavorite());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TABLE7_THE_QUESTIONS, null, values);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
        }
        db.close();
    }

    /**
     * Sets the favourite flag of one question, stored as 1 or 0. It returns true only when at
     * least one row was changed. The id is joined into the WHERE text, so a null id produces
     * "QuestionID=null", which matches nothing, and the method returns false.
     */
    public boolean updateQuestionFavoriteColumn(Long questionID, Boolean value) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN7_IS_FAVORITE, value);
        return (database.update(TABLE7_THE_QUESTIONS, contentValues, COLUMN7_QUESTION_ID + "=" + questionID, null) > 0);
    }

    /**
     * Adds a form and question pair only when that exact pair is not already stored. This is what
     * keeps the junction free of duplicates, since its schema has no unique constraint.
     */
    public void addQuestionsOfFormJunctionHandler(QuestionFormJunction junction) {
        String query = "Select COUNT(*) FROM " + TABLE8_QUESTIONS_OF_FORMS_JUNCTION
                + " WHERE " + COLUMN8_THE_FORM_ID + " = " + junction.getTheFormID()
                + " AND " + COLUMN8_THE_QUESTION_ID + " = " + junction.getTheQuestionID();
        SQLiteDatabase db = this.getWritableDatabase();
        boolean junctionExists;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToNext();
        // COUNT(*) always returns one row, so moveToNext is safe to ignore here, and any count
        // above 0 means the pair exists.
        junctionExists = cursor.getLong(0) > 0;
        cursor.close();
        if (!junctionExists) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN8_THE_FORM_ID, junction.getTheFormID());
            contentValues.put(COLUMN8_THE_QUESTION_ID, junction.getTheQuestionID());

            // This is the same helper database opened above. It is closed after the insert; when
            // the pair already existed, the close below is skipped.
            db = this.getWritableDatabase();
            try {
                db.insert(TABLE8_QUESTIONS_OF_FORMS_JUNCTION, null, contentValues);
            } catch (SQLiteConstraintException exception) {
                exception.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Draws one option at a random index and removes it from optionsList, so repeated calls go
     * through the list without repeats. For example, [A, B, C, D] with index 2 returns C and
     * leaves [A, B, D]. The list must not be empty, because Random.nextInt(0) throws
     * IllegalArgumentException.
     */
    private String getRandomItemFromOptionsList() {
        Random random = new Random();
        int randomIndex = random.nextInt(optionsList.size());
        String result = optionsList.get(randomIndex);
        optionsList.remove(randomIndex);
        return result;
    }

    /**
     * Returns the latest updates, highest UpdateID first, with at most limit rows. As with the
     * other loaders, a negative limit removes the cap.
     */
    public ArrayList<TheUpdate> loadTheUpdatesHandler(int limit) {
        String query = "Select * FROM " + TABLE9_LATEST_UPDATES + " ORDER BY " + COLUMN9_UPDATE_ID + " DESC LIMIT " + limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<TheUpdate> theUpdates = new ArrayList<>();
        while (cursor.moveToNext()) {
            TheUpdate theUpdate = new TheUpdate(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2)
            );
            theUpdates.add(theUpdate);
        }
        cursor.close();
        db.close();
        return theUpdates;
    }

    /**
     * Inserts one update row. If the UpdateID already exists, insert returns -1 and the stored
     * title and content stay as they were.
     */
    public void addTheUpdateHandler(TheUpdate theUpdate) {
        ContentValues values = new ContentValues();
        values.put(COLUMN9_UPDATE_ID, theUpdate.getUpdateID());
        values.put(COLUMN9_UPDATE_TITLE, theUpdate.getUpdateTitle());
        values.put(COLUMN9_UPDATE_CONTENT, theUpdate.getUpdateContent());

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TABLE9_LATEST_UPDATES, null, values);
        } catch (SQLiteConstraintException exception) {
            exception.printStackTrace();
        }
        db.close();
    }
}
