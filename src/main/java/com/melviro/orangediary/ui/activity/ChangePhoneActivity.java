/*
 * Lets the signed-in user change, or first bind, the phone number stored as their account, gated
 * by an SMS verification code. Tapping the code button has SMSSDK send a code to the new number,
 * and a successful send starts a 60-second lockout on that button. Tapping the change button
 * submits the typed code. Only a verified code leads to the POST to the server, which on success
 * saves the new number locally, returns RESULT_OK and closes the screen. The SMS event handler
 * registered in onCreate drives both outcomes and is removed in onDestroy.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.QueryCommonResultEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 修改绑定手机号界面
 */

public class ChangePhoneActivity extends BaseActivity {

    /**
     * Tag used only for the warning logged when an SMS error payload cannot be parsed.
     */
    private static final String TAG = "";
    private EditText changePhoneText;
    private EditText verifyCodeText;
    /**
     * Read once in onCreate from the stored account. It picks the change or bind wording, blocks
     * requesting a code for the same number, and is sent as both "email" and "oldPhoneNum".
     */
    private String currentAccount;//当前手机号
    private Button getVerifyCodeBtn;

    /**
     * Seconds shown on the code button during the lockout; the timer decrements it and onFinish
     * puts it back to 60 so the next lockout starts fresh.
     */
    private int currentSecond = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chagne_phone);

        TextView title = (TextView) findViewById(R.id.header_title_text);
        title.setText(R.string.change_phone_title);

        ImageView bg_image = (ImageView) findViewById(R.id.header_bg_image);
        bg_image.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        Button back_button = (Button) findViewById(R.id.header_goback_button);
        back_button.setOnClickListener(v -> goback());

        Button confirm_button = (Button) findViewById(R.id.header_confirm_button);
        confirm_button.setVisibility(View.GONE);

        getVerifyCodeBtn = (Button) findViewById(R.id.get_verify_button);
        changePhoneText = (EditText) findViewById(R.id.change_phone_text);
        verifyCodeText = (EditText) findViewById(R.id.verify_edit_text);
        TextView changePhoneContext = (TextView) findViewById(R.id.change_phone_context);
        Button changePhoneButton = (Button) findViewById(R.id.change_phone_button);
        currentAccount = SystemHelper.getEmail(this);

        getVerifyCodeBtn.setOnClickListener(v -> {
            getVerifyCodeBtnClick();
        });

        changePhoneButton.setOnClickListener(v -> changePhoneBtnClick());

        // A stored account that already matches the phone pattern gets the "change" texts;
        // anything else, including an empty account or a non-phone value, gets the "bind" texts.
        if (isMobileNO(currentAccount)) {
            changePhoneButton.setText(R.string.change_phone_btn);
            changePhoneContext.setText(R.string.change_phone_context);
        } else {
            changePhoneButton.setText(R.string.bind_phone_btn);
            changePhoneContext.setText(R.string.bind_phone_context);
        }
        // Registered before any SMSSDK request can be made, so send and verify results from button
        // taps always reach this screen's handler.
        registSMS();
    }

    /**
     * 判断该字符串是否为手机号，即11位数字
     */
    private boolean isMobileNO(String mobileNumber){
        if (TextUtils.isEmpty(mobileNumber)) {
            return false;
        } else {
            // matches() needs the whole string to fit, so exactly 11 digits starting with 1 and a
            // second digit 2-9: "13912345678" passes, while "10912345678" and "1391234567" (10
            // digits) fail.
            return mobileNumber.matches("[1][23456789]\\d{9}");
        }
    }

    /**
     * Routes SMSSDK results: a verify result either continues to the server change or shows an
     * error, and a send result (text or voice) either starts the lockout or shows an error.
     */
    private void registSMS() {
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 判断验证码是否正确
                    // runOnUiThread makes the toasts, button changes and progress dialog run on
                    // the main thread whichever thread afterEvent is called on.
                    runOnUiThread(() -> {//UI界面的更新等相关操作
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            changePhoneToServer();
                        } else {
                            processError(data, "verify");
                        }
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE || event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {// 通知验证码发送成功或失败
                     runOnUiThread(() -> {//UI界面的更新等相关操作
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // The lockout starts only after a confirmed send, so a failed send
                            // leaves the button enabled for another try.
                            cannotGetVerifyCode();
                        } else {
                            processError(data, "send");
                        }
                    });
                }
            }
        });
    }

    /**
     * flag selects the message: "send" gives the sending-failed toast and any other value gives
     * the wrong-code toast, both showing the "status" field read from the error message as JSON.
     */
    private void processError(Object data, String flag) {
        try {
            ((Throwable) data).printStackTrace();
            Throwable throwable = (Throwable) data;
            // requireNonNull turns a missing message into an exception, which the catch below
            // handles like unparsable JSON.
            JSONObject object = new JSONObject(Objects.requireNonNull(throwable.getMessage()));
            int status = object.optInt("status");
            if (flag.equals("send")) {
                Toast.makeText(this, "发送失败，错误码：" + status, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "验证码错误！错误码：" + status, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            // Any failure here, such as data not being a Throwable or a message that is not JSON,
            // is only logged, and the user sees no toast.
            Log.w(TAG, "", e);
        }
    }

    private void cannotGetVerifyCode() {
        getVerifyCodeBtn.setEnabled(false);
        // 60 000 ms at 1 000 ms steps: the first tick shows "(60s)", and each later tick shows one
        // second less until onFinish restores the plain label and re-enables the button.
        new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVerifyCodeBtn.setText(getString(R.string.smssdk_get_code) + " (" + currentSecond + "s)");
                currentSecond--;
            }

            @Override
            public void onFinish() {
                currentSecond = 60;
                getVerifyCodeBtn.setText(R.string.smssdk_get_code);
                getVerifyCodeBtn.setEnabled(true);
            }
        }.start();
    }

    private void getVerifyCodeBtnClick() {
        String phone = changePhoneText.getText().toString().trim();
        // The same-number check comes before the format check, so typing the current account
        // always gives the "same number" toast.
        if (phone.equals(currentAccount)) {
            Toast.makeText(this, "输入的新号码与登录手机号码相同", Toast.LENGTH_SHORT).show();
        } else {
            if (isMobileNO(phone)) {
                // The "86" argument is fixed, so every number goes to SMSSDK with that same
                // prefix.
                SMSSDK.getVerificationCode("86", phone);
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void changePhoneBtnClick() {
        if (isMobileNO(changePhoneText.getText().toString().trim())){
            // Only a 4-character code is sent for verification; the result comes back through the
            // handler's submit event, not from this call.
            if (verifyCodeText.length() == 4) {
                SMSSDK.submitVerificationCode("86", changePhoneText.getText().toString().trim(),
                        verifyCodeText.getText().toString().trim());
            } else {
                Toast.makeText(ChangePhoneActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ChangePhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    private void changePhoneToServer() {
        // The dialog is captured by both callbacks and dismissed in each path, success, server
        // error or network error.
        final ProgressDialog proDialog = ProgressDialog.show(ChangePhoneActivity.this, "", "修改中...");
        String password = SystemHelper.getPassword(ChangePhoneActivity.this);
        Map<String, String> params = new HashMap<>();
        // The old account goes into both "email" and "oldPhoneNum", and the stored password is
        // sent as kept by SystemHelper.
        params.put("email", currentAccount);//原来绑定的手机号
        params.put("password", password);
        params.put("udid", SystemHelper.getDeviceId());
        params.put("appVersion", "1.5");
        params.put("appName", "XF");
        params.put("sysType", "Android");
        // The new number is read from the field again at send time, so it is whatever the field
        // holds when verification completes.
        params.put("newPhoneNum", changePhoneText.getText().toString().trim());
        params.put("oldPhoneNum", currentAccount);//原来绑定的手机号
        OkHttpUtils.post().url(ConstentServerInfo.SERVER_URL + "u/user/changePhoneNum")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        proDialog.dismiss();
                        Toast.makeText(ChangePhoneActivity.this, "网络异常，修改手机号码失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        QueryCommonResultEntity changePhoneResult = JsonUtil.json2Object(response, QueryCommonResultEntity.class);
                        // Result "0" means success; calling equals on the literal also treats a
                        // null result as failure instead of throwing.
                        if ("0".equals(changePhoneResult.getResult())) {
                            proDialog.dismiss();
                            Toast.makeText(ChangePhoneActivity.this, "手机号码修改成功", Toast.LENGTH_LONG).show();
                            // Saving the new number as the account means later getEmail calls,
                            // including the next opening of this screen, see it as the current
                            // account.
                            SystemHelper.setEmail(ChangePhoneActivity.this,changePhoneText.getText().toString().trim());
                            // Signals the caller that the account changed before the screen
                            // closes.
                            setResult(Activity.RESULT_OK);
                            closeView();
                        } else {
                            proDialog.dismiss();
                            Toast.makeText(ChangePhoneActivity.this, changePhoneResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void closeView(){
        finish();
    }

    private void goback() {
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item closes the screen like the back button; all other items go to
        // the base class.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return  super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // the SMS handler would otherwise act on later codes of other screens
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }
}
