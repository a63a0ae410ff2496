/*
 * A read-only reply filled reflectively from JSON: result and message are Strings, and emvList
 * holds one UploadDataEmvListEntity for each uploaded row.
 */
package com.melviro.orangediary.view.entity;

import java.util.ArrayList;

/**
 * Server reply of an upload: result, message and one clientId/eventId pair per row.
 */
public class UploadDataResult {
    private String result;
    private String message;
    /**
     * Starts as an empty list, so getEmvList is not null when nothing is written into the field;
     * the getter hands out this list itself.
     */
    private ArrayList<UploadDataEmvListEntity> emvList = new ArrayList<UploadDataEmvListEntity>();

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<UploadDataEmvListEntity> getEmvList() {
        return emvList;
    }
}
