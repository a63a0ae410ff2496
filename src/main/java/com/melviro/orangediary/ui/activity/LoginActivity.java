/*
 * Signs a user in with an email or mobile account and a password, then reports the outcome to the
 * caller through the activity result. loginAccount validates the input and the internet
 * permission, and loginAccountToServer posts the credentials. On success, getUnDownloadDiaryCount
 * asks the sync endpoint how many diaries wait for download, while one progress dialog covers both
 * requests. If diaries were written while logged out, the user chooses whether dbManager moves
 * them to the new user id. loginSuccessForClose then returns result 10002 with the count. The
 * forgot-password and register screens are started for results that either prefill the account or
 * close this screen.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.QueryLoginEntity;
import com.melviro.orangediary.view.entity.UnDownloadEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity{

	private EditText emailText;
	private EditText pwdText;
	private DBManager dbManager;
	private static final int REQUEST_INTERNET_PERMISSION_CODE = 900;
	/**
	 * Count string from the sync response. It is set before loginSuccessForClose can run on a
	 * successful login and is passed back under "undownloadCount".
	 */
	private String undownloadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.login_account);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.login_account_title);
		((ImageView) findViewById(R.id.header_bg_image)).setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
		((Button) findViewById(R.id.header_goback_button)).setOnClickListener(v -> goback());
		findViewById(R.id.header_confirm_button).setVisibility(View.GONE);
		((Button) findViewById(R.id.login_button)).setOnClickListener(v -> loginAccount());
		((Button) findViewById(R.id.register_button)).setOnClickListener(v -> registerAccount());
		((Button) findViewById(R.id.forgot_pwd_button)).setOnClickListener(v -> forgetPassword());

		emailText = findViewById(R.id.email_edit_text);
		pwdText = findViewById(R.id.password_edit_text);
		dbManager = new DBManager(this);
	}

	private void loginAccount(){
		// Checks run in order: both fields non-empty, account is an email or mobile number,
		// password at least 6 characters, then the permission. Each validation failure shows a
		// toast and stops.
		if(emailText.length() > 0 && pwdText.length() > 0){
			String email = emailText.getText().toString().trim();
			if(!isEmail(email) && !isMobileNO(email)){
				Toast.makeText(LoginActivity.this, "请输入正确的青橙账号", Toast.LENGTH_SHORT).show();
				return;
			}
			if(pwdText.length() < 6){
				Toast.makeText(LoginActivity.this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			if(checkInternetPermission()){
				loginAccountToServer();
			}else{
				requestInternetPermissions();
			}
		}else{
			Toast.makeText(LoginActivity.this, "青橙账号和密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void forgetPassword(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ForgetPwdActivity.class);
		startActivityForResult(intent, 101);
	}

	private void registerAccount(){
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, RegistActivity.class);
		startActivityForResult(intent, 102);
	}

	public boolean isEmail(String account) {
		// 设置正则表达式
		String reg = "^([a-zA-Z0-9_\\-.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(]?)$";
		Pattern p = Pattern.compile(reg); //正则表达式
		Matcher m = p.matcher(account);
		return m.matches();
	}

	private boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) return false;
		// String.matches must cover the whole string, so this accepts exactly 11 digits: '1', then
		// one of 3 to 9, then nine more digits.
		String telRegex = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"[3456789]"
		// 代表第二位可以为3,4,5,6,7,8,9，"\\d{9}"代表后面是可以是0~9的数字，有9位。
		return mobiles.matches(telRegex);
	}

	/**
	 * 使用http 请求 登录的方法
	 */
	private void loginAccountToServer() {
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "登录中...");
		// Only the encrypted form of the password is put into this request.
		String pwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
		Map<String, String> params = new HashMap<>();
		params.put("email", emailText.getText().toString());
		params.put("password", pwd);
		params.put("udid", SystemHelper.getDeviceId());
		params.put("appVersion", "1.5");
		params.put("appName", "XF");
		params.put("sysType", "Android");
		OkHttpUtils.post().url(ConstentServerInfo.SERVER_URL + "login")
				.params(params)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {
				proDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络异常，登录失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int i) {
				QueryLoginEntity entity = JsonUtil.json2Object(response, QueryLoginEntity.class);
				// Result "0" marks success. Account details are stored before the second request,
				// so they stay saved even if the sync count request fails.
				if("0".equals(entity.getResult())){
					//请求成功则保存账号信息
					String pwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
					SystemHelper.setEmail(LoginActivity.this, emailText.getText().toString());
					SystemHelper.setPassword(pwd, LoginActivity.this);
					SystemHelper.setUserId(LoginActivity.this, entity.getUserId());
					SystemHelper.setCloudEndDate(LoginActivity.this, entity.getCloudEndDate());
					SystemHelper.setCountryCode(LoginActivity.this, entity.getCountryCode());
					// The dialog is passed on rather than dismissed, so it stays up until the sync
					// request answers.
					getUnDownloadDiaryCount(proDialog);
				}else{
					proDialog.dismiss();
					Toast.makeText(LoginActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getUnDownloadDiaryCount(final ProgressDialog proDialog) {
		String pwd = SystemHelper.getEncrpytPwd(pwdText.getText().toString());
		Map<String, String> params = new HashMap<>();
		params.put("email", emailText.getText().toString());
		params.put("password", pwd);
		params.put("udid", SystemHelper.getDeviceId());
		params.put("appVersion", "1.5");
		params.put("appName", "XF");
		params.put("sysType", "Android");
		// Adds the locally stored sync version, which the login request does not send.
		params.put("clientVersion", SystemHelper.getSyncVersion(this));
		OkHttpUtils.post().url(ConstentServerInfo.SERVER_URL + "u/datasyn/synRequest50")
				.params(params)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {
				proDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络异常，登录失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int i) {
				UnDownloadEntity entity = JsonUtil.json2Object(response, UnDownloadEntity.class);
				if("0".equals(entity.getResult())){
					undownloadCount = entity.getUnDownloadDiary();
					// Counts local diaries saved while logged out; any count above 0 asks the user
					// before closing.
					int localUnloginCount = dbManager.queryUnLoginCount();
					if(localUnloginCount > 0){
						loginUnLoginDiary(localUnloginCount);
					}else{
						loginSuccessForClose();
					}
					// Dismissed on this branch once the choice dialog is shown or the result has
					// been set.
					proDialog.dismiss();
				}else{
					proDialog.dismiss();
					Toast.makeText(LoginActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void loginUnLoginDiary(int localUnloginCount) {
		String content = "您在未登录账号时，记录了" + localUnloginCount + "篇日记，是否将这些日记归档到此青橙账号下？";
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage(content);
		// Both buttons end in loginSuccessForClose, so the screen closes with the same result
		// whether or not the diaries are moved.
		builder.setPositiveButton("是",(dialog, id) -> updateUserId());
		builder.setNegativeButton("否",(dialog, id) -> loginSuccessForClose());
		builder.show();
	}

	/**
	 * 将用户未登录前产生的数据一并导入
	 */
	private void updateUserId() {
		// Reads the id saved from the login response, so this runs only after that response was
		// handled.
		String userId = SystemHelper.getUserId(LoginActivity.this);
		dbManager.updateUserIdForLogin(userId);
		loginSuccessForClose();
	}

	private void loginSuccessForClose() {
		Intent intent = new Intent();
		intent.putExtra("undownloadCount", undownloadCount);
		// 10002 tells the caller the login succeeded; the extra carries the server's undownloaded
		// diary count.
		LoginActivity.this.setResult(10002, intent);
		closeView();
	}

	private void closeView() {
		LoginActivity.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the forgot-password screen; on success its phoneNumber extra fills the account
		// field. 102 is registration; on success this screen closes with result 80001.
		if(requestCode == 101){
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				String phoneNumber = Objects.requireNonNull(extras).getString("phoneNumber");
				emailText.setText(phoneNumber);
			}
		}else if(requestCode == 102){
			if(resultCode == RESULT_OK){
				LoginActivity.this.setResult(80001);
				goback();
			}
		}
	}

	private void goback() {
		finish();
	}

	private boolean checkInternetPermission(){
		int result = ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.INTERNET);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	private void requestInternetPermissions(){
		String[] permissions = { Manifest.permission.INTERNET };
		requestPermissions(permissions, REQUEST_INTERNET_PERMISSION_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == REQUEST_INTERNET_PERMISSION_CODE){
			// On grant, the login request starts at once using the fields already validated.
			if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				loginAccountToServer();
			}else{
				Toast.makeText(this, "您尚未授予访问网络的权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 当返回键点击的时候，结束对应的activity
		if (item.getItemId() == android.R.id.home) {
			finish();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
