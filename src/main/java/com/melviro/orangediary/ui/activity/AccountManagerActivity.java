/*
 * Shows who is signed in and when cloud storage ends, and launches the account sub-screens. Only
 * the phone and upgrade screens are started for a result. Their outcomes, and logging out, become
 * this screen's own result codes and end it at once, so the caller learns what changed in one
 * step. Going back sets no result.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

/**
 * 账号管理: account and cloud end date; change password, change phone, upgrade, log out.
 * Results for SettingActivity: 101 logged out, 102 account changed, 103 cloud service changed.
 */
public class AccountManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_manager);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.account_manager_title);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(v -> goback());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setVisibility(View.GONE);

        TextView accountText = (TextView) findViewById(R.id.account_name_text);
        accountText.setText(SystemHelper.getEmail(this));
        TextView cloudText = (TextView) findViewById(R.id.account_cloud_text);
        String cloudEndDate = SystemHelper.getCloudEndDate(this);
        // Only an eight-character "yyyyMMdd" value is shown as a date, so "20170101" appears as
        // "2017-01-01". Null, empty or any other length counts as no cloud service.
        if (cloudEndDate != null && cloudEndDate.length() == 8) {
            cloudText.setText("云服务到期日：" + DateFormatHelper.getYMDByString(cloudEndDate));
        } else {
            cloudText.setText("未开通云服务");
        }

        findViewById(R.id.account_change_pwd_button).setOnClickListener(v ->
                startActivity(new Intent(this, ChangePwdActivity.class)));
        findViewById(R.id.account_change_phone_button).setOnClickListener(v ->
                startActivityForResult(new Intent(this, ChangePhoneActivity.class), 101));
        findViewById(R.id.account_upgrade_button).setOnClickListener(v ->
                startActivityForResult(new Intent(this, UpgradeCloudActivity.class), 102));
        findViewById(R.id.account_logout_button).setOnClickListener(v -> logout());
    }

    // Clears the account in memory and in the stored preferences
    private void logout() {
        // The in-memory account is cleared first, then each stored key is reset. userId goes to
        // "0" and vipInfo to "N" rather than to empty.
        SystemHelper.logout();
        PreferencesUtils.putString(this, "email", "");
        PreferencesUtils.putString(this, "password", "");
        PreferencesUtils.putString(this, "userId", "0");
        PreferencesUtils.putString(this, "cloudEndDate", "");
        PreferencesUtils.putString(this, "vipInfo", "N");
        setResult(101);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the phone screen and 102 the upgrade screen. The upgrade screen signals a
        // change with the custom code 90010, not RESULT_OK. Any other outcome keeps this screen
        // open.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(102);
            finish();
        } else if (requestCode == 102 && resultCode == 90010) {
            setResult(103);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goback() {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }
}
