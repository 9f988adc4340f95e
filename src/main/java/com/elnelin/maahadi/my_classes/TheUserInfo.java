/*
 * Holds one student's profile: ID, name, registered subjects, an institute registration flag,
 * three fee figures, a guid string and a validity flag, each stored as given with a getter and
 * setter.
 */
package com.elnelin.maahadi.my_classes;

public class TheUserInfo {

    private long studentID; // the student identificator.

    private String studentName; // the student name.

    /**
     * One string for all subjects; the class never splits or checks it.
     */
    private String registeredSubjects; // the student registered subjects.

    private boolean registeredAtInstitute; // if the user is registered at the institute.

    /**
     * totalFees, theSaleValue and duePayment are three separate ints; nothing here derives one
     * from the others, so a caller changing one must update the rest itself if they are meant to
     * agree.
     */
    private int totalFees; // the total fees value.

    private int theSaleValue;

    private int duePayment; // the due.

    private String guidNumber; // the guid number.

    private boolean isValid; // if the user is valid or not.

    /**
     * Nine arguments in field order; the three fee ints sit side by side and the two booleans are
     * apart, so a misordered int or boolean still compiles.
     */
    public TheUserInfo(long studentID, String studentName, String registeredSubjects,
                       boolean registeredAtInstitute, int totalFees, int theSaleValue, int duePayment,
                       String guidNumber, boolean isValid) {
        this.studentID = studentID;
        this.studentName = studentName;
        this.registeredSubjects = registeredSubjects;
        this.registeredAtInstitute = registeredAtInstitute;
        this.totalFees = totalFees;
        this.theSaleValue = theSaleValue;
        this.duePayment = duePayment;
        this.guidNumber = guidNumber;
        this.isValid = isValid;
    }

    public long getStudentID() {
        return studentID;
    }

    public void setStudentID(long studentID) {
        this.studentID = studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getRegisteredSubjects() {
        return registeredSubjects;
    }

    public void setRegisteredSubjects(String registeredSubjects) {
        this.registeredSubjects = registeredSubjects;
    }

    public String getGuidNumber() {
        return guidNumber;
    }

    public void setGuidNumber(String guidNumber) {
        this.guidNumber = guidNumber;
    }

    public int getTotalFees() {
        return totalFees;
    }

    public void setTotalFees(int totalFees) {
        this.totalFees = totalFees;
    }

    public int getTheSaleValue() {
        return theSaleValue;
    }

    public void setTheSaleValue(int theSaleValue) {
        this.theSaleValue = theSaleValue;
    }

    /**
     * Boolean getters use the is form and setValid drops that prefix, so the field isValid is read
     * through isValid() and written through setValid().
     */
    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public boolean isRegisteredAtInstitute() {
        return registeredAtInstitute;
    }

    public void setRegisteredAtInstitute(boolean registeredAtInstitute) {
        this.registeredAtInstitute = registeredAtInstitute;
    }

    public int getDuePayment() {
        return duePayment;
    }

    public void setDuePayment(int duePayment) {
        this.duePayment = duePayment;
    }
}
