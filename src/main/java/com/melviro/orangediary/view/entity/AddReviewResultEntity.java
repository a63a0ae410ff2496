/*
 * Read-only holder of a comment reply: result, event id and floor, all strings, with no setters.
 */
package com.melviro.orangediary.view.entity;

/**
 * Server reply to a diary-wall comment.
 */
public class AddReviewResultEntity {
    private String result;
    private String eventId;
    private String floor;

    public String getResult() {
        return result;
    }

    public String getEventId() {
        return eventId;
    }

    public String getFloor() {
        return floor;
    }
}
