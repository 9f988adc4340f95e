/*
 * Holds four last-update strings, one each for payments, attendance, marks and news, with a getter
 * and setter per field and no parsing or comparison of the values.
 */
package com.elnelin.maahadi.my_classes;

public class UpdateTimes {

    /**
     * Kept as an unparsed string, as are the other three.
     */
    private String paymentsLastUpdate;

    private String attendanceLastUpdate;

    private String marksLastUpdate;

    private String newsLastUpdate;

    /**
     * Four strings of the same type in the order payments, attendance, marks, news; passing them
     * in another order compiles and files each time under the wrong category.
     */
    public UpdateTimes(String paymentsLastUpdate, String attendanceLastUpdate, String marksLastUpdate, String newsLastUpdate) {
        this.paymentsLastUpdate = paymentsLastUpdate;
        this.attendanceLastUpdate = attendanceLastUpdate;
        this.marksLastUpdate = marksLastUpdate;
        this.newsLastUpdate = newsLastUpdate;
    }

    public String getPaymentsLastUpdate() {
        return paymentsLastUpdate;
    }

    public void setPaymentsLastUpdate(String paymentsLastUpdate) {
        this.paymentsLastUpdate = paymentsLastUpdate;
    }

    public String getAttendanceLastUpdate() {
        return attendanceLastUpdate;
    }

    public void setAttendanceLastUpdate(String attendanceLastUpdate) {
        this.attendanceLastUpdate = attendanceLastUpdate;
    }

    public String getMarksLastUpdate() {
        return marksLastUpdate;
    }

    public void setMarksLastUpdate(String marksLastUpdate) {
        this.marksLastUpdate = marksLastUpdate;
    }

    public String getNewsLastUpdate() {
        return newsLastUpdate;
    }

    public void setNewsLastUpdate(String newsLastUpdate) {
        this.newsLastUpdate = newsLastUpdate;
    }
}
