/*
 * Read-only reply holding a result, a message, and the downloaded diary and photo records.
 */
package com.melviro.orangediary.view.entity;

import java.util.ArrayList;

/**
 * Server reply with downloaded diaries and photos.
 */
public class DownloadDataEntity {
    private String result;
    private String message;
    /**
     * Starts as an empty list, so getDiaryList returns non-null unless the field is overwritten
     * with null. The getters hand out the list itself, so callers change it in place.
     */
    private ArrayList<RemoteDiaryEntity> diaryList = new ArrayList<RemoteDiaryEntity>();
    private ArrayList<RemotePhotoEntity> photoList = new ArrayList<RemotePhotoEntity>();

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<RemoteDiaryEntity> getDiaryList() {
        return diaryList;
    }

    public ArrayList<RemotePhotoEntity> getPhotoList() {
        return photoList;
    }
}
