/*
 * A write-only payload: every field is private and has a setter but no getter, so no Java code
 * here reads the values back, and the serialiser reads them by reflection. All values are Strings,
 * including counts, flags, coordinates and times, so callers format numbers themselves, and any
 * field never set stays null. The field name is the key the server receives, so renaming a field
 * changes the request. AccountTest posts a diaryInfo array with the same key names (clientId,
 * categoryId, context, clientDeleteFlag) straight to the upload address.
 */
package com.melviro.orangediary.view.entity;

/**
 * Diary sent to the server as JSON (field names are the JSON keys).
 */
public class UploadDiary {
    /**
     * The upload reply returns a clientId for each row next to the server's eventId
     * (UploadDataEmvListEntity), so this value is what ties a reply row back to the diary that was
     * sent.
     */
    private String clientId;
    private String diaryId;
    private String momentCount;
    /**
     * A String flag, not a boolean; AccountTest uploads a diary that is not deleted with the value
     * "0".
     */
    private String clientDeleteFlag;
    private String clientCreateTime;
    private String clientUpdateTime;
    private String addressName;
    private String tagId;
    private String tagName;
    private String diaryFace;
    private String diaryCount;
    private String sceneName;
    private String sceneImg;
    private String categoryId;
    private String city;
    private String context;
    private String clientCreateYm;
    private String clientCreateYmd;
    private String clientDiaryAutoFlag;
    private String fontColor;
    private String fontStyle;
    private String fontSize;
    private String friend;
    private String retryFlag;
    private String imagePath;
    /**
     * These are lat and lon here but addresslat and addresslon in UploadPhoto; each spelling is
     * the key its own upload sends, so neither can be renamed to match the other.
     */
    private String lat;
    private String lon;
    private String latterPaper;
    private String clientSortTime;
    private String soundCount;
    private String soundPath;
    private String sticker;
    private String weather;
    private String beikao01;
    private String beikao02;
    private String version;
    private String synStatus;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public void setMomentCount(String momentCount) {
        this.momentCount = momentCount;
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

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setDiaryFace(String diaryFace) {
        this.diaryFace = diaryFace;
    }

    public void setDiaryCount(String diaryCount) {
        this.diaryCount = diaryCount;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneImg(String sceneImg) {
        this.sceneImg = sceneImg;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setClientCreateYm(String clientCreateYm) {
        this.clientCreateYm = clientCreateYm;
    }

    public void setClientCreateYmd(String clientCreateYmd) {
        this.clientCreateYmd = clientCreateYmd;
    }

    public void setClientDiaryAutoFlag(String clientDiaryAutoFlag) {
        this.clientDiaryAutoFlag = clientDiaryAutoFlag;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public void setRetryFlag(String retryFlag) {
        this.retryFlag = retryFlag;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLatterPaper(String latterPaper) {
        this.latterPaper = latterPaper;
    }

    public void setClientSortTime(String clientSortTime) {
        this.clientSortTime = clientSortTime;
    }

    public void setSoundCount(String soundCount) {
        this.soundCount = soundCount;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setBeikao01(String beikao01) {
        this.beikao01 = beikao01;
    }

    public void setBeikao02(String beikao02) {
        this.beikao02 = beikao02;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSynStatus(String synStatus) {
        this.synStatus = synStatus;
    }
}
