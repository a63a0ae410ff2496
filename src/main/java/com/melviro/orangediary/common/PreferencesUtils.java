/*
 * Wraps reads and writes of string and boolean values in one private SharedPreferences file. Every
 * call reopens the file under the current PREFERENCE_NAME, so changing that field redirects all
 * later calls. Writes use commit, which blocks until the data is written and returns whether it
 * succeeded.
 */
package com.melviro.orangediary.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static SharedPreferences helper. The file name is read on every call, because BaseActivity may
 * assign PREFERENCE_NAME.
 */
public class PreferencesUtils {

    /**
     * Public and mutable. Keys written under one name are not visible after the name changes.
     */
    public static String PREFERENCE_NAME = "tgSecret";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // Returns false when the write to disk fails.
        return getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * Null when the key is not stored.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * False when the key is not stored.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }
}
