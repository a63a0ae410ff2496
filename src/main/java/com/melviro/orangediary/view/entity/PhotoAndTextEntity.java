/*
 * Holds one photo's id, names and caption for a photo-with-text view.
 */
package com.melviro.orangediary.view.entity;

/**
 * Album photo with its caption.
 */
public class PhotoAndTextEntity {
    private int photoId;
    /**
     * Has a setter but no getter, so the value can be stored here but not read back through this
     * class.
     */
    private String prePhotoName;
    private String photoName;
    /**
     * Caption text, kept apart from the file name held in photoName.
     */
    private String photoDetail;

    public PhotoAndTextEntity() {
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setPrePhotoName(String prePhotoName) {
        this.prePhotoName = prePhotoName;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoDetail() {
        return photoDetail;
    }

    public void setPhotoDetail(String photoDetail) {
        this.photoDetail = photoDetail;
    }
}
