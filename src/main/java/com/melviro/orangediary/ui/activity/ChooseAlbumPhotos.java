/*
 * Shows one album's images as a grid. Each tap toggles an image in or out of an ordered list of
 * selected paths. Confirming hands those paths and serId to AddPhotoTextActivity. When that screen
 * reports RESULT_OK, its result is passed back unchanged and this screen closes.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.ChooseImageGridAdapter;
import com.melviro.orangediary.common.AlbumHelper;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.view.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ChooseAlbumPhotos extends BaseActivity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	/**
	 * Selected image paths in tap order; this list is what goes out as "photoNames".
	 */
	ArrayList<String> photoList = new ArrayList<>();
	AlbumHelper helper;
	GridView gridView;
	ChooseImageGridAdapter adapter;
	/**
	 * Taken from the "serId" extra and passed through unchanged to the next screen.
	 */
	String serId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);

		TextView title = (TextView) findViewById(R.id.header_title_text);
		title.setText(R.string.choose_image_title);

		ImageView bg_image = (ImageView) findViewById(R.id.header_bg_image);
		bg_image.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

		Button back_button = (Button) findViewById(R.id.header_goback_button);
		back_button.setOnClickListener(v->goback());

		Button confirm_button = (Button) findViewById(R.id.header_confirm_button);
		confirm_button.setText(R.string.choosePhotoConfirmBtnText);
		confirm_button.setOnClickListener(v->selectComplete());

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The images arrive as a serialized list under EXTRA_IMAGE_LIST from the bucket screen.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		serId = getIntent().getStringExtra("serId");
		initView();
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ChooseImageGridAdapter(ChooseAlbumPhotos.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener((parent, view, position, id)-> {
				ImageItem item = dataList.get(position);
				// The flag on the item drives the grid's selected look, and the path list tracks
				// it: selecting appends the path and deselecting removes its first equal entry.
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					photoList.add(item.imagePath);
				} else {
					photoList.remove(item.imagePath);
				}
				// Redraws the grid so the toggled cell shows its new selection state.
				adapter.notifyDataSetChanged();
		});
	}

	protected void selectComplete(){
		Intent intent = new Intent(this, AddPhotoTextActivity.class);
		intent.putStringArrayListExtra("photoNames",photoList);
		intent.putExtra("serId",serId);
		// Request 101 is matched in onActivityResult to forward the next screen's result.
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				// A cancelled or failed result leaves this grid open with the current selection,
				// so the user can adjust it and confirm again.
				setResult(Activity.RESULT_OK, data);
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void goback(){
		this.finish();
	}
}
