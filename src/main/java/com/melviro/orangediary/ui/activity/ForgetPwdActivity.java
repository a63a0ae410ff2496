/*
 * First step of password recovery: the user types either an email or a mobile number, and the text
 * picks the path. An email is posted to the server, and the screen finishes at once with
 * RESULT_OK. A mobile number is first checked for registration. Then ForgetPhonePwdActivity starts
 * with request code 1001, and its RESULT_OK is passed back. Both paths return the trimmed account
 * text under the extra "phoneNumber".
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class ForgetPwdActivity extends BaseActivity {
	//input text which is phone number or email for find password
	private EditText emailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd);
		TextView title = (TextView) findViewById(R.id.header_title_text);
		title.setText(R.string.forget_pwd_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
		Button cancelBtn = (Button) findViewById(R.id.header_goback_button);
		cancelBtn.setOnClickListener(view -> goback());
		Button finishBtn = (Button) findViewById(R.id.header_confirm_button);
		finishBtn.setVisibility(View.GONE);
		emailText = (EditText)findViewById(R.id.forget_pwd_email_text);
		//reset password click listener
	  Button resetPwd = (Button)findViewById(R.id.reset_pwd_button);
		resetPwd.setOnClickListener(view -> validatePwd());
	}
	//确定按钮点击事件，用于进行重置密码
	private void validatePwd() {
		//email input must not null
		if (emailText.getText().length() > 0) {
		  String phonenumOremail = emailText.getText().toString().trim();
		  //exactly email or phoneNUm
			if (this.isEmail(phonenumOremail)) {
				resetEmailPwd();
			}else if(this.isMobileNO(phonenumOremail)){
				checkPhoneNumIsRegist();
			}else{
				// 提示账号格式不正确
				Toast.makeText(ForgetPwdActivity.this, "青橙账号格式不正确", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(ForgetPwdActivity.this, "请输入青橙账号", Toast.LENGTH_LONG).show();
		}
	}
	//验证邮箱正则，判断号码是否正确
	public boolean isEmail(String email) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(]?)$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	//验证手机号码正则，判断是否正确
	private boolean isMobileNO(String mobiles) {
		// matches() needs the whole string: exactly 11 digits, a 1 then a digit from 3 to 9.
		// "13812345678" passes, while "12812345678" and the 10-digit "1381234567" fail.
		if (TextUtils.isEmpty(mobiles)) return false;
		else
			return mobiles.matches("[1][3456789]\\d{9}");
	}
	//调用okhttp组件，用于重置密码
	private void resetEmailPwd() {
		final ProgressDialog proDialog = ProgressDialog.show(ForgetPwdActivity.this, "", "密码重置中...");

		// Posts the trimmed email and system type. On "0" the screen finishes with RESULT_OK and
		// the trimmed input, which ForgetPasscodeActivity checks under request 101.
		String url = ConstentServerInfo.SERVER_URL + "loginLL";
		Map<String, String> params = new HashMap<>();
		params.put("email", emailText.getText().toString().trim());
		params.put("sysType","Android");
		OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				proDialog.dismiss();
				Toast.makeText(ForgetPwdActivity.this, "网络异常，密码重置失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response, int id) {
				QueryCommonResultEntity entity = JsonUtil.json2Object(response,QueryCommonResultEntity.class);
				if("0".equals(entity.getResult())){
					proDialog.dismiss();
					Toast.makeText(ForgetPwdActivity.this, "密码重置成功！新密码已经发送到您的注册邮箱，请注意查收！",Toast.LENGTH_LONG).show();
					ForgetPwdActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("phoneNumber", emailText.getText().toString().trim()));
					ForgetPwdActivity.this.closeView();
				}else {
					proDialog.dismiss();
					Toast.makeText(ForgetPwdActivity.this,entity.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//点击按钮后，进行判断手机号码是否已注册，已注册手机号码进行短信验证码验证跳转到发送短信界面，未注册提示
	private void checkPhoneNumIsRegist() {
		// A "0" result means the number can go on to the SMS step; any other result shows the
		// server message. The dialog is dismissed on every branch.
		final ProgressDialog proDialog = ProgressDialog.show(ForgetPwdActivity.this, "", "验证中...");

		String url = ConstentServerInfo.SERVER_URL + "checkPhoneNum";
		Map<String,String> params = new HashMap<>();
		params.put("phoneNum",emailText.getText().toString().trim());
		OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int i) {
				proDialog.dismiss();
				Toast.makeText(ForgetPwdActivity.this, "网络异常，请稍后再试!",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String s, int i) {
				QueryCommonResultEntity entity = JsonUtil.json2Object(s,QueryCommonResultEntity.class);
				if("0".equals(entity.getResult())){
					proDialog.dismiss();
					Intent intent = new Intent(ForgetPwdActivity.this, ForgetPhonePwdActivity.class);
					intent.putExtra("phoneNumber", emailText.getText().toString());
					startActivityForResult(intent, 1001);
				}else {
					proDialog.dismiss();
					Toast.makeText(ForgetPwdActivity.this, entity.getMessage(),Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	private void closeView() {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed phone reset finishes this screen. Backing out of ForgetPhonePwdActivity
		// leaves this screen open for another try.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
		   	Intent resultIntent = new Intent();
			resultIntent.putExtra("phoneNumber",emailText.getText().toString().trim());
			setResult(Activity.RESULT_OK,resultIntent);
			closeView();
		}
	}
	/**
	 * close current view
	 */
	private void goback() {
		this.finish();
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
