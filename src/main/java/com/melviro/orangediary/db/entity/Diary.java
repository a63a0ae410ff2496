/*
 * In-memory copy of one diary table row, with one public field per column plus the local _id.
 * Every column value is held as a String, including the numeric user_id, lat and lon, so any
 * numeric or date handling is left to the code that fills or reads these fields.
 */
package com.melviro.orangediary.db.entity;

public class Diary {
    /**
     * Local autoincrement key, which stays 0 because neither constructor assigns it.
     */
    public int _id;
    public String userId;
    /**
     * Named synStatus to match the syn_status column, whereas Photo and CustomMenu use syncFlag.
     */
    public String synStatus;
    public String version;
    public String remoteId;
    public String addressName;
    public String tagName;
    public String diaryFace;
    public String sceneName;
    public String sceneImg;
    public String categoryId;
    public String city;
    /**
     * Maps to the only TEXT-declared column of the diary table, and it is a plain String, not an
     * Android Context.
     */
    public String context;
    /**
     * createYmd, createYm and createMd map to CHAR(10) columns, and SQLite does not enforce that
     * length.
     */
    public String createYmd;
    public String createYm;
    public String createMd;
    public String fontStyle;
    public String fontColor;
    public String fontSize;
    public String friend;
    public String imagePath;
    /**
     * lat and lon map to DOUBLE columns, so text such as "39.9" written there is stored by SQLite
     * as a REAL number.
     */
    public String lat;
    public String lon;
    public String letterPaper;
    public String sortTime;
    public String soundPath;
    public String soundCount;
    public String sticker;
    public String weather;
    public String byteLength;
    public String deleteFlag;
    /**
     * createTime and updateTime are VARCHAR in the diary table, so ordering by them compares text,
     * not numbers.
     */
    public String createTime;
    public String updateTime;

    /**
     * beikao1 to beikao10 match the ten spare columns at the end of the diary table.
     */
    public String beikao1;
    public String beikao2;
    public String beikao3;
    public String beikao4;
    public String beikao5;
    public String beikao6;
    public String beikao7;
    public String beikao8;
    public String beikao9;
    public String beikao10;


    public Diary(){
    }

    /**
     * Takes all 42 columns after _id, in the same order as the fields and the table. Because every
     * argument is a String, swapping two of them still compiles.
     */
    public Diary(String userId, String synStatus, String version,
                 String remoteId, String addressName, String tagName,
                 String diaryFace, String sceneName, String sceneImg,
                 String categoryId, String city, String context,
                 String createYmd, String createYm, String createMd,
                 String fontStyle, String fontColor, String fontSize,
                 String friend, String imagePath, String lat,
                 String lon, String letterPaper, String sortTime,
                 String soundPath, String soundCount, String sticker,
                 String weather, String byteLength, String deleteFlag,
                 String createTime, String updateTime, String beikao1,
                 String beikao2, String beikao3, String beikao4, String beikao5,
                 String beikao6, String beikao7, String beikao8, String beikao9,
                 String beikao10) {
        this.userId = userId;
        this.synStatus = synStatus;
        this.version = version;
        this.remoteId = remoteId;
        this.addressName = addressName;
        this.tagName = tagName;
        this.diaryFace = diaryFace;
        this.sceneName = sceneName;
        this.sceneImg = sceneImg;
        this.categoryId = categoryId;
        this.city = city;
        this.context = context;
        this.createYmd = createYmd;
        this.createYm = createYm;
        this.createMd = createMd;
        this.fontStyle = fontStyle;
        this.fontColor = fontColor;
        this.fontSize = fontSize;
        this.friend = friend;
        this.imagePath = imagePath;
        this.lat = lat;
        this.lon = lon;
        this.letterPaper = letterPaper;
        this.sortTime = sortTime;
        this.soundPath = soundPath;
        this.soundCount = soundCount;
        this.sticker = sticker;
        this.weather = weather;
        this.byteLength = byteLength;
        this.deleteFlag = deleteFlag;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.beikao1 = beikao1;
        this.beikao2 = beikao2;
        this.beikao3 = beikao3;
        this.beikao4 = beikao4;
        this.beikao5 = beikao5;
        this.beikao6 = beikao6;
        this.beikao7 = beikao7;
        this.beikao8 = beikao8;
        this.beikao9 = beikao9;
        this.beikao10 = beikao10;
    }
}
