/*
 * Holds a form's ID, name and subject as a mutable value object; getters return the stored fields
 * and setters overwrite them with no checks, so null names or subjects pass through.
 */
package com.elnelin.maahadi.my_classes;

public class TestForm {

    private long formID; // form identificator.
    private String formName; // the form name.

    private String theSubject; // the subject of the form.

    /**
     * Arguments are stored as given, in the order ID, name, subject.
     */
    public TestForm(long formID, String formName, String theSubject) {
        this.formID = formID;
        this.formName = formName;
        this.theSubject = theSubject;
    }

    public long getFormID() {
        return formID;
    }

    public void setFormID(long formID) {
        this.formID = formID;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getTheSubject() {
        return theSubject;
    }

    public void setTheSubject(String theSubject) {
        this.theSubject = theSubject;
    }
}
