/*
 * Lets the user write a comment on a diary entry and post it to the server. onCreate reads the
 * diary id, target user and optional floor from the intent, and prefills a reply prefix when a
 * floor is given. Submitting sends a form POST through xUtils HttpUtils. A "0" result returns the
 * new review's id, floor and text to the caller with RESULT_OK; any other outcome shows a toast
 * and keeps the screen open.
 */
package com.melviro.orangediary.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.AddReviewResultEntity;

public class AddReviewActivity extends BaseActivity {
	private EditText reviewEdit;

	/**
	 * Both ids are sent unchanged as body parameters of the POST.
	 */
	private String dwDiaryId;
	private String toUserId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dw_add_review);

		Intent intent = getIntent();
		dwDiaryId = intent.getStringExtra("dwDiaryId");
		toUserId = intent.getStringExtra("toUserId");
		// When non-empty, the edit text is prefilled with "回复<floor>楼：", which by itself already
		// passes the length check in submitReview.
		String floor = intent.getStringExtra("floor");
		
		Button goBackButton = (Button) findViewById(R.id.add_review_goback_button);
		goBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				closeView();
			}
		});

		Button submitReviewButton = (Button) findViewById(R.id.add_review_submit_button);
		submitReviewButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				submitReview();
			}
		});

		reviewEdit = (EditText) findViewById(R.id.add_review_edittext);
		if(floor != null && floor.length() > 0){
			reviewEdit.setText("回复" + floor + "楼：");
		}
		reviewEdit.requestFocus();
	}

	//提交评论
	private void submitReview(){
		// Only checks for a non-zero length, so a field that holds only spaces is still posted.
		if (reviewEdit.getText().length() > 0) {
			commitReview();
		} else {
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void commitReview(){
		// Final so that both callbacks can dismiss it, and each path through them does.
		final ProgressDialog proDialog = ProgressDialog.show(AddReviewActivity.this, "", "发表中，请稍后...");
		// Starts from the shared parameters from SystemHelper and adds the diary id, the text as
		// "context" and the target user.
		RequestParams uploadParams = SystemHelper.getCommonParams(this);
		uploadParams.addBodyParameter("dwDiaryId", dwDiaryId);
		uploadParams.addBodyParameter("context", reviewEdit.getText().toString());
		uploadParams.addBodyParameter("toUserId", toUserId);

		HttpUtils httpUtils = new HttpUtils();
		String url = "";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, uploadParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The JSON reply is mapped to AddReviewResultEntity, and the result code "0" marks
				// success.
				AddReviewResultEntity result = JsonUtil.json2Object(responseInfo.result, AddReviewResultEntity.class);
				if ("0".equals(result.getResult())) {
					// setCommonParams is given the response only on the success path, before the
					// dialog closes.
					SystemHelper.setCommonParams(responseInfo);
					proDialog.dismiss();

					Intent intent = new Intent();
					intent.putExtra("reviewId", result.getEventId());
					// A fixed display string stands in for the creation time, since none is taken
					// from the reply.
					intent.putExtra("createTime", "1分钟前");
					intent.putExtra("floor", result.getFloor());
					// The text is read again from the field when the response arrives, not from
					// the value that was sent.
					intent.putExtra("context", reviewEdit.getText().toString());
					setResult(RESULT_OK, intent);
					closeView();
				} else {
					proDialog.dismiss();
					Toast.makeText(AddReviewActivity.this, "服务器异常，发表评论失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				proDialog.dismiss();
				Toast.makeText(AddReviewActivity.this, "网络异常，发表评论失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void closeView() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes without a result, so the caller sees RESULT_CANCELED.
			closeView();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Unlike a successful post, this returns RESULT_OK with no Intent, so the caller's
			// data is null.
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.save_menu, menu);
		return true;
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

}
