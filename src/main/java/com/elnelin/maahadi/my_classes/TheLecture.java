package com.elnelin.maahadi.my_classes;

/**
 * Plain holder for one lecture; every text field is stored as given, with no null or empty checks.
 */
public class TheLecture {

    private long lectureID; // the lecture id.

    private String lectureName; // the name of the lecture itself.

    /**
     * pageLink is kept as a raw string and is never parsed or checked as a link here.
     */
    private String pageLink; // the ref that specify were is the lecture located now.

    private String lectureSubject; // the subject that the lecture belongs to.

    private String lectureDescription; // a little description about the lecture.

    public TheLecture(long lectureID, String lectureName, String pageLink,
                      String lectureSubject, String lectureDescription) {
        this.lectureID = lectureID;
        this.lectureName = lectureName;
        this.pageLink = pageLink;
        this.lectureSubject = lectureSubject;
        this.lectureDescription = lectureDescription;
    }

    public long getLectureID() {
        return lectureID;
    }

    public void setLectureID(long lectureID) {
        this.lectureID = lectureID;
    }

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public String getPageLink() {
        return pageLink;
    }

    public void setPageLink(String pageLink) {
        this.pageLink = pageLink;
    }

    public String getLectureSubject() {
        return lectureSubject;
    }

    public void setLectureSubject(String lectureSubject) {
        this.lectureSubject = lectureSubject;
    }

    public String getLectureDescription() {
        return lectureDescription;
    }

    public void setLectureDescription(String lectureDescription) {
        this.lectureDescription = lectureDescription;
    }
}
