/*
 * Read-only reply with result, message and a photo list, shaped like DownloadDataEntity but
 * without diaries.
 */
package com.melviro.orangediary.view.entity;

import java.util.ArrayList;

/**
 * Server reply with downloaded album photos.
 */
public class DownloadPhotoEntity {
    private String result;
    private String message;
    /**
     * Empty by default, so the getter returns null only if the field is overwritten with null.
     */
    private ArrayList<RemotePhotoEntity> photoList = new ArrayList<RemotePhotoEntity>();

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<RemotePhotoEntity> getPhotoList() {
        return photoList;
    }
}
