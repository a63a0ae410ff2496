/*
 * Changes the signed-in user's password. The old password typed by the user is encrypted and
 * compared locally with the stored one. Only then are the new password's length and confirmation
 * checked, and the request is posted to the server. A result of "0" saves the new encrypted
 * password locally and closes the screen; any other result shows the server's message.
 */
package com.melviro.orangediary.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.QueryCommonResultEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改密码界面
 */

public class ChangePwdActivity extends BaseActivity {

    /**
     * Old password, new password and its confirmation, read trimmed each time the button is
     * pressed.
     */
    private EditText oldPwdText;
    private EditText newPwdText;
    private EditText newPwdText2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chagne_pwd);

        TextView title = (TextView) findViewById(R.id.header_title_text);
        title.setText(R.string.change_pwd_title);

        ImageView bg_image = (ImageView) findViewById(R.id.header_bg_image);
        bg_image.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        Button back_button = (Button) findViewById(R.id.header_goback_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });

        Button confirm_button = (Button) findViewById(R.id.header_confirm_button);
        confirm_button.setVisibility(View.GONE);

         oldPwdText = (EditText) findViewById(R.id.change_old_password);
         newPwdText = (EditText) findViewById(R.id.change_new_password);
         newPwdText2 = (EditText) findViewById(R.id.change_new_password2);
        Button changePwdButton = (Button) findViewById(R.id.change_password_button);
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validatePwd();
            }
        });
    }

    private void validatePwd() {
        // The stored password is kept in encrypted form, so the typed old password is encrypted
        // before comparing and is never compared as plain text.
        String userPwd = SystemHelper.getPassword(ChangePwdActivity.this);
        String oldPwd = oldPwdText.getText().toString().trim();
        String encOldPwd = SystemHelper.getEncrpytPwd(oldPwdText.getText().toString().trim());
        String newPwd = newPwdText.getText().toString().trim();
        String newPwd2 = newPwdText2.getText().toString().trim();
        // The checks run in order and stop at the first failure, so only one toast is shown per
        // press.
        if (oldPwd.length() <= 0) {
            Toast.makeText(ChangePwdActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
        } else if (!encOldPwd.equals(userPwd)) {
            Toast.makeText(ChangePwdActivity.this, "旧密码输入不正确", Toast.LENGTH_SHORT).show();
        } else if (newPwd.length() <= 0) {
            Toast.makeText(ChangePwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (newPwd.length() <= 5) {
            Toast.makeText(ChangePwdActivity.this, "新密码不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (!newPwd.equals(newPwd2)) {
            Toast.makeText(ChangePwdActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            String encNewPwd = SystemHelper.getEncrpytPwd(newPwd);
            // The stored encrypted old password and the encrypted new one are passed on; plain
            // text never leaves this method.
            changePwd(userPwd, encNewPwd);
        }
    }

    private void changePwd(String oldPwd, String newPwd) {
        final ProgressDialog proDialog = ProgressDialog.show(ChangePwdActivity.this, "", "密码重置中...");
        String account = SystemHelper.getEmail(ChangePwdActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("email", account);
        // The same stored value fills both "password" and "oldPassword".
        params.put("password", oldPwd);
        params.put("udid", SystemHelper.getDeviceId());
        params.put("appVersion", "1.5");
        params.put("appName", "XF");
        params.put("sysType", "Android");
        params.put("oldPassword",oldPwd);
        params.put("newPassword",newPwd);
        OkHttpUtils.post().url(ConstentServerInfo.SERVER_URL + "u/user/changePassword")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        proDialog.dismiss();
                        Toast.makeText(ChangePwdActivity.this, "网络异常，密码重置失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        QueryCommonResultEntity changePwdResult = JsonUtil.json2Object(response, QueryCommonResultEntity.class);
                        // Result "0" is success; a null result fails the literal's equals and goes
                        // to the message branch.
                        if ("0".equals(changePwdResult.getResult())) {
                            proDialog.dismiss();
                            Toast.makeText(ChangePwdActivity.this, "密码重置成功", Toast.LENGTH_LONG).show();
                             // The new password is encrypted again from the field and stored, so
                             // the next validatePwd compares old passwords against it.
                             SystemHelper.setPassword(SystemHelper.getEncrpytPwd(newPwdText.getText().toString().trim()) ,ChangePwdActivity.this);
                            closeView();
                        } else {
                            proDialog.dismiss();
                            Toast.makeText(ChangePwdActivity.this, changePwdResult.getMessage(), Toast.LENGTH_SHORT).show();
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
}
