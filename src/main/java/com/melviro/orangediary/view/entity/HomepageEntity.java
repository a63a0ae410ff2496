/*
 * Holds one home menu row: its title, its detail text and its icon.
 */
package com.melviro.orangediary.view.entity;

/**
 * Row of the home-screen menu.
 */
public class HomepageEntity {
    private String titleName;
    private String detailName;
    /**
     * Holds an int, not a string, despite its name.
     */
    private int iconName;

    public HomepageEntity() {
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }
}
