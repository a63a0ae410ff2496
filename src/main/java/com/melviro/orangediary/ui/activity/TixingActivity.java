/*
 * Settings screen for a daily reminder. A switch turns the reminder on or off, and the chosen time
 * is stored in preferences under "remindTime". Turning it on opens a 24-hour time picker, and the
 * picked time is stored and scheduled as a daily repeating AlarmManager broadcast. Turning it off
 * clears the stored time and cancels the alarm through an equal PendingIntent. On start, the
 * switch and label are restored from the stored time, with 21:30 as the default.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

import java.util.Calendar;

/**
 * 提醒设置
 */
public class TixingActivity extends BaseActivity {
    /**
     * Receiver的Intent
     */
    public static final String INTENT_ALARM_LOG = "studyproject.tcl.com.RECEIVER";

    private TextView remindTimeText;

    /**
     * Hour and minute used to seed the time picker and to schedule the alarm.
     */
    private int tixingHour;
    private int tixingMintue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tixing);
        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.tixing_title);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        String bgColor = SystemHelper.getThemeColor();
        headerBgImage.setBackgroundColor(Color.parseColor(bgColor));
        Button headerGobackButton = (Button) findViewById(R.id.header_goback_button);
        headerGobackButton.setOnClickListener(v -> goback());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setVisibility(View.GONE);

        Switch remindSwitch = (Switch) findViewById(R.id.remind_switch);
        remindTimeText = (TextView) findViewById(R.id.remind_time_text);

        // 找回上次设置的提醒时间
        String remindTime = PreferencesUtils.getString(this, "remindTime", "");
        // A non-empty stored time means the reminder is on.
        if (remindTime != null && remindTime.length() > 0){
            remindSwitch.setChecked(true);
            remindTimeText.setText(remindTime);
            String[] hms = remindTime.split(":");
            // A stored value without exactly one colon falls back to 21:30.
            if (hms.length == 2) {
                tixingHour = Integer.parseInt(hms[0]);
                tixingMintue = Integer.parseInt(hms[1]);
            } else {
                tixingHour = 21;
                tixingMintue = 30;
            }
        }
        else{
            remindSwitch.setChecked(false);
            remindTimeText.setText("");
            tixingHour = 21;
            tixingMintue = 30;
        }

        // The listener is attached only after the switch has been restored, so restoring it opens
        // no picker and cancels no alarm.
        remindSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> turnOnRemind(isChecked));
    }

    private void turnOnRemind(boolean isChecked){
        if(isChecked){
            // The picker opens at the last known time in 24-hour mode, and picking a time calls
            // timelistener.
            new android.app.TimePickerDialog(this, timelistener, tixingHour, tixingMintue, true).show();
        }else{
            // Clears the stored time and cancels the alarm that scheduleNotifications set.
            PreferencesUtils.putString(this, "remindTime", "");
            remindTimeText.setText("");
            AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            if (alarm != null) {
                alarm.cancel(reminderSender());
            }
        }
    }

    // 保存提醒时间并设置闹钟
    private void updateTime() {
        // Hour and minute are not zero-padded, so 9:05 is stored as "9:5". The parsing in onCreate
        // still reads that back as 9 and 5.
        String remindTime = tixingHour+":" + tixingMintue;
        PreferencesUtils.putString(this, "remindTime", remindTime);
        remindTimeText.setText(remindTime);

        scheduleNotifications();
    }

    /**
     * Builds the same broadcast intent each time it is called, so the PendingIntent used for
     * cancel matches the one used for scheduling.
     */
    private PendingIntent reminderSender() {
        Intent intent = new Intent();
        intent.setAction(INTENT_ALARM_LOG);
        // From API 26 an explicit component is set, because manifest-registered receivers no
        // longer get most implicit broadcasts.
        if(Build.VERSION.SDK_INT >= 26){
            ComponentName cn = new ComponentName("com.melviro.orangediary","com.melviro.orangediary.MyBroadcast");
            intent.setComponent(cn);
        }

        intent.putExtra("msg", "来和多年后的自己讲讲今天的故事吧");
        // Request code 0 and no flags.
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    private void scheduleNotifications() {
        PendingIntent sender = reminderSender();
        Calendar calendar = Calendar.getInstance();
        // Today at the chosen hour and minute, on the minute; a time already past starts on the
        // next day.
        calendar.set(Calendar.HOUR_OF_DAY, tixingHour);
        calendar.set(Calendar.MINUTE, tixingMintue);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            // Wakes the device and rings again every day until the reminder is switched off.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
            Log.e("OrangeDiaryTiXingActivity", calendar.getTime().toString());
        }else{
            Log.e("OrangeDiaryTiXingActivity", "not found");
        }
    }

    /**
     * Saves the picked time and reschedules the alarm through updateTime.
     */
    private TimePickerDialog.OnTimeSetListener timelistener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            tixingHour = hourOfDay;
            tixingMintue = minute;
            updateTime();
        }

    };

    private void goback() {
        TixingActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
