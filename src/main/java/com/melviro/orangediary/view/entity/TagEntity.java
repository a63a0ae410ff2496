/*
 * Pairs a tag name with its record count for tag lists.
 */
package com.melviro.orangediary.view.entity;

/**
 * Tag name with its number of records.
 */
public class TagEntity {
    private String tagName;
    /**
     * The count is a String, so it displays as given and must be parsed before any arithmetic.
     */
    private String tagNum;

    public TagEntity() {
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagNum() {
        return tagNum;
    }

    public void setTagNum(String tagNum) {
        this.tagNum = tagNum;
    }
}
