/*
 * Shows the current user's photo albums in a grid, with an optional default album in front that
 * uses the cover of the most recent diary photo. getAlbums fills the albums list once in onCreate,
 * and the grid adapter shows that list. onActivityResult then changes the list in place after an
 * album is created (request 101) or deleted (request 102) and notifies the adapter.
 * hasDefaultAlbum marks index 0 as the default album, and clickIndex records which entry opened
 * the detail screen. manager is opened in onCreate and closed in onDestroy.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.AlbumGridViewAdapter;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.view.entity.AlbumEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumMainActivity extends Activity {

	/**
	 * File URI prefix for locally stored images; bare image names are appended to it to form cover
	 * paths.
	 */
	private final String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";
	private DBManager manager;
	private final List<AlbumEntity> albums = new ArrayList<>();
	private AlbumGridViewAdapter albumGridAdapter;
	private ImageView warningImage; // 没有相册时的提示图片
	private TextView warningText; // 告警信息
	/**
	 * Set just before request 102 starts, so a successful return removes the entry at this index.
	 */
	private int clickIndex = 0;
	boolean hasDefaultAlbum = false;// 默认相册有图则添加默认相册到集合,位于第一个位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.album_main);
		((TextView) findViewById(R.id.header_title_text))
				.setText(com.melviro.orangediary.R.string.album_main_title);
		((ImageView)findViewById(R.id.header_bg_image)).setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
		Button goBackButton = (Button) findViewById(R.id.header_goback_button);
		// The header back button and the action-bar home item both just finish this screen.
		goBackButton.setOnClickListener(v -> goback());

		Button createAlbumButton = (Button) findViewById(R.id.header_confirm_button);
		createAlbumButton.setText(com.melviro.orangediary.R.string.createAlbumRightBtnText);
		createAlbumButton.setOnClickListener(v -> {
			Intent intent = new Intent(AlbumMainActivity.this, AddAlbumActivity.class);
			// Request 101 returns the new album's serId, name and detail, which onActivityResult
			// turns into a grid entry.
			startActivityForResult(intent, 101);
		});

		warningImage = (ImageView) findViewById(R.id.album_main_warning1);
		warningText = (TextView) findViewById(R.id.album_main_warning2);
		manager = new DBManager(this);
		// The warning views must be found first, because getAlbums ends with showWarning, which
		// uses them.
		getAlbums();

		GridView albumsGridView = (GridView) findViewById(R.id.album_main_gridview);
		// albums is handed to the adapter here and later changed in place, each time followed by
		// notifyDataSetChanged.
		albumGridAdapter = new AlbumGridViewAdapter(AlbumMainActivity.this, 0, albums);
		albumsGridView.setAdapter(albumGridAdapter);

		// Position 0 opens the default album screen only while hasDefaultAlbum is set. Otherwise it
		// is an ordinary album, handled the same way as the else branch.
		albumsGridView.setOnItemClickListener((parent, v, position, id) -> {
			 if (position == 0) {
				if (hasDefaultAlbum ) {
					Intent intent = new Intent(AlbumMainActivity.this, DefaultAlbumMainActivity.class);
					startActivity(intent);
				} else {
					clickIndex = position;
					AlbumEntity albumEntity = albums.get(position);
					Intent intent = new Intent(AlbumMainActivity.this, AlbumDetailActivity.class);
					intent.putExtra("_id", albumEntity.get_id());
					intent.putExtra("albumName", albumEntity.getAlbumName());
					intent.putExtra("albumDetail", albumEntity.getAlbumDetail());
					intent.putExtra("albumPath", albumEntity.getAlbumPhoto());
					intent.putExtra("serId", albumEntity.getAlbumId());
					intent.putExtra("position", albumEntity.getAlbumPosition());
					startActivityForResult(intent, 102);
				}
			} else {
				clickIndex = position;
				AlbumEntity albumEntity = albums.get(position);
				Intent intent = new Intent(AlbumMainActivity.this, AlbumDetailActivity.class);
				intent.putExtra("_id", albumEntity.get_id());
				intent.putExtra("albumName", albumEntity.getAlbumName());
				intent.putExtra("albumDetail", albumEntity.getAlbumDetail());
				intent.putExtra("albumPath", albumEntity.getAlbumPhoto());
				intent.putExtra("serId", albumEntity.getAlbumId());
				intent.putExtra("position", albumEntity.getAlbumPosition());
				startActivityForResult(intent, 102);
			}
		});
	}

	private void getAlbums() {
		String userId = SystemHelper.getUserId(this);
		// diary is dereferenced without a null check, so the query must return an object; a null
		// or empty imagePath skips the default album.
		Diary diary = manager.queryRecodePhotoForLast(userId);
		if (null != diary.imagePath && diary.imagePath.length() > 0) {
			AlbumEntity entity = new AlbumEntity();
			entity.setAlbumName("点滴和日记照片");
			// imagePath is a comma-separated list of file names, and only the first is the cover,
			// so "a.jpg,b.jpg" gives "a.jpg".
			String[] imgs = diary.imagePath.split(",");
			// A local copy is preferred; without one, the cover becomes
			// ConstentCommon.OSS_USER_PATH + userId + "/" + name plus the style query.
			boolean fileExists = new File(SystemHelper.getFileExistsPathByName(imgs[0])).exists();
			if (fileExists) {
				entity.setAlbumPhoto(imageUrlPath + imgs[0]);
			}else {
				entity.setAlbumPhoto(ConstentCommon.OSS_USER_PATH + userId + "/" + imgs[0] + "?x-oss-process=style/albumCover375");
			}
			albums.add(entity);
			hasDefaultAlbum = true;
		}
		List<AlbumEntity> localAlbums = manager.queryAlbum(userId);
		for (int i = 0; i < localAlbums.size(); i++) {
			AlbumEntity entity = localAlbums.get(i);
			// Entries whose albumPosition is "1" get the remote path and all others the local file
			// URI; albumPosition must not be null.
			if (entity.getAlbumPosition().equals("1")) {
				entity.setAlbumPhoto(ConstentCommon.OSS_USER_PATH + userId + "/" + entity.getAlbumPhoto() + "?x-oss-process=style/albumCover375");
			} else {
				entity.setAlbumPhoto(imageUrlPath + entity.getAlbumPhoto());
			}
			albums.add(entity);
		}
		showWarning();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击创建相册返回的数据
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				// The cover name is the serId with "_0.jpg" appended, so serId "abc" gives
				// "abc_0.jpg" under imageUrlPath.
				String albumPath = data.getStringExtra("serId") + "_0.jpg";
				// 设置数据并显示
				AlbumEntity albumEntity = new AlbumEntity();
				// _id is set to 0 here rather than read from the result extras.
				albumEntity._id = 0;
				albumEntity.albumId = data.getStringExtra("serId");
				albumEntity.albumName = data.getStringExtra("albumName");
				albumEntity.albumDetail = data.getStringExtra("albumDetail");
				albumEntity.setAlbumPhoto(imageUrlPath + albumPath);
				// 有默认相册时新相册放在第二个位置
				if (hasDefaultAlbum ) {
					// Inserting at index 1 keeps the default album at index 0, which the click
					// listener relies on.
					albums.add(1, albumEntity);
				} else {
					albums.add(albumEntity);
				}
				albumGridAdapter.notifyDataSetChanged();
			}

			// 相册详情中删除相册后返回
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			// Removes whatever entry is now at clickIndex, the index saved when the detail screen
			// was opened.
			albums.remove(clickIndex);
			albumGridAdapter.notifyDataSetChanged();
			Toast.makeText(this, "相册删除成功", Toast.LENGTH_SHORT).show();
		}
		// Runs after every result, including cancelled ones, so the empty-state views always match
		// the list.
		showWarning();
	}

	// 没有相册是显示提醒信息
	private void showWarning() {
		if (null == albums || albums.size() == 0) {
			warningImage.setVisibility(View.VISIBLE);
			warningText.setVisibility(View.VISIBLE);
		} else {
			warningImage.setVisibility(View.INVISIBLE);
			warningText.setVisibility(View.INVISIBLE);
		}
	}

	private void goback() {
		AlbumMainActivity.this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				AlbumMainActivity.this.finish();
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
        super.onDestroy();
		// manager may be null if onCreate ended before creating it.
		if (manager != null) {
			manager.closeDB();
		}
    }

}
