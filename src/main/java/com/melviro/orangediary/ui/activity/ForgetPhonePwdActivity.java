/*
 * Second step of a phone password reset: the number arrives in the launching intent and is shown
 * read-only. The SMS SDK sends and checks a verification code. The encrypted new password is
 * posted to the server only after the SDK confirms the code. onCreate registers one SMSSDK event
 * handler that routes send results to the button cooldown and verify results to the server call,
 * and onDestroy unregisters it. A successful reset finishes with RESULT_OK, which
 * ForgetPwdActivity passes on to its own caller.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;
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

public class ForgetPhonePwdActivity extends BaseActivity  {
	private EditText pwdText;
	private EditText confirmPwdText;
	private EditText verifyText;
	private Button getVerifyCodeBtn;
	/**
	 * Seconds shown on the get-code button during the cooldown. Each tick counts it down, and
	 * onFinish puts it back to 60, so the next cooldown starts from 60 again.
	 */
	private int currentSecond = 60;
	private String phoneNumber;
	private static final  String TAG = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_phone_pwd);
		TextView title = (TextView) findViewById(R.id.header_title_text);
		title.setText(R.string.forget_pwd_title);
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
		
		//receive phoneNumber from last activity
		Intent intent = getIntent();
		// The SMS request, the code check and the reset request all use this number, so disabling
		// the field keeps the shown number the same as the one sent.
		phoneNumber = intent.getStringExtra("phoneNumber");
		EditText phoneText = (EditText)findViewById(R.id.forget_pwd_email_text);
		phoneText.setText(phoneNumber);
		phoneText.setEnabled(false);
		//get verifyCode text
		verifyText = (EditText)findViewById(R.id.verify_edit_text);
		//initial pwdText and confirmPwdText
		pwdText = (EditText)findViewById(R.id.password_edit_text);
		confirmPwdText = (EditText)findViewById(R.id.password_edit_text2);
		//Button click lisener which is get verify code
		getVerifyCodeBtn = (Button)findViewById(R.id.get_verify_button);
		getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
			//click for get verify code
			@Override
			public void onClick(View view) {
				getVerifyCodeBtnClick();
			}
		});
		//Button click lisener which is common reset password
		Button resetPhonePwdBtn = (Button)findViewById(R.id.reset_pwd_button);
		resetPhonePwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			  resetPhonePwdBtnClick();
			}
		});
		// 同意隐私政策授权
		MobSDK.submitPolicyGrantResult(true, null);
		registSMS();

	}
		//声明短信监听器
		private void registSMS(){
			// afterEvent may arrive off the main thread, so each branch posts its work through
			// runOnUiThread before touching views, toasts or dialogs; events other than send and
			// verify are ignored.
			SMSSDK.registerEventHandler(new EventHandler() {
				@Override
				//短信监听器监听事件
				public void afterEvent(final int event, final int result, final Object data) {
					if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A completed verification is the only path to the reset request;
								// any other result goes to processError as a "verify" failure.
								if (result == SMSSDK.RESULT_COMPLETE) {
									resetPhonePwdToServer();
								} else {
									processError(data, "verify");
								}
							}
						});
					} else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE || event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result == SMSSDK.RESULT_COMPLETE) {
									// A completed SMS or voice send starts the cooldown; a failed
									// one goes to processError as a "send" failure.
									cannotGetVerifyCode();
								} else {
									processError(data, "send");
								}
							}
						});
					}
				}
			});
		}

		//处理短信事件错误
		private void processError(Object data, String action){
			// Expects data to be a Throwable whose message is JSON with a status field; optInt
			// gives 0 if status is missing. For example, message {"status":5} with action "send"
			// shows the send-failure toast ending in 5. A non-Throwable, a null message or
			// non-JSON text ends in the catch, which only logs and shows no toast.
			try {
				((Throwable) data).printStackTrace();
				Throwable throwable = (Throwable) data;
				JSONObject object = new JSONObject(Objects.requireNonNull(throwable.getMessage()));
				final int status = object.optInt("status");
				if(action.equals("send")){
					Toast.makeText(ForgetPhonePwdActivity.this, "发送失败，错误码：" + status, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ForgetPhonePwdActivity.this, "验证码错误，错误码：" + status, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e){
				Log.w(TAG, "", e);
			}
		}
		//验证码发送成功后，按钮倒计时60秒后才可重新获取
		private void cannotGetVerifyCode(){
			getVerifyCodeBtn.setEnabled(false);
			// 60000 ms in total with a tick every 1000 ms. The first tick shows "(60s)", then 59,
			// 58 and so on. The button stays disabled until onFinish restores the plain label, so
			// taps during the cooldown cannot request another code.
			new CountDownTimer(60000,1000) {
				@Override
				public void onTick(long l) {
					getVerifyCodeBtn.setText(getString(R.string.smssdk_get_code)+" (" + currentSecond + "s)");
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
		//获取短信验证码
		private void getVerifyCodeBtnClick(){
			// "86" is the country calling code sent with the number; the outcome arrives later in
			// the registered handler, not here.
			SMSSDK.getVerificationCode("86",phoneNumber);
		}
	//重置密码
	private void resetPhonePwdBtnClick(){
			// The code must be non-empty after trimming and both password fields must match after
			// trimming before the code is submitted. The SDK's verdict comes back through the
			// handler, which then calls resetPhonePwdToServer.
			String verifyCode = verifyText.getText().toString().trim();
			if(verifyCode.length()>0){
				//验证码不为空，开始验证验证码
				if(pwdText.getText().toString().trim().equals(confirmPwdText.getText().toString().trim())){
					SMSSDK.submitVerificationCode("86",phoneNumber,verifyText.getText().toString());
				}else{
					Toast.makeText(ForgetPhonePwdActivity.this,"两次输入的密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
				}
			}else{
				//验证码为空，弹出提示消息
				Toast.makeText(ForgetPhonePwdActivity.this,"请输入短信验证码",Toast.LENGTH_SHORT).show();
			}
	}

		private void resetPhonePwdToServer(){
			final ProgressDialog proDialog = ProgressDialog.show(ForgetPhonePwdActivity.this, "", "密码重置中...");

			// Only the encrypted form of the new password is sent, with the phone number, to the
			// changePasswordBySMS endpoint.
			String encrpytPwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());//加密密码
			String url = ConstentServerInfo.SERVER_URL + "changePasswordBySMS";
			Map<String, String> params = new HashMap<>();
			params.put("phoneNum",phoneNumber);
			params.put("password",encrpytPwd);
			OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e, int id) {
					proDialog.dismiss();
					Toast.makeText(ForgetPhonePwdActivity.this, "，密码重置失败，请稍后再试!",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String s, int i) {
					QueryCommonResultEntity entity = JsonUtil.json2Object(s,QueryCommonResultEntity.class);
					// On "0" the screen finishes with RESULT_OK after a long toast; any other
					// result shows the server message and leaves the screen open to retry.
					if("0".equals(entity.getResult())){
						proDialog.dismiss();
						Toast.makeText(ForgetPhonePwdActivity.this, "密码重置成功，请重新登录",Toast.LENGTH_LONG).show();
						ForgetPhonePwdActivity.this.setResult(Activity.RESULT_OK);
						ForgetPhonePwdActivity.this.closeView();
					}else{
						proDialog.dismiss();
						Toast.makeText(ForgetPhonePwdActivity.this,entity.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		private void closeView(){
			this.finish();
		}


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

				goback();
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

	@Override
	protected void onDestroy() {
		// the SMS handler would otherwise act on later codes of other screens
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

}
