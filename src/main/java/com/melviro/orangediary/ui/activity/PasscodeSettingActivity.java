/*
 * Shows whether a launch passcode is stored and lets a switch turn it on or off. Flipping the
 * switch does not change the passcode itself: it opens PasswordActivity with passType 1 or 2. When
 * that activity returns, onActivityResult redraws the switch and its label from the stored
 * passcode through showState. A cancelled or failed change therefore snaps the switch back, and a
 * successful one shows the new state. A result of 10001 also stores the user's email under
 * passcodeAnswer.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

/**
 * 隐私密码设置：turns the launch passcode on and off through PasswordActivity.
 */
public class PasscodeSettingActivity extends BaseActivity {

    /**
     * Reflects only the stored passcode. showState swaps its listener out while the state is set
     * from code.
     */
    private Switch passcodeSwitch;
    private TextView passcodeStateText;

    /**
     * Held in one field so showState can detach and reattach the same listener instance.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener =
            (buttonView, isChecked) -> changePasscode(isChecked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.passcode_setting);
        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.passcode_setting_title);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button headerGobackButton = (Button) findViewById(R.id.header_goback_button);
        headerGobackButton.setOnClickListener(v -> goback());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        // This screen has no confirm action; the switch does all the work.
        headerConfirmButton.setVisibility(View.GONE);

        passcodeSwitch = (Switch) findViewById(R.id.passcode_switch);
        passcodeStateText = (TextView) findViewById(R.id.passcode_state_text);
        // Sets the first switch position without launching PasswordActivity.
        showState();
    }

    // passType 1 sets a new passcode (result 10001), passType 2 turns it off (result 10002)
    private void changePasscode(boolean isChecked) {
        Intent intent = new Intent(this, PasswordActivity.class);
        if (isChecked) {
            intent.putExtra("passType", 1);
            // The request codes differ, but onActivityResult checks only the result code.
            startActivityForResult(intent, 101);
        } else {
            intent.putExtra("passType", 2);
            startActivityForResult(intent, 102);
        }
    }

    // Shows the stored state; the listener is detached so that setting the switch starts nothing.
    private void showState() {
        // On means SystemHelper holds a non-empty passcode.
        boolean on = SystemHelper.getPasscode().length() > 0;
        passcodeSwitch.setOnCheckedChangeListener(null);
        passcodeSwitch.setChecked(on);
        passcodeSwitch.setOnCheckedChangeListener(switchListener);
        passcodeStateText.setText(on ? R.string.passcode_state_on : R.string.passcode_state_off);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a cancel, stores nothing and only redraws.
        if (resultCode == 10001) {
            // The recovery account that PasswordActivity and ForgetPasscodeActivity read.
            PreferencesUtils.putString(this, "passcodeAnswer", SystemHelper.getEmail(this));
        }
        // A cancelled change puts the switch back.
        showState();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goback() {
        PasscodeSettingActivity.this.finish();
    }
}
