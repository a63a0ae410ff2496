/*
 * Carries one row of the diary list for an adapter, either a month header or a diary entry as
 * isData says. It holds display strings, drawable ids and media paths. Values are set field by
 * field through setters. Several fields are also public, so callers may read or write them
 * directly and bypass the accessors.
 */
package com.melviro.orangediary.view.entity;

/**
 * Diary list row: month header (isData "N") or diary row ("Y"). Image ids are drawable ids, 0 = none.
 */
public class DiariesEntity {
    private int _id;
    /**
     * Compared as the string "Y" or "N", not as a boolean, so a null or any other value matches
     * neither kind.
     */
    private String isData;
    private String showYM;
    private String sumInfo;
    private String isFirst;
    /**
     * Kept as an int, while the other date values of the row are strings.
     */
    private int calendarInt;
    private String createYm;
    private String createYmd;
    private String showWeek;
    private String showDay;
    private String weatherName;
    private String showTime;
    /**
     * tagName, context, imagePath, soundPath, friend and addressName are public, so the setters
     * are not the only way these values change.
     */
    public String tagName;
    /**
     * Diary text held as a String; it is not an Android Context.
     */
    public String context;
    /**
     * weather, sticker and diaryFace hold drawable ids where 0 means no image. A reader has to
     * skip a 0 instead of loading it.
     */
    private int weather;
    private int sticker;
    private int diaryFace;
    public String imagePath;
    public String soundPath;
    private String categoryId;
    public String friend;
    public String addressName;

    /**
     * Every String starts null and every int 0 until a setter or direct write fills it.
     */
    public DiariesEntity() {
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

    public String getShowYM() {
        return showYM;
    }

    public void setShowYM(String showYM) {
        this.showYM = showYM;
    }

    public String getSumInfo() {
        return sumInfo;
    }

    public void setSumInfo(String sumInfo) {
        this.sumInfo = sumInfo;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }

    public int getCalendarInt() {
        return calendarInt;
    }

    public void setCalendarInt(int calendarInt) {
        this.calendarInt = calendarInt;
    }

    public String getCreateYm() {
        return createYm;
    }

    public void setCreateYm(String createYm) {
        this.createYm = createYm;
    }

    public String getCreateYmd() {
        return createYmd;
    }

    public void setCreateYmd(String createYmd) {
        this.createYmd = createYmd;
    }

    public String getShowWeek() {
        return showWeek;
    }

    public void setShowWeek(String showWeek) {
        this.showWeek = showWeek;
    }

    public String getShowDay() {
        return showDay;
    }

    public void setShowDay(String showDay) {
        this.showDay = showDay;
    }

    public String getWeatherName() {
        return weatherName;
    }

    public void setWeatherName(String weatherName) {
        this.weatherName = weatherName;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getWeather() {
        return weather;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    public int getSticker() {
        return sticker;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public int getDiaryFace() {
        return diaryFace;
    }

    public void setDiaryFace(int diaryFace) {
        this.diaryFace = diaryFace;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }
}
