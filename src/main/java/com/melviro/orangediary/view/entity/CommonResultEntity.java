/*
 * Read-only reply holder with only result and eventId, both strings.
 */
package com.melviro.orangediary.view.entity;

/**
 * Server reply of the trade/pay calls: result ("0" = OK) and eventId.
 */
public class CommonResultEntity {
    private String result;
    private String eventId;

    public String getResult() {
        return result;
    }

    public String getEventId() {
        return eventId;
    }
}
