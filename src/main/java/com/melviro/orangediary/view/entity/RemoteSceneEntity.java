/*
 * Read-only copy of one custom scene record, using the server's key names and offering only
 * getters.
 */
package com.melviro.orangediary.view.entity;

/**
 * Custom scene record as the server sends it (keys in snake_case).
 */
public class RemoteSceneEntity {
    private long scene_id;
    private int user_id;
    /**
     * Image reference kept as the string the server sent.
     */
    private String scene_img;
    private String scene_name;
    private String version;
    /**
     * A string flag that readers compare as text.
     */
    private String client_delete_flag;

    public long getScene_id() {
        return scene_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getScene_img() {
        return scene_img;
    }

    public String getScene_name() {
        return scene_name;
    }

    public String getVersion() {
        return version;
    }

    public String getClient_delete_flag() {
        return client_delete_flag;
    }
}
