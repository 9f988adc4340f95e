package com.elnelin.maahadi.my_classes;

/**
 * One mark a student got in one test, kept next to the maximum for that test so a share can be
 * worked out from the two.
 */
public class TheMark {

    private long markID; // the mark id.

    private String testName; // name of the test that the student take and get this mark in it.

    /**
     * A double, so fractional marks such as 7.5 out of 10 fit; nothing here stops it from going
     * above maxMarkValue or below zero.
     */
    private double markValue; // the student mark in the given test.

    private double maxMarkValue; // the max mark value that you can get on the tests.

    private String markDescription; // description about the mark, if exist.

    /**
     * The date is kept as text, so any ordering or parsing is up to the caller.
     */
    private String testDate;

    public TheMark(long markID, String testName, double markValue,
                   double maxMarkValue, String markDescription, String testDate) {
        this.markID = markID;
        this.testName = testName;
        this.markValue = markValue;
        this.maxMarkValue = maxMarkValue;
        this.markDescription = markDescription;
        this.testDate = testDate;
    }

    public long getMarkID() {
        return markID;
    }

    public void setMarkID(long markID) {
        this.markID = markID;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public double getMarkValue() {
        return markValue;
    }

    public void setMarkValue(double markValue) {
        this.markValue = markValue;
    }

    public String getMarkDescription() {
        return markDescription;
    }

    public void setMarkDescription(String markDescription) {
        this.markDescription = markDescription;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public double getMaxMarkValue() {
        return maxMarkValue;
    }

    public void setMaxMarkValue(double maxMarkValue) {
        this.maxMarkValue = maxMarkValue;
    }
}
