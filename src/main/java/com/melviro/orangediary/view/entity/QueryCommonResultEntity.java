/*
 * Read-only holder of result, message and eventId. With no setters or constructor, values can
 * arrive only through direct field writes.
 */
package com.melviro.orangediary.view.entity;

/**
 * Common server reply: result ("0" = OK), message, eventId.
 */
public class QueryCommonResultEntity {
    private String result;
    private String message;
    private String eventId;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getEventId() {
        return eventId;
    }
}
