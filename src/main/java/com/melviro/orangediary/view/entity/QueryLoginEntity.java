/*
 * Read-only login reply carrying result, message, user id, cloud end date and country code.
 */
package com.melviro.orangediary.view.entity;

/**
 * Server reply of /login.
 */
public class QueryLoginEntity {
    private String result;
    private String message;
    private String userId;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    private String cloudEndDate;
    private String countryCode;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getCloudEndDate() {
        return cloudEndDate;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
