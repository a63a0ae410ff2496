/*
 * Plain holder for one custom_menu row, with public mutable fields and no validation.
 */
package com.melviro.orangediary.db.entity;

public class CustomMenu {
    public int _id;
    public String userId;
    public String menuImage;
    public String menuName;
    public String remoteId;
    public String syncFlag;
    public String deleteFlag;
    public String version;

    public CustomMenu(){
    }

    /**
     * The arguments come in a different order from the fields, with version before syncFlag and
     * deleteFlag, and _id is not assigned here, so it stays 0.
     */
    public CustomMenu(String userId, String menuImage, String menuName,
                      String remoteId, String version, String syncFlag,
                      String deleteFlag) {
        this.userId = userId;
        this.menuImage = menuImage;
        this.menuName = menuName;
        this.remoteId = remoteId;
        this.version = version;
        this.syncFlag = syncFlag;
        this.deleteFlag = deleteFlag;
    }
}
