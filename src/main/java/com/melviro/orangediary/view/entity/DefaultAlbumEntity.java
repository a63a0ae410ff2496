/*
 * Holds one default-album photo record. Only albumName can be read back; albumId, categoryId and
 * albumPosition have setters only.
 */
package com.melviro.orangediary.view.entity;

/**
 * One photo of the default album (photos of diaries and moments).
 */
public class DefaultAlbumEntity {
    /**
     * Stored as an int, unlike the String albumId of AlbumEntity.
     */
    private int albumId;
    private String albumName;
    private String categoryId;
    private String albumPosition;

    public DefaultAlbumEntity() {
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setAlbumPosition(String albumPosition) {
        this.albumPosition = albumPosition;
    }
}
