/*
 * Startup screen that shows the start layout, loads the four theme colours from preferences into
 * SystemHelper, and after one second opens either the password screen or the main screen for a
 * result. The choice depends only on whether SystemHelper.passcode is non-empty. Colours are set
 * before the delayed launch, so they are in place before either next screen starts.
 * onActivityResult then decides whether this screen moves on to the main screen or simply closes.
 */
package com.melviro.orangediary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.ui.activity.BaseActivity;
import com.melviro.orangediary.ui.activity.OrangeMainActivity;
import com.melviro.orangediary.ui.activity.PasswordActivity;

public class AppStart extends BaseActivity {

    /**
     * Target chosen in startAccess. The delayed lambdas read this field when they run, not when
     * they are posted.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_start);
        startAccess();
    }

    /**
     * Clears the first-start flag on the first run, then applies colours, then picks the next
     * screen. Example: with an empty passcode the main screen is opened with request code 102;
     * with any passcode of one or more characters the password screen is opened with code 101.
     */
    public void startAccess() {
        boolean isFirstStart = PreferencesUtils.getBoolean(this, "firstStart", true);
        if (isFirstStart) {
            PreferencesUtils.putBoolean(this, "firstStart", false);
        }

        setThemeColor();
        if (SystemHelper.passcode.length() > 0) {
            intent = new Intent(AppStart.this, PasswordActivity.class);
            // The 1000 ms delay keeps the start layout on screen. Request code 101 is what routes
            // the password result back to onActivityResult.
            new Handler().postDelayed(() -> AppStart.this.startActivityForResult(AppStart.this.intent, 101), 1000);
        } else {
            intent = new Intent(AppStart.this, OrangeMainActivity.class);
            new Handler().postDelayed(() -> AppStart.this.startActivityForResult(AppStart.this.intent, 102), 1000);
        }
    }

    /**
     * Each of the four colours follows the same rule. A stored null or empty string is replaced by
     * the hard-coded default, which is also written back to preferences; any other stored string
     * is used as is. Example: if "themeColor" is stored as "", "#00b8bb" is saved and passed to
     * SystemHelper. The stored value is not checked as a colour string here.
     */
    public void setThemeColor() {
        //主题色
        String themeColor = "#00b8bb";
        String t = PreferencesUtils.getString(this, "themeColor", "#00b8bb");
        if (t == null || t.length() == 0) {
            PreferencesUtils.putString(this, "themeColor", "#00b8bb");
        } else {
            themeColor = t;
        }
        SystemHelper.setThemeColor(themeColor);

        //主题文字色
        String themeTextColor = "#008788";
        t = PreferencesUtils.getString(this, "themeTextColor", "#008788");
        if (t == null || t.length() == 0) {
            PreferencesUtils.putString(this, "themeTextColor", "#008788");
        } else {
            themeTextColor = t;
        }
        SystemHelper.setThemeTextColor(themeTextColor);

        //时刻点击色
        String momentClickColor = "#00F0F0";
        t = PreferencesUtils.getString(this, "momentClickColor", "#00F0F0");
        if (t == null || t.length() == 0) {
            PreferencesUtils.putString(this, "momentClickColor", "#00F0F0");
        } else {
            momentClickColor = t;
        }
        SystemHelper.setMomentClickColor(momentClickColor);

        //日记点击色
        String diaryClickColor = "#008788";
        t = PreferencesUtils.getString(this, "diaryClickColor", "#008788");
        if (t == null || t.length() == 0) {
            PreferencesUtils.putString(this, "diaryClickColor", "#008788");
        } else {
            diaryClickColor = t;
        }
        SystemHelper.setDiaryClickColor(diaryClickColor);
    }

    /**
     * Only two outcomes act. A successful password (101 with RESULT_OK) opens the main screen. A
     * main-screen result of 10002 (request 102) closes this screen. Any other result leaves
     * AppStart showing its start layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent(AppStart.this,
                        OrangeMainActivity.class);
                AppStart.this.startActivity(resultIntent);
                // Finishing removes the start screen from the back stack, so pressing back on the
                // main screen does not return here.
                AppStart.this.finish();
            }
        } else if (requestCode == 102) {
            if (resultCode == 10002) {
                AppStart.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
