/*
 * Carries the reply to a sync check: result, message, data version, two counts of items still to
 * download, a next-step marker, and several limits and remainders. The two counts are ints that
 * read 0 until set; every other field is a String that stays null until set, so numeric ones must
 * be parsed before arithmetic.
 */
package com.melviro.orangediary.view.entity;

/**
 * 从远程取得同步信息
 */
public class QuerySyncInfoEntity {
    // 成功标识
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
    // 校验码
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    // 数据版本号
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    // 日记未下载
    private int unDownloadDiary;

    /**
     * Returns 0 when never set, which cannot be told apart from a real zero count.
     */
    public int getUnDownloadDiary() {
        return unDownloadDiary;
    }

    public void setUnDownloadDiary(int unDownloadDiary) {
        this.unDownloadDiary = unDownloadDiary;
    }
    // 影像未下载
    private int unDownloadPhoto;

    /**
     * Same default as getUnDownloadDiary: 0 until set.
     */
    public int getUnDownloadPhoto() {
        return unDownloadPhoto;
    }

    public void setUnDownloadPhoto(int unDownloadPhoto) {
        this.unDownloadPhoto = unDownloadPhoto;
    }

    // 下一步操作标识
    private String downloadStep;

    public String getDownloadStep() {
        return downloadStep;
    }

    public void setDownloadStep(String downloadStep) {
        this.downloadStep = downloadStep;
    }
    // 照片剩余个数
    private String leftPicNum;

    /**
     * Text as stored; Integer.parseInt on it throws NumberFormatException when it is null or not
     * digits, as with maxUpEntry, maxDownEntry and leftDays.
     */
    public String getLeftPicNum() {
        return leftPicNum;
    }

    public void setLeftPicNum(String leftPicNum) {
        this.leftPicNum = leftPicNum;
    }
    // 最大上传文件个数
    private String maxUpEntry;

    public String getMaxUpEntry() {
        return maxUpEntry;
    }

    public void setMaxUpEntry(String maxUpEntry) {
        this.maxUpEntry = maxUpEntry;
    }
    // 最大下载文件个数
    private String maxDownEntry;

    public String getMaxDownEntry() {
        return maxDownEntry;
    }

    public void setMaxDownEntry(String maxDownEntry) {
        this.maxDownEntry = maxDownEntry;
    }
    // 剩余天数
    private String leftDays;

    public String getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(String leftDays) {
        this.leftDays = leftDays;
    }
}
