/*
 * Read-only copy of one photo record. Field names mirror the server's keys so a field-based parser
 * can fill them, and only getters are provided.
 */
package com.melviro.orangediary.view.entity;

/**
 * Photo record as the server sends it (keys in snake_case).
 */
public class RemotePhotoEntity {
    private long photo_id;
    private String seq_id;
    private int user_id;
    private String version;
    private String photo_name;
    private String photo_context;
    /**
     * A long, so sizes beyond the int range still fit.
     */
    private long byte_length;
    /**
     * The delete flag and both client times stay strings; callers interpret them.
     */
    private String client_delete_flag;
    private String client_create_time;
    private String client_update_time;

    public long getPhoto_id() {
        return photo_id;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getVersion() {
        return version;
    }

    public String getPhoto_name() {
        return photo_name;
    }

    public String getPhoto_context() {
        return photo_context;
    }

    public long getByte_length() {
        return byte_length;
    }

    public String getClient_delete_flag() {
        return client_delete_flag;
    }

    public String getClient_create_time() {
        return client_create_time;
    }

    public String getClient_update_time() {
        return client_update_time;
    }
}
