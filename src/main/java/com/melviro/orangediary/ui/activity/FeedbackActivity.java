/*
 * Feedback screen: it sets up the shared header with the theme color and a back button, hides the
 * header's confirm button, and wires a commit button. Nothing is kept between visits. The contact
 * and content fields are read only when commit is pressed, and must both be non-empty before the
 * confirmation dialog appears.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;

public class FeedbackActivity extends BaseActivity {
	private TextView feedContactsText;
	private TextView feedContentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		TextView title = (TextView) findViewById(R.id.header_title_text);
		title.setText(R.string.feedback_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		// The header color comes from SystemHelper's theme color string, parsed by
		// Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
		headerImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
		Button cancelBtn = (Button) findViewById(R.id.header_goback_button);
		cancelBtn.setOnClickListener(view -> goback());
		Button finishBtn = (Button) findViewById(R.id.header_confirm_button);
		// This screen uses only the back button of the shared header; View.GONE hides the confirm
		// button and takes it out of the layout.
		finishBtn.setVisibility(View.GONE);
		//init view components by ids
		feedContactsText = (TextView)findViewById(R.id.feendback_contacts_text);
		feedContentText = (TextView)findViewById(R.id.feendback_content_text);
		//button click listener
		Button commitBtn = (Button)findViewById(R.id.feedback_commit_btn);
		commitBtn.setOnClickListener(view -> commitSuccess());

	}

	/**
	 * The contact field is checked before the content field. An empty one shows a short toast and
	 * returns before any dialog is built, so with both empty the user sees only the contact
	 * prompt.
	 */
	private void commitSuccess() {
		if (feedContactsText.getText().length() == 0) {
			Toast.makeText(FeedbackActivity.this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
			return;
		} else if (feedContentText.getText().length() == 0) {
			Toast.makeText(FeedbackActivity.this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提交成功");
		builder.setMessage("我们已经收到您的反馈，会尽快给您回复。");
		// The dialog's only button finishes the activity through goback, so the screen closes only
		// after the user acknowledges it.
		builder.setPositiveButton("确定", (dialog, which) -> goback());
		builder.show();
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
		// android.R.id.home is the action-bar up button and finishes the screen like the header
		// back button; every other item is left to the superclass.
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
