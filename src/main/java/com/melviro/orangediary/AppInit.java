/*
 * onCreate runs once per process, before any Activity or receiver starts, so the static context
 * and the image loader are ready for all later code.
 */
package com.melviro.orangediary;

import android.app.Application;
import android.content.Context;

import com.melviro.orangediary.common.SystemHelper;

/**
 * The application: keeps the application context for code that has no Activity at hand, and sets
 * up the image loader once per process.
 */
public class AppInit extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SystemHelper.initImageLoader(this);
    }

    public static Context getContextObject() {
        // Null if read before onCreate has run.
        return context;
    }
}
