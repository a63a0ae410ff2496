/*
 * Carries one timeline row for an adapter: a day header or a record, as isData says, with fields
 * for diary text, scene, images, friends, address, face, sounds, alert and album. Most parts come
 * as a has* flag plus the value it guards, so readers check the flag before showing that part.
 * Every field except categoryId is private and is set field by field through setters after the
 * empty constructor.
 */
package com.melviro.orangediary.view.entity;

/**
 * Timeline row: day header (isData "N") or record ("Y"). Image ids are drawable ids, 0 = none.
 */
public class TimelineEntity {
    private int _id;
    /**
     * Compared as the string "Y" or "N", not as a boolean; headers and records share this one
     * class, so a header leaves the record fields at their defaults unless set.
     */
    private String isData;
    private String createYmd;
    /**
     * Int image fields such as monthImageInt, sceneImg and diaryFace hold drawable ids where 0
     * means none, so a 0 has to be skipped rather than loaded.
     */
    private int monthImageInt;
    private String showMM;
    private String showDay;
    /**
     * sumDiaryInfo1 and sumDiaryInfo2 are two separate summary strings; this class derives neither
     * from the other.
     */
    private String sumDiaryInfo1;
    private String sumMomentInfo;
    /**
     * The has* fields are strings, not booleans, so each check is a string comparison. A flag and
     * its value are set independently, and this class ties neither to the other.
     */
    private String hasDiary;
    private int letterPaper;
    private String diaryContext;
    private String sumDiaryInfo2;
    private String hasSceneName;
    private int sceneImg;
    private String sceneName;
    /**
     * imagePath holds one path and imagePaths a separate string; this class does not link the two.
     */
    private String imagePath;
    private String hasImage;
    private String imagePaths;
    private String hasContext;
    private String context;
    private String hasFriend;
    private String friend;
    private String hasAddress;
    private String addressName;
    private String hasFa;
    private String hasDiaryFace;
    private int diaryFace;
    private String hasSound;
    /**
     * A String, not a number, so it prints as given and needs parsing before any arithmetic.
     */
    private String soundCount;
    private String soundPath;
    private String hasAlert;
    /**
     * Kept as an int next to the string hasAlert flag.
     */
    private int alertTypeInt;
    private String albumName;
    private String albumDetail;
    /**
     * A string path kept with the album name and detail of the row.
     */
    private String albumPath;
    private String serId;
    /**
     * Public with a setter but no getter, so readers access the field directly.
     */
    public String categoryId;

    /**
     * All strings start null and all ints 0, so a 0 image id also means the field was never set.
     */
    public TimelineEntity() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getIsData() {
        return isData;
    }

    public void setIsData(String isData) {
        this.isData = isData;
    }

    public String getCreateYmd() {
        return createYmd;
    }

    public void setCreateYmd(String createYmd) {
        this.createYmd = createYmd;
    }

    public int getMonthImageInt() {
        return monthImageInt;
    }

    public void setMonthImageInt(int monthImageInt) {
        this.monthImageInt = monthImageInt;
    }

    public String getShowMM() {
        return showMM;
    }

    public void setShowMM(String showMM) {
        this.showMM = showMM;
    }

    public String getShowDay() {
        return showDay;
    }

    public void setShowDay(String showDay) {
        this.showDay = showDay;
    }

    public String getSumDiaryInfo1() {
        return sumDiaryInfo1;
    }

    public void setSumDiaryInfo1(String sumDiaryInfo1) {
        this.sumDiaryInfo1 = sumDiaryInfo1;
    }

    public String getSumMomentInfo() {
        return sumMomentInfo;
    }

    public void setSumMomentInfo(String sumMomentInfo) {
        this.sumMomentInfo = sumMomentInfo;
    }

    public String getHasDiary() {
        return hasDiary;
    }

    public void setHasDiary(String hasDiary) {
        this.hasDiary = hasDiary;
    }

    public int getLetterPaper() {
        return letterPaper;
    }

    public void setLetterPaper(int letterPaper) {
        this.letterPaper = letterPaper;
    }

    public String getDiaryContext() {
        return diaryContext;
    }

    public void setDiaryContext(String diaryContext) {
        this.diaryContext = diaryContext;
    }

    public String getSumDiaryInfo2() {
        return sumDiaryInfo2;
    }

    public void setSumDiaryInfo2(String sumDiaryInfo2) {
        this.sumDiaryInfo2 = sumDiaryInfo2;
    }

    public String getHasSceneName() {
        return hasSceneName;
    }

    public void setHasSceneName(String hasSceneName) {
        this.hasSceneName = hasSceneName;
    }

    public int getSceneImg() {
        return sceneImg;
    }

    public void setSceneImg(int sceneImg) {
        this.sceneImg = sceneImg;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getHasImage() {
        return hasImage;
    }

    public void setHasImage(String hasImage) {
        this.hasImage = hasImage;
    }

    public String getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(String imagePaths) {
        this.imagePaths = imagePaths;
    }

    public String getHasContext() {
        return hasContext;
    }

    public void setHasContext(String hasContext) {
        this.hasContext = hasContext;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getHasFriend() {
        return hasFriend;
    }

    public void setHasFriend(String hasFriend) {
        this.hasFriend = hasFriend;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public String getHasAddress() {
        return hasAddress;
    }

    public void setHasAddress(String hasAddress) {
        this.hasAddress = hasAddress;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getHasFa() {
        return hasFa;
    }

    public void setHasFa(String hasFa) {
        this.hasFa = hasFa;
    }

    public String getHasDiaryFace() {
        return hasDiaryFace;
    }

    public void setHasDiaryFace(String hasDiaryFace) {
        this.hasDiaryFace = hasDiaryFace;
    }

    public int getDiaryFace() {
        return diaryFace;
    }

    public void setDiaryFace(int diaryFace) {
        this.diaryFace = diaryFace;
    }

    public String getHasSound() {
        return hasSound;
    }

    public void setHasSound(String hasSound) {
        this.hasSound = hasSound;
    }

    public String getSoundCount() {
        return soundCount;
    }

    public void setSoundCount(String soundCount) {
        this.soundCount = soundCount;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public String getHasAlert() {
        return hasAlert;
    }

    public void setHasAlert(String hasAlert) {
        this.hasAlert = hasAlert;
    }

    public int getAlertTypeInt() {
        return alertTypeInt;
    }

    public void setAlertTypeInt(int alertTypeInt) {
        this.alertTypeInt = alertTypeInt;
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

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getSerId() {
        return serId;
    }

    public void setSerId(String serId) {
        this.serId = serId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
