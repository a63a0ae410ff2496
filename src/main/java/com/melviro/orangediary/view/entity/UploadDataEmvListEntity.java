/*
 * A read-only pair filled reflectively from JSON, with no setters; both ids are Strings even when
 * they hold digits.
 */
package com.melviro.orangediary.view.entity;

/**
 * One uploaded row: local id (clientId) and new server id (eventId).
 */
public class UploadDataEmvListEntity {
    private String clientId;
    private String eventId;

    public String getClientId() {
        return clientId;
    }

    public String getEventId() {
        return eventId;
    }
}
