/*
 * Holds one question: its ID, text, right answer, wrong answers, mark and a bookmark flag, as a
 * mutable object whose setters overwrite fields without checks.
 */
package com.elnelin.maahadi.my_classes;

public class TheQuestion {

    private long questionID; // id of the question.

    private String questionText; // the text of the question.

    private String theRightAnswer; // the right answer.

    /**
     * The class never splits this string, so any separator between the answers is up to whoever
     * builds and reads it.
     */
    private String theWrongAnswers; // the wrong answers, stored as one string.

    /**
     * A double, so a fractional mark such as 0.5 is kept exactly as passed.
     */
    private double markOfQuestion; // the mark of question.

    /**
     * Reached through isFavorite() and setFavorite(), the boolean naming that drops the is prefix
     * from the setter.
     */
    private boolean isFavorite; // if the question is bookmarked.

    /**
     * Parameters follow field order; the right and wrong answers are both strings, so swapping
     * them compiles without error.
     */
    public TheQuestion(long questionID, String questionText, String theRightAnswer,
                       String theWrongAnswers, double markOfQuestion, boolean isFavorite) {
        this.questionID = questionID;
        this.questionText = questionText;
        this.theRightAnswer = theRightAnswer;
        this.theWrongAnswers = theWrongAnswers;
        this.markOfQuestion = markOfQuestion;
        this.isFavorite = isFavorite;
    }

    public long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getTheRightAnswer() {
        return theRightAnswer;
    }

    public void setTheRightAnswer(String theRightAnswer) {
        this.theRightAnswer = theRightAnswer;
    }

    public String getTheWrongAnswers() {
        return theWrongAnswers;
    }

    public void setTheWrongAnswers(String theWrongAnswers) {
        this.theWrongAnswers = theWrongAnswers;
    }

    public double getMarkOfQuestion() {
        return markOfQuestion;
    }

    public void setMarkOfQuestion(double markOfQuestion) {
        this.markOfQuestion = markOfQuestion;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
