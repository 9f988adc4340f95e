/*
 * Holds one attendance record (an ID, a date-time string and a state string), plus two constants
 * naming the arriving and leaving states; the constructor and setter accept any state string
 * without comparing it to them.
 */
package com.elnelin.maahadi.my_classes;

public class TheAttendance {

    public static final String ARRIVING_STATE = "وصول";
    public static final String LEAVING_STATE = "مغادرة";

    private long attendanceID; // the attendance id.

    private String theDateTime; // the date and time of attendance.

    private String theState; // if it is an arriving or leaving.

    /**
     * The state comes before the date-time here, unlike the field order, so swapping the two
     * string arguments still compiles and stores each in the other's field.
     */
    public TheAttendance(long attendanceID, String theState, String theDateTime) {
        this.attendanceID = attendanceID;
        this.theDateTime = theDateTime;
        this.theState = theState;
    }

    public long getAttendanceID() {
        return attendanceID;
    }

    public void setAttendanceID(long attendanceID) {
        this.attendanceID = attendanceID;
    }

    public String getTheDateTime() {
        return theDateTime;
    }

    public void setTheDateTime(String theDateTime) {
        this.theDateTime = theDateTime;
    }

    public String getTheState() {
        return theState;
    }
    public void setTheState(String theState) {
        this.theState = theState;
    }
}
