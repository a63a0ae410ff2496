/*
 * Pairs an image path, fixed at construction, with a selected flag that can change afterwards.
 */
package com.melviro.orangediary.bean;

/**
 * One device image in the multi-photo picker.
 */
public class LocalPicBean {
    private String imgPath;
    private boolean selected;

    public LocalPicBean(String imgPath, boolean selected) {
        this.imgPath = imgPath;
        this.selected = selected;
    }

    public String getImgPath() {
        return imgPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
