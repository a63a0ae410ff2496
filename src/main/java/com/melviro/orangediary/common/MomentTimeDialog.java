/*
 * Lets the user pick a date and a minute-precision time and reports the choice through a
 * MomentTimeListener. The Builder gathers the context, listener and starting time, and it is the
 * only way to construct the dialog. onCreate sets up the pickers from that starting time. Both
 * buttons call the same listener method and pass the dialog itself so the listener can close it.
 */
package com.melviro.orangediary.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melviro.orangediary.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time picker dialog. Confirm hands "yyyy-MM-dd HH:mm" to the listener, cancel hands "";
 * the listener dismisses the dialog.
 */
public class MomentTimeDialog extends Dialog {

    /**
     * Both buttons call this without a null check, so it must be set.
     */
    private final MomentTimeListener listener;
    /**
     * Expected as "yyyy-MM-dd HH:mm", the same shape the confirm button produces.
     */
    private final String initTime;

    private MomentTimeDialog(Context context, MomentTimeListener listener, String initTime) {
        super(context);
        this.listener = listener;
        this.initTime = initTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moment_time_dialog);

        DatePicker datePicker = findViewById(R.id.moment_time_date_picker);
        TimePicker timePicker = findViewById(R.id.moment_time_time_picker);
        timePicker.setIs24HourView(true);

        // Opens on the given time; an empty or unreadable one opens on now.
        Calendar cal = Calendar.getInstance();
        // Appending ":00" fits the minute string to StrToDate's pattern, so "2016-03-15 12:30"
        // parses. A null initTime becomes "null:00" and "" becomes ":00"; both give null, so cal
        // stays at now.
        Date date = DateFormatHelper.StrToDate(initTime + ":00");
        if (date != null) {
            cal.setTime(date);
        }
        // Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed here,
        // unlike the +1 on confirm.
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(cal.get(Calendar.MINUTE));

        Button confirmButton = findViewById(R.id.moment_time_confirm_button);
        confirmButton.setOnClickListener(v -> {
            // Locale.US keeps the digits ASCII so the string can be parsed back. getMonth() is
            // zero-based, hence the +1: March is 2 and is written "03".
            String timeStr = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                    datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute());
            listener.refreshActivity(timeStr, this);
        });
        Button cancelButton = findViewById(R.id.moment_time_cancel_button);
        // Cancel sends "", which the listener must tell apart from a real time.
        cancelButton.setOnClickListener(v -> listener.refreshActivity("", this));
    }

    public static class Builder {
        private final Context context;
        private final MomentTimeListener listener;
        private final String initTime;

        public Builder(Context context, MomentTimeListener listener, String initTime) {
            this.context = context;
            this.listener = listener;
            this.initTime = initTime;
        }

        /**
         * Each call makes a new dialog, and the caller still has to call show() on it.
         */
        public MomentTimeDialog create() {
            return new MomentTimeDialog(context, listener, initTime);
        }
    }
}
