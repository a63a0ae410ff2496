/*
 * Theme picker screen whose six buttons all call changeTheme with level 1 and the same color
 * string. changeTheme stores the color through SystemHelper and under the preferences key
 * "themeColor", sets RESULT_OK and closes the screen. Leaving through the header back button or
 * the home item finishes without setResult, so the caller gets the platform default
 * RESULT_CANCELED. The header background uses the currently stored theme color, and parseColor
 * throws if that string is not a valid color.
 */
package com.melviro.orangediary.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

/**
 * 主题配置Activity
 */
public class ThemeSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.theme_setting_main);

		TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
		headerTitleText.setText(R.string.theme_setting_title);
		ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
		headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

		//返回按钮
		Button headerGobackButton = (Button) findViewById(R.id.header_goback_button);
		headerGobackButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		//确定按钮
		Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
		// The header's confirm button is hidden because picking a theme button applies it at once.
		headerConfirmButton.setVisibility(View.GONE);

		// 所有主题按钮都使用默认主题色
		ImageButton orangeTheme = (ImageButton) findViewById(R.id.theme_setting_button1);
		orangeTheme.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				changeTheme(1, "#00b8bb");
			}
		});

		ImageButton nightTheme = (ImageButton) findViewById(R.id.theme_setting_button2);
		nightTheme.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				changeTheme(1, "#00b8bb");
			}
		});

		ImageButton lightBlueTheme = (ImageButton) findViewById(R.id.theme_setting_button3);
		lightBlueTheme.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				changeTheme(1, "#00b8bb");
			}
		});

		ImageButton greenTheme = (ImageButton) findViewById(R.id.theme_setting_button4);
		greenTheme.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				changeTheme(1, "#00b8bb");
			}
		});

		ImageButton grassGreenTheme = (ImageButton) findViewById(R.id.theme_setting_button5);
		grassGreenTheme.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				changeTheme(1, "#00b8bb");
			}
		});

		ImageButton darkOrangeTheme = (ImageButton) findViewById(R.id.theme_setting_button6);
		darkOrangeTheme.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				changeTheme(1, "#00b8bb");
			}
		});

	}

	/**
	 * Levels above 2 apply the given color only when getVipInfo returns "Y"; otherwise a toast is
	 * shown and the screen stays open. Levels of 2 or below write the fixed "#00b8bb" whatever
	 * theme holds.
	 */
	private void changeTheme(int authorityLevel, String theme) {
		if (authorityLevel > 2) {// vip主题
			if ("Y".equals(SystemHelper.getVipInfo(this))) {// vip用户
				SystemHelper.setThemeColor(theme);
				PreferencesUtils.putString(ThemeSettingActivity.this, "themeColor", theme);
				// RESULT_OK tells the caller a theme was written, so it can recolor its own
				// header.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, "vip专属主题，免费用户暂时无法使用", Toast.LENGTH_SHORT).show();
			}
		} else {
			SystemHelper.setThemeColor("#00b8bb");
			PreferencesUtils.putString(ThemeSettingActivity.this, "themeColor", "#00b8bb");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Plain finish with no result, so the caller treats it as cancelled and keeps its colors.
	 */
	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// The home item leaves the same way as the header back button.
			goback();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
