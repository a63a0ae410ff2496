/*
 * A write-only photo payload built like UploadDiary. It has private String fields with setters
 * only, read by a reflective serialiser that uses the field names as keys. Fields never set stay
 * null, and numbers such as byteLength travel as text.
 */
package com.melviro.orangediary.view.entity;

/**
 * Album photo sent to the server as JSON (field names are the JSON keys).
 */
public class UploadPhoto {
    /**
     * Like the diary's clientId, this is the value the upload reply sends back next to the
     * server's new id for the row.
     */
    private String clientId;
    private String photoId;
    private String diaryId;
    private String seqId;
    private String photoName;
    private String photoContext;
    private String photoYmd;
    private String addressName;
    /**
     * Spelled addresslat and addresslon, unlike UploadDiary's lat and lon; because the field name
     * is the key, changing either spelling changes what the server receives.
     */
    private String addresslat;
    private String addresslon;
    private String byteLength;
    private String beikao01;
    private String beikao02;
    private String retryFlag;
    private String clientDeleteFlag;
    private String clientCreateTime;
    private String clientUpdateTime;
    private String synStatus;
    private String version;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setPhotoContext(String photoContext) {
        this.photoContext = photoContext;
    }

    public void setPhotoYmd(String photoYmd) {
        this.photoYmd = photoYmd;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setAddresslat(String addresslat) {
        this.addresslat = addresslat;
    }

    public void setAddresslon(String addresslon) {
        this.addresslon = addresslon;
    }

    public void setByteLength(String byteLength) {
        this.byteLength = byteLength;
    }

    public void setBeikao01(String beikao01) {
        this.beikao01 = beikao01;
    }

    public void setBeikao02(String beikao02) {
        this.beikao02 = beikao02;
    }

    public void setRetryFlag(String retryFlag) {
        this.retryFlag = retryFlag;
    }

    public void setClientDeleteFlag(String clientDeleteFlag) {
        this.clientDeleteFlag = clientDeleteFlag;
    }

    public void setClientCreateTime(String clientCreateTime) {
        this.clientCreateTime = clientCreateTime;
    }

    public void setClientUpdateTime(String clientUpdateTime) {
        this.clientUpdateTime = clientUpdateTime;
    }

    public void setSynStatus(String synStatus) {
        this.synStatus = synStatus;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
