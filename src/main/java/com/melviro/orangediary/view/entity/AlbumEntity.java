/*
 * Plain holder of one album: ids, name, detail, cover photo name and position, each readable
 * through getters and setters.
 */
package com.melviro.orangediary.view.entity;

/**
 * Album tile of the album list.
 */
public class AlbumEntity {
    public int _id;
    /**
     * Matched against the serId extra when a screen looks up a single album.
     */
    public String albumId;
    public String albumName;
    public String albumDetail;
    /**
     * Cover file name. DeletePhotoTextActivity compares it with the album's bare photo names to
     * decide whether the cover must move.
     */
    private String albumPhoto;
    private String albumPosition;

    public AlbumEntity() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumDetail() {
        return albumDetail;
    }

    public void setAlbumDetail(String albumDetail) {
        this.albumDetail = albumDetail;
    }

    public String getAlbumPhoto() {
        return albumPhoto;
    }

    public void setAlbumPhoto(String albumPhoto) {
        this.albumPhoto = albumPhoto;
    }

    public String getAlbumPosition() {
        return albumPosition;
    }

    public void setAlbumPosition(String albumPosition) {
        this.albumPosition = albumPosition;
    }
}
