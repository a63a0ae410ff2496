/*
 * Holder for one resource table row, linked to a diary only by the value in diaryId.
 */
package com.melviro.orangediary.db.entity;

public class Resource {
    public int _id;
    public String diaryId;
    public String resourcePath;
    public String resourceRootPath;
    public String resourceUpDownFlag;
    public String resourceSyncFlag;
    /**
     * A String here, while its column is INTEGER; under INTEGER affinity SQLite stores numeric
     * text such as "3" as the integer 3.
     */
    public String errorCount;
    public String deleteFlag;
    public String beikao1;
    public String beikao2;
    public String beikao3;
    public String beikao4;
    public String beikao5;

    public Resource(){
    }

    /**
     * The arguments follow the field and column order after _id, and _id is not assigned here, so
     * it stays 0.
     */
    public Resource(String diaryId, String resourcePath,
                    String resourceRootPath, String resourceUpDownFlag,
                    String resourceSyncFlag, String errorCount,
                    String deleteFlag, String beikao1, String beikao2,
                    String beikao3, String beikao4, String beikao5) {
        this.diaryId = diaryId;
        this.resourcePath = resourcePath;
        this.resourceRootPath = resourceRootPath;
        this.resourceUpDownFlag = resourceUpDownFlag;
        this.resourceSyncFlag = resourceSyncFlag;
        this.errorCount = errorCount;
        this.deleteFlag = deleteFlag;
        this.beikao1 = beikao1;
        this.beikao2 = beikao2;
        this.beikao3 = beikao3;
        this.beikao4 = beikao4;
        this.beikao5 = beikao5;
    }

}
