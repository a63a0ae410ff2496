/*
 * Drives sign-up by phone number. The user enters a mainland phone number, a password and a
 * four-digit SMS code, and accepts the terms. The account is created on the server only after the
 * SMS SDK confirms the code. Control runs from button clicks into SMSSDK calls, comes back through
 * the handler registered in registSMS onto the UI thread, and then goes to an HTTP post. On
 * success the post saves the credentials locally and moves existing database rows to the new user
 * id. The handler must be registered before any SMS request can report back, and all handlers are
 * removed in onDestroy.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;
import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.QueryCommonResultEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

    private TextView warningTextView;

    private EditText phoneText;
    private EditText pwdText;
    private EditText verifyText;

    /**
     * Mirrors the terms checkbox, and registration is refused while it is false. It starts false
     * because the box's initial state is never read.
     */
    private boolean warningCheck;
    private Button getVerifyCodeBtn;
    /**
     * Seconds shown on the resend button. It is decremented once per tick and reset to 60 in
     * onFinish, so the next countdown starts from the top again.
     */
    private int currentSecond = 60; //当前剩余秒数

    private static final int REQUEST_INTERNET_PERMISSION_CODE = 900;
    private static final String TAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_account);

        //设置标题栏
        TextView headerText = (TextView) findViewById(R.id.header_title_text);
        headerText.setText(R.string.register_account_title);

        //标题栏颜色
        ImageView headerBg = (ImageView) findViewById(R.id.header_bg_image);
        int color = Color.parseColor(SystemHelper.getThemeColor());
        headerBg.setBackgroundColor(color);

        // 填充返回键按钮
        Button headerGoBackButton = (Button) findViewById(R.id.header_goback_button);
        headerGoBackButton.setOnClickListener(view -> goback());
        //隐藏确定按钮
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setVisibility(View.GONE);

        // 点击布局，取消warning message.
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.regist_view);
        // Tapping anywhere on the background hides the terms warning that registAccountBtnClick
        // shows.
        parentLayout.setOnClickListener(view -> warningTextView.setVisibility(View.INVISIBLE));

        // 接受协议的警告信息
        warningTextView = (TextView) findViewById(R.id.reist_account_warning);
        warningTextView.setVisibility(View.INVISIBLE);

        CheckBox checkbox = (CheckBox) findViewById(R.id.regist_account_checkbox);
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> warningCheck = isChecked);

        Button registButton = (Button) findViewById(R.id.regist_button);
        registButton.setOnClickListener(view -> registAccountBtnClick());

        //获取验证码按钮
        getVerifyCodeBtn = (Button) findViewById(R.id.get_verify_button);
        getVerifyCodeBtn.setOnClickListener(view -> getVerifyCodeBtnClick());
        TextView tremsText = (TextView) findViewById(R.id.reist_account_trem_text);
        tremsText.setOnClickListener(view -> showTremsView());

        TextView privacyText = (TextView) findViewById(R.id.reist_account_provicy_text);
        privacyText.setOnClickListener(view -> showPrivacyView());

        phoneText = (EditText) findViewById(R.id.phone_edit_text);
        pwdText = (EditText) findViewById(R.id.password_edit_text);
        verifyText = (EditText) findViewById(R.id.verify_edit_text);

        // The SMS SDK is told the policy was accepted, and gets its event handler, only once
        // network access is granted. Otherwise the same two steps run later in
        // onRequestPermissionsResult, after the user answers the permission prompt.
        if (checkInternetPermission()) {
            MobSDK.submitPolicyGrantResult(true, null);
            registSMS();
        } else {
            requestInternetPermissions();
        }
    }

    private void showTremsView() {
        startActivity(new Intent(this, OrangeTermsActivity.class));
    }

    private void showPrivacyView() {
       startActivity(new Intent(this, OrangePrivacy.class));
    }

    /**
     * 监听注册事件
     */
    private void registSMS() {
        // One handler serves both SDK flows, requesting a code and submitting it. Each callback is
        // posted to the UI thread before it touches views, shows toasts or starts the server
        // request.
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交验证码的结果
                    runOnUiThread(() -> {
                        // A completed submission means the code matched, so the server account is
                        // created only from here. Any other result goes to processError tagged
                        // "verify".
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            //提交验证码成功,注册完毕
                            registerAccountToServer();
                        } else {
                            //验证错误
                            processError(data, "verify");
                        }
                    });
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE
                        || event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {
                    runOnUiThread(() -> {
                        // A completed send starts the 60-second lockout on the request button. A
                        // failure is reported with the "send" tag.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            //发送成功后，禁用掉此按钮
                            cannotGetVerifyCode();
                        } else {
                            //发送错误
                            processError(data, "send");
                        }
                    });
                }
            }
        };

        // Registering is what lets the later getVerificationCode and submitVerificationCode calls
        // report back to the handler above.
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Expects data to be a Throwable whose message is a JSON object with a numeric "status", which
     * is shown in the toast picked by type. If data is not a Throwable, or its message is null or
     * not JSON, the exception is caught and only logged, and the user sees no toast.
     */
    private void processError(Object data, String type) {
        try {
            ((Throwable) data).printStackTrace();
            Throwable throwable = (Throwable) data;
            JSONObject object = new JSONObject(Objects.requireNonNull(throwable.getMessage()));
            //错误码
            int status = object.optInt("status");
            if (type.equals("send")) {
                Toast.makeText(RegistActivity.this, "发送失败，错误码：" + status, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegistActivity.this, "验证码错误，错误码：" + status, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            //如果没有错误状态码则把异常打印出来
            Log.w(TAG, "", e);
        }
    }

    private void cannotGetVerifyCode() {
        getVerifyCodeBtn.setEnabled(false);
        // Sixty-second timer with a one-second tick. The button stays disabled until onFinish
        // re-enables it.
        CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long l) {

                // The label shows currentSecond before it is decremented, so the first tick reads
                // "(60s)" and each later tick shows one second less until onFinish restores the
                // plain label.
                getVerifyCodeBtn.setText(getString(R.string.smssdk_get_code) + " (" + currentSecond + "s)");
                currentSecond--;
            }

            @Override
            public void onFinish() {
                currentSecond = 60;
                getVerifyCodeBtn.setText(R.string.smssdk_get_code);
                getVerifyCodeBtn.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void getVerifyCodeBtnClick() {
        // The number is checked before a code is requested. The SDK's answer arrives later,
        // asynchronously, in the handler from registSMS.
        if (isMobileNO(phoneText.getText().toString().trim())) {
            //请求验证码，国家代码为“86”
            SMSSDK.getVerificationCode("86", phoneText.getText().toString().trim());
        } else {
            Toast.makeText(RegistActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: terms accepted, phone format,
     * password length, code length. Passing them only submits the code; the account itself is
     * created later from the handler callback.
     */
    private void registAccountBtnClick() {
        if (!warningCheck) {
            warningTextView.setVisibility(View.VISIBLE);
            return;
        }

        //先检查手机号
        if (!isMobileNO(phoneText.getText().toString().trim())) {
            Toast.makeText(RegistActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        //再检查密码
        if (pwdText.length() <= 5) {
            Toast.makeText(RegistActivity.this, "密码不能小于6位数字或字母", Toast.LENGTH_SHORT).show();
            return;
        }
        //再检查验证码
        if (verifyText.length() != 4) {
            Toast.makeText(RegistActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        //提交验证码，其中的code表示验证码，如“1357”
        SMSSDK.submitVerificationCode("86", phoneText.getText().toString().trim(), verifyText.getText().toString());
    }

    /**
     * 验证手机格式：第一位为1，第二位为3-9，共11位数字
     */
    private boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles))
            return false;
        // matches() must cover the whole string. For example, "13800000000" passes, while
        // "12800000000" fails on its second digit and a twelve-digit string fails on length.
        String telRegex = "[1][3456789]\\d{9}";
        return mobiles.matches(telRegex);
    }

    /**
     * Runs only after the SMS code has been verified. The phone number is sent under the "email"
     * key, and the password in the form produced by SystemHelper.getEncrpytPwd. The progress
     * dialog is dismissed on every path through the callback.
     */
    private void registerAccountToServer() {
        //注册接口
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "注册中...");
        String encryptString = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
        Map<String, String> params = new HashMap<>(8);
        params.put("email", phoneText.getText().toString().trim());
        params.put("password", encryptString);
        params.put("udid", SystemHelper.getDeviceId());
        params.put("vipInfo", "0");
        params.put("appName", "XF");
        params.put("appVersion", "1.0");
        params.put("sysType", "Android");
        params.put("nation", "CN");
        String url = ConstentServerInfo.SERVER_URL + "addUserCommon";
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                proDialog.dismiss();
                Toast.makeText(RegistActivity.this, "网络异常，注册失败，请稍后再试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                QueryCommonResultEntity object = JsonUtil.json2Object(response, QueryCommonResultEntity.class);
                String result = object.getResult();
                // A result of "0" counts as success. The phone number, the processed password and
                // the server's eventId (used as the user id) are stored. Existing local rows are
                // then moved to that id before the database is closed.
                if ("0".equals(result)) {
                    String encrpytPassword = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
                    SystemHelper.setEmail(RegistActivity.this, phoneText.getText().toString().trim());
                    SystemHelper.setPassword(encrpytPassword, RegistActivity.this);
                    SystemHelper.setUserId(RegistActivity.this, object.getEventId());
                    //并且更新数据库
                    DBManager manager = new DBManager(RegistActivity.this);
                    // 更改user_id
                    manager.updateUserIdForLogin(object.getEventId());
                    //并且更新日程表
                    manager.updateSceneByUserId(object.getEventId());
                    manager.closeDB();

                    proDialog.dismiss();
                    Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();

                    // RESULT_OK tells the calling activity that registration finished, and then
                    // this screen closes.
                    setResult(RESULT_OK);
                    closeView();

                } else {
                    proDialog.dismiss();
                    Toast.makeText(RegistActivity.this, object.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void closeView() {
        finish();
    }

    private void goback() {
        finish();
    }

    private boolean checkInternetPermission() {
        // The check runs against the context from AppInit rather than against this activity.
        return ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestInternetPermissions() {
        requestPermissions(new String[]{Manifest.permission.INTERNET}, REQUEST_INTERNET_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's own request code is handled, and an empty grantResults array counts
        // as denied.
        if (requestCode == REQUEST_INTERNET_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MobSDK.submitPolicyGrantResult(true, null);
                registSMS();
            } else {
                Toast.makeText(this, "您尚未授予访问网络的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*新增按钮监听*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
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

    @Override
    protected void onDestroy() {

        //如果已经注册，取消
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }
}
