/*
 * Shows a four-digit keypad and runs in one of three modes chosen by the "passType" intent extra:
 * 0 checks the entered code against the stored passcode, 1 takes a new code twice and saves it,
 * and 2 checks the stored code and then clears it. Each keypad tap edits pwdStr. checkPwd then
 * redraws the four indicator images and, at four digits, hands the code to success, which either
 * finishes with a result code or resets and shakes the indicators. The stored passcode lives both
 * in SystemHelper.passcode and in preferences under "passcode", and success and onActivityResult
 * update both together.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.PasswordGridViewAdapter;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;

/**
 * @description 启动密码
 */
public class PasswordActivity extends BaseActivity {
    private TextView passwordText;
    private ImageView passcodeImage1;
    private ImageView passcodeImage2;
    private ImageView passcodeImage3;
    private ImageView passcodeImage4;
    private PasswordGridViewAdapter passwordAdapter;
    private GridView gridView;
    private Animation mShakeAnimation;
    /**
     * Mode from the "passType" extra, 0 when absent: 0 verifies, 1 sets a new code and 2 turns
     * protection off; any other value gets no prompt, and success does nothing with the code.
     */
    private int passType = 0;
    /**
     * Digits typed so far, never more than four because the keypad handler stops appending at
     * four.
     */
    private String pwdStr = "";
    /**
     * In mode 1, holds the first full entry until the matching second one arrives; empty means the
     * first entry is still being typed.
     */
    private String comfirPwdStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password);
        ImageView passcodeBg = findViewById(R.id.passcode_bg);
        Button forgetPwd = findViewById(R.id.forget_pwd_button);
        passwordText = findViewById(R.id.password_warning_text);
        // Color.parseColor throws IllegalArgumentException if the theme colour string cannot be
        // parsed.
        passcodeBg.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Intent intent = getIntent();
        passType = intent.getIntExtra("passType", 0);
        // Only verification mode offers recovery; in the other modes the forgot button is hidden.
        if (passType == 0) {
            forgetPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPasscode();
                }
            });
        } else {
            forgetPwd.setVisibility(View.GONE);
        }
        passcodeImage1 = findViewById(R.id.passcode_image1);
        passcodeImage2 = findViewById(R.id.passcode_image2);
        passcodeImage3 = findViewById(R.id.passcode_image3);
        passcodeImage4 = findViewById(R.id.passcode_image4);
        if (passType == 0) {
            passwordText.setText("请输入密码");
        } else if (passType == 1) {
            passwordText.setText("请输入密码");
        } else if (passType == 2) {
            passwordText.setText("请输入密码已关闭密码保护");
        }
        init();
    }

    private void init() {
        // Loaded once and shared by all four indicators in shakeView.
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        gridView = findViewById(R.id.passcode_gridview);
        passwordAdapter = new PasswordGridViewAdapter(this);
        gridView.setAdapter(passwordAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 to 8 append digits 1 to 9, 9 clears, 10 appends 0 and 11 deletes the
                // last digit; for example, tapping positions 0, 4 and 10 gives "150".
                int num = position + 1;
                if (position == 9) {
                    pwdStr = "";
                } else if (position == 11) {
                    int length = pwdStr.length();
                    if (length > 0) {
                        pwdStr = pwdStr.substring(0, length - 1);
                    }
                } else if (position == 10) {
                    // String concatenation, so "12" becomes "120" rather than a sum.
                    if (pwdStr.length() < 4) pwdStr = pwdStr + 0;
                } else {
                    if (pwdStr.length() < 4) pwdStr = pwdStr + num;
                }
                // Runs after every tap, including clear and delete, so the indicators follow the
                // current length.
                checkPwd(pwdStr);
            }
        });
    }

    /**
     * Lights the first n of the four indicators for n typed digits, and calls success only at
     * exactly four digits.
     */
    private void checkPwd(String pwdStr) {
        if (pwdStr.length() == 0) {
            passcodeImage1.setBackgroundResource(R.mipmap.small_passcode_normal);
            passcodeImage2.setBackgroundResource(R.mipmap.small_passcode_normal);
            passcodeImage3.setBackgroundResource(R.mipmap.small_passcode_normal);
            passcodeImage4.setBackgroundResource(R.mipmap.small_passcode_normal);
        } else if (pwdStr.length() == 1) {
            passcodeImage1.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage2.setBackgroundResource(R.mipmap.small_passcode_normal);
            passcodeImage3.setBackgroundResource(R.mipmap.small_passcode_normal);
            passcodeImage4.setBackgroundResource(R.mipmap.small_passcode_normal);
        } else if (pwdStr.length() == 2) {
            passcodeImage1.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage2.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage3.setBackgroundResource(R.mipmap.small_passcode_normal);
            passcodeImage4.setBackgroundResource(R.mipmap.small_passcode_normal);
        } else if (pwdStr.length() == 3) {
            passcodeImage1.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage2.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage3.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage4.setBackgroundResource(R.mipmap.small_passcode_normal);
        } else if (pwdStr.length() == 4) {
            passcodeImage1.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage2.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage3.setBackgroundResource(R.mipmap.small_passcode_select);
            passcodeImage4.setBackgroundResource(R.mipmap.small_passcode_select);
            success(pwdStr);
        }
    }

    /**
     * Acts on a complete four-digit code according to passType.
     */
    private void success(String pwdStr) {
        if (passType == 0) {
            String passcode = SystemHelper.getPasscode();
            // An empty stored passcode lets any four digits through.
            if (pwdStr.equals(passcode) || "".equals(passcode)) {
                setResult(RESULT_OK);
                closeView();
            } else {
                this.pwdStr = "";
                shakeView();
            }
        } else if (passType == 1) {
            // The first full entry is parked in comfirPwdStr and the prompt asks again. The second
            // is compared with it: for example, 1234 then 1243 clears both, so the user starts
            // again from a first entry.
            if (comfirPwdStr.length() > 0) {
                if (this.pwdStr.equals(comfirPwdStr)) {
                    SystemHelper.passcode = this.pwdStr;
                    PreferencesUtils.putString(this, "passcode", this.pwdStr);
                    // Result codes 10001 and 10002 tell the caller that a code was set or removed;
                    // mode 0 returns RESULT_OK.
                    setResult(10001);
                    closeView();
                } else {
                    comfirPwdStr = "";
                    this.pwdStr = "";
                    shakeView();
                    passwordText.setText("两次输入密码不一致，请重新输入密码");
                }
            } else {
                comfirPwdStr = this.pwdStr;
                this.pwdStr = "";
                passwordText.setText("请再次输入密码");
            }
        } else if (passType == 2) {
            // Unlike mode 0, an empty stored passcode matches no four-digit entry here.
            if (pwdStr.equals(SystemHelper.getPasscode())) {
                SystemHelper.passcode = "";
                PreferencesUtils.putString(this, "passcode", "");
                // Clearing the recovery answer as well makes forgetPasscode refuse later with a
                // toast.
                PreferencesUtils.putString(this, "passcodeAnswer", "");
                setResult(10002);
                closeView();
            } else {
                this.pwdStr = "";
                shakeView();
            }
        }
    }

    /**
     * Empties all four indicators, plays the shared shake animation on each and clears the typed
     * digits.
     */
    private void shakeView() {
        passcodeImage1.setBackgroundResource(R.mipmap.small_passcode_normal);
        passcodeImage2.setBackgroundResource(R.mipmap.small_passcode_normal);
        passcodeImage3.setBackgroundResource(R.mipmap.small_passcode_normal);
        passcodeImage4.setBackgroundResource(R.mipmap.small_passcode_normal);
        passcodeImage1.startAnimation(mShakeAnimation);
        passcodeImage2.startAnimation(mShakeAnimation);
        passcodeImage3.startAnimation(mShakeAnimation);
        passcodeImage4.startAnimation(mShakeAnimation);
        pwdStr = "";
    }

    /**
     * Recovery works only when an answer is stored under "passcodeAnswer"; otherwise a toast says
     * the code cannot be recovered. Request code 101 is the one onActivityResult matches.
     */
    private void forgetPasscode() {
        String passcodeAnswer = PreferencesUtils.getString(this, "passcodeAnswer");
        if (passcodeAnswer == null || passcodeAnswer.length() <= 0) {
            Toast.makeText(this, "您没有设置账号，无法找回启动密码", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(new Intent(this, ForgetPasscodeActivity.class), 101);
        }
    }

    private void closeView() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 10002 from recovery counts: the stored code is cleared and the caller gets
        // RESULT_OK, as after a correct entry. Any other result leaves the keypad showing.
        if (requestCode == 101 && resultCode == 10002) {
            Toast.makeText(this, "启动密码关闭成功，请立即前往设置页面，设置新启动密码", Toast.LENGTH_LONG).show();
            SystemHelper.passcode = "";
            PreferencesUtils.putString(this, "passcode", "");
            setResult(RESULT_OK);
            closeView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In modes 1 and 2, a first back press finishes the screen with no result set, and every
        // key is consumed. In mode 0 the method returns false without handling the key.
        if (passType != 0) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }
}
