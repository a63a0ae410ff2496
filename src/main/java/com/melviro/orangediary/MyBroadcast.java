/*
 * Builds and posts one notification from the Intent's "msg" extra each time the reminder broadcast
 * arrives, titled with the app name and closed when tapped.
 */
package com.melviro.orangediary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the daily reminder alarm set by TixingActivity and posts its message as a notification.
 */
public class MyBroadcast extends BroadcastReceiver {

    private static final String CHANNEL_ID = "remind";
    /**
     * Every reminder uses the same id, so a new one replaces one still showing rather than
     * stacking beside it.
     */
    private static final int NOTIFY_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must belong to a channel; creating a channel whose id already
        // exists again does not add a second one, so doing it on every receive is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.tixing_title), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.setting_tixing)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
