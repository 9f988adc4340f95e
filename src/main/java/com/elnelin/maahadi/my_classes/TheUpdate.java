package com.elnelin.maahadi.my_classes;

/**
 * One news update from the institute, held as given.
 */
public class TheUpdate {

    private long updateID; // the update id.

    private String updateTitle; // the title of the update.

    private String updateContent; // the text of the update.

    /**
     * The values are stored as given, with no checks; null strings stay null.
     */
    public TheUpdate(long updateID, String updateTitle, String updateContent) {
        this.updateID = updateID;
        this.updateTitle = updateTitle;
        this.updateContent = updateContent;
    }

    public long getUpdateID() {
        return updateID;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getUpdateContent() {
        return updateContent;
    }
}
