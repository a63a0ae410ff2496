/*
 * Holds one settings row. isData tells whether the row is a header or an item, and the other
 * fields carry its name, icon and detail text.
 */
package com.melviro.orangediary.view.entity;

/**
 * Settings row: header (isData "N") or item ("Y").
 */
public class SettingEntity {
    /**
     * Compared as the string "Y" or "N", not as a boolean.
     */
    private String isData;
    private String settingName;
    /**
     * Holds an int, not a string, despite its name.
     */
    private int iconName;
    private String detailName;

    public SettingEntity() {
    }

    public String getIsData() {
        return isData;
    }

    public void setIsData(String isData) {
        this.isData = isData;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }
}
