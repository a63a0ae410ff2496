/*
 * Shows a fixed screen with the themed header and the app version.
 */
package com.melviro.orangediary.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;

/**
 * 关于青橙日记: the app's name and version.
 */
public class AboutMayDiaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_may_diary);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.about_title);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        // The header colour comes from the current theme string, so that string must be one
        // Color.parseColor accepts.
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(v -> finish());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        // There is nothing to confirm on this screen, so the header's confirm button is hidden.
        headerConfirmButton.setVisibility(View.GONE);

        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        // Shows the value of SystemHelper.getVersionCode after the "版本：" label.
        versionText.setText("版本：" + SystemHelper.getVersionCode(this));
    }
}
