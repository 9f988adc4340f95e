/*
 * Holds one pairing of a form ID with a question ID, as a mutable pair of longs with a getter and
 * setter for each; neither value is checked.
 */
package com.elnelin.maahadi.my_classes;

public class QuestionFormJunction {

    private long theFormID;

    private long theQuestionID;

    public QuestionFormJunction(long theFormID, long theQuestionID) {
        this.theFormID = theFormID;
        this.theQuestionID = theQuestionID;
    }

    public long getTheFormID() {
        return theFormID;
    }

    public void setTheFormID(long theFormID) {
        this.theFormID = theFormID;
    }

    public long getTheQuestionID() {
        return theQuestionID;
    }

    public void setTheQuestionID(long theQuestionID) {
        this.theQuestionID = theQuestionID;
    }
}
