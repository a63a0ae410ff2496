/*
 * Clears a forgotten local passcode by signing in to the account again. The email comes from the
 * "passcodeAnswer" preference and is shown in the email field. The typed password is
 * length-checked, encrypted and posted to the server's login endpoint. A "0" result clears the
 * stored passcode and answer, then finishes with result code 10002. A second button opens
 * ForgetPwdActivity with request code 101, and onActivityResult shows a toast when that screen
 * returns RESULT_OK. Each network callback dismisses the progress dialog on every branch.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.QueryLoginEntity;

public class ForgetPasscodeActivity extends BaseActivity {
	private EditText pwdText;
	/**
	 * Loaded once in onCreate. login sends this value, not whatever the email field holds when the
	 * button is pressed.
	 */
	private String emailName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_passcode);
		TextView title = (TextView) findViewById(R.id.header_title_text);
		title.setText(R.string.close_passcode_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
		Button cancelBtn = (Button) findViewById(R.id.header_goback_button);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();

			}
		});
		Button finishBtn = (Button) findViewById(R.id.header_confirm_button);
		finishBtn.setVisibility(View.GONE);
		
		
		Button login = (Button)findViewById(R.id.forget_passcode_login);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loginAccount();
				
			}
		});
		
		Button forgetpwd = (Button)findViewById(R.id.forget_passcode_forget_button);
		forgetpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForgetPasscodeActivity.this, ForgetPwdActivity.class);
				startActivityForResult(intent, 101);
			}
		});
		emailName = PreferencesUtils.getString(ForgetPasscodeActivity.this,
				"passcodeAnswer", "");
		EditText emailText = (EditText)findViewById(R.id.forget_passcode_email);
		emailText.setText(emailName);
		pwdText = (EditText)findViewById(R.id.forget_passcode_password);
		

	}
	private void loginAccount() {
		 // Counts the characters in the field: 5 characters shows the toast and sends nothing,
		 // while 6 or more goes on to login.
		 if (pwdText.length() >= 6) {
		    	login();  
	        } else {
	        	Toast.makeText(ForgetPasscodeActivity.this, "密码格式不能小于6位", Toast.LENGTH_SHORT).show();
	        }		
	}
	private void login() {
		// The dialog is shown before the request starts; both callbacks, including both result
		// branches, dismiss it.
		final ProgressDialog proDialog = ProgressDialog.show(
				ForgetPasscodeActivity.this, "", "验证中...");

		// Only the encrypted form of the password goes into the request body, next to the stored
		// email, the device id, a fixed app version and the system type.
		String encrpytPwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
		String url = ConstentServerInfo.SERVER_URL + "login";
		RequestParams params = new RequestParams();
		params.addBodyParameter("email",emailName);
		params.addBodyParameter("password",encrpytPwd);
		params.addBodyParameter("udid",SystemHelper.getDeviceId());
		params.addBodyParameter("appVersion","1.0");
		params.addBodyParameter("sysType","Android");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						QueryLoginEntity entity = JsonUtil.json2Object(responseInfo.result,QueryLoginEntity.class);

						// "0" marks success. Calling equals on the literal sends a null result to
						// the failure branch instead of throwing.
						if("0".equals(entity.getResult())){
							
							// The response's common parameters are stored through SystemHelper.
							// Then the passcode is cleared in SystemHelper's static field and in
							// preferences, and the stored answer is cleared with it, so the
							// in-memory and saved copies agree.
							SystemHelper.setCommonParams(responseInfo);
							SystemHelper.passcode = "";
							PreferencesUtils.putString(ForgetPasscodeActivity.this,"passcode","");
							PreferencesUtils.putString(ForgetPasscodeActivity.this, "passcodeAnswer","");
							
							proDialog.dismiss();
							// The result code must be set before finish for the caller to receive
							// it; 10002 is the value this screen returns after the passcode is
							// cleared.
							ForgetPasscodeActivity.this.setResult(10002);
							ForgetPasscodeActivity.this.closeView();
						}else {
							proDialog.dismiss();
							// The server's own message is shown and the screen stays open for
							// another try.
							Toast.makeText(ForgetPasscodeActivity.this,entity.getMessage(), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String message) {
						proDialog.dismiss();
						Toast.makeText(ForgetPasscodeActivity.this, "网络异常，验证失败，请稍后再试!",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 101 with RESULT_OK shows the toast. ForgetPwdActivity returns RESULT_OK
		// from both its email path and its phone path, while backing out returns silently.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			Toast.makeText(ForgetPasscodeActivity.this, "密码重置成功！新密码已经发送到您的注册邮箱，请注意查收！",Toast.LENGTH_LONG).show();
		}
	}
	
	private void closeView(){
		this.finish();
	}
	/**
	 * close current view
	 */
	private void goback() {
		this.finish();
	}

	/**
	 * 菜单、返回键响应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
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
