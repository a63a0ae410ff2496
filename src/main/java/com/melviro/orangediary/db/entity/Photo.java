/*
 * Holder for one photo table row with public String fields, in which createTime and updateTime are
 * Strings even though their columns use the long type name.
 */
package com.melviro.orangediary.db.entity;

public class Photo {
    public int _id;
    /**
     * serId and remoteId are kept apart, matching the two separate text columns ser_id and
     * remote_id.
     */
    public String serId;
    public String remoteId;
    public String userId;
    public String syncFlag;
    public String createYmd;
    public String photoName;
    public String photoDetail;
    public String photoAddress;
    public String version;
    public String byteLength;
    public String deleteFlag;
    public String createTime;
    public String updateTime;

    public String beikao1;
    public String beikao2;
    public String beikao3;
    public String beikao4;
    public String beikao5;

    public Photo(){
    }

    /**
     * The arguments follow the table's column order after _id, not the field order: version comes
     * before photoName and createYmd after photoAddress, so positional calls must follow this
     * list. _id is not assigned here and stays 0.
     */
    public Photo(String serId, String remoteId, String userId,
                 String syncFlag, String version, String photoName,
                 String photoDetail, String photoAddress,
                 String createYmd, String byteLength, String deleteFlag,
                 String createTime, String updateTime, String beikao1,
                 String beikao2, String beikao3, String beikao4,
                 String beikao5) {
        this.serId = serId;
        this.remoteId = remoteId;
        this.userId = userId;
        this.syncFlag = syncFlag;
        this.version = version;
        this.photoName = photoName;
        this.photoDetail = photoDetail;
        this.photoAddress = photoAddress;
        this.createYmd = createYmd;
        this.byteLength = byteLength;
        this.deleteFlag = deleteFlag;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.beikao1 = beikao1;
        this.beikao2 = beikao2;
        this.beikao3 = beikao3;
        this.beikao4 = beikao4;
        this.beikao5 = beikao5;
    }
}
