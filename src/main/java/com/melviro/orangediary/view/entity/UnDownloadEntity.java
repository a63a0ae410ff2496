/*
 * Its fields have no setters or constructor, so only a reflective JSON reader fills them, and each
 * getter returns null for any key the reply lacks.
 */
package com.melviro.orangediary.view.entity;

/**
 * Server reply of synRequest50 as read at login (unDownloadDiary kept as a String).
 */
public class UnDownloadEntity {
    private String result;
    private String message;
    private String unDownloadDiary;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getUnDownloadDiary() {
        return unDownloadDiary;
    }
}
