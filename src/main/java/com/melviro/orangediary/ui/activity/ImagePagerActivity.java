/*
 * Shows a full-screen, swipeable gallery of image URIs passed in the launching intent and lets the
 * user save the current image to the device gallery. onCreate reads the URL array, the start index
 * and optional captions, then builds one ImageDetailFragment per URL through ImagePagerAdapter.
 * imagePositon keeps the page counter and caption in step with the selected page. The download
 * button passes a storage permission check before savePhotoBtnClick runs. That method copies local
 * files directly on the main thread and fetches remote images on a worker thread, which reports
 * back only through mHandler messages. Every status text is hidden again by runnable two seconds
 * later.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.FileUtils;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.widget.photoView.HackyViewPager;
import com.melviro.orangediary.widget.photoView.ImageDetailFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_DETAIL = "image_detail";
	/**
	 * Used both as the intent key and as the value ("album") the caller must pass under it for a
	 * caption to appear on the first page shown.
	 */
	public static final String EXTRA_FROM = "album";
	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	/**
	 * Index into urls of the page currently shown. onPageSelected keeps it current, and
	 * savePhotoBtnClick reads it to choose which image to save.
	 */
	private int imagePositon;
	private TextView indicator;
	private TextView errorText;
	private Button downloadTBtn;
	private String[] urls;
	/**
	 * Message codes for mHandler. SAVE_BEGIN disables the button and shows progress; SAVE_SUCCESS
	 * and SAVE_FAILURE re-enable it and schedule the text to hide.
	 */
	private static final int SAVE_SUCCESS = 0;
	private static final int SAVE_FAILURE = 1;
	private static final int SAVE_BEGIN = 2;
	private static final int REQUEST_GET_PHOTO_PERMISSION_CODE = 900;
	// 消息句柄
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_SUCCESS:
				errorText.setText("保存成功");
				errorText.setVisibility(View.VISIBLE);
				downloadTBtn.setClickable(true);
				handler.postDelayed(runnable, 2000);// 2s后隐藏提示
				break;
			case SAVE_FAILURE:
				errorText.setText("保存失败，请稍后再试");
				errorText.setVisibility(View.VISIBLE);
				downloadTBtn.setClickable(true);
				handler.postDelayed(runnable, 2000);// 2s后隐藏提示
				break;
			case SAVE_BEGIN:
				errorText.setText("正在下载图片...");
				errorText.setVisibility(View.VISIBLE);
				downloadTBtn.setClickable(false);
				break;
			}
		}
	};
	/**
	 * Main-thread handler used only to hide errorText after a delay. When runnable runs, it also
	 * removes any of its own copies still pending.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			errorText.setVisibility(View.GONE);
			handler.removeCallbacks(this);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.image_detail_pager);

		// Defaults to the first page when no index is passed. The same index also selects the
		// caption, so captions and urls must line up by position.
		imagePositon = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		String[] imgDetails = getIntent().getStringArrayExtra(EXTRA_IMAGE_DETAIL);
		String from = getIntent().getStringExtra(EXTRA_FROM);
		
		errorText = findViewById(R.id.errorMessage);
		errorText.setVisibility(View.GONE);
		downloadTBtn = findViewById(R.id.download_button);
		downloadTBtn.setOnClickListener(v -> checkPermission());

		mPager = findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);

		indicator = findViewById(R.id.indicator);
		TextView imgDetail = findViewById(R.id.image_detail);

		// The counter starts at page 1. When the start index is not 0, setCurrentItem at the end
		// of onCreate fires onPageSelected and rewrites it; for example, index 3 of 5 urls gives
		// the values 4 and 5.
		CharSequence text = getString(R.string.viewpager_indicator, 1,
				Objects.requireNonNull(mPager.getAdapter()).getCount());
		indicator.setText(text);
		// The first caption is shown only when the caller passed from equal to "album". Later page
		// changes show a caption whenever the array is non-empty.
		if(from != null && from.equals(EXTRA_FROM) && imgDetails != null && imgDetails.length > 0) {
			imgDetail.setText(imgDetails[imagePositon]);
		}
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@SuppressLint("SetTextI18n")
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				imagePositon = position;
				CharSequence text = getString(R.string.viewpager_indicator, position + 1,
						mPager.getAdapter().getCount());
				indicator.setText(text);
				if(imgDetails != null && imgDetails.length > 0) {
					imgDetail.setText(imgDetails[imagePositon]);
				}
			}

		});

		// A position saved before the activity was recreated overrides the intent index. It is
		// applied after the listener is set, so the jump below also updates the counter and
		// caption.
		if (savedInstanceState != null) {
			imagePositon = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(imagePositon);
	}

	private void checkPermission(){
		if(!checkGetPhotoPermission()){
			requestGetPhotoPermissions();
		}else{
			savePhotoBtnClick();
		}
	}
	
	private void savePhotoBtnClick() {
		// 本地图片直接保存到相册，网络图片在子线程中下载后保存
		final Context context = AppInit.getContextObject();
		String imageurl = urls[imagePositon];
		if(imageurl.contains("file:")) {
			try {
				String imagepath = imageurl.replace("file://", "");
				File file = new File(imagepath);
				if(file.exists()){
					saveLocalPhotoToGallery(context, imagepath);
					errorText.setText("保存成功");
				}else{
					errorText.setText("文件丢失，保存失败");
				}
				errorText.setVisibility(View.VISIBLE);
				handler.postDelayed(runnable, 2000);
			} catch (FileNotFoundException e) {
				errorText.setText("保存失败，请稍后再试");
				errorText.setVisibility(View.VISIBLE);
				handler.postDelayed(runnable, 2000);
				e.printStackTrace();
			}
		}else if(imageurl.contains("http")){
			// A remote URL is saved only when it splits into exactly two parts on '?', meaning it
			// has one query string. The part before '?' is what gets downloaded; a URL with no
			// query falls through to the file-lost message.
			final String[] urlParts = imageurl.split("\\?");
			if(urlParts.length == 2) {
				// Disabled before the thread starts, so a second tap cannot start a parallel
				// download. mHandler turns the button back on after success or failure.
				downloadTBtn.setClickable(false);
				new Thread(() -> {
					mHandler.obtainMessage(SAVE_BEGIN).sendToTarget();
					Bitmap bitmap = returnBitMap(urlParts[0]);
					saveAliyunPhotoToGallery(context, bitmap);
				}).start();
			}else{
				errorText.setText("文件丢失，保存失败");
				errorText.setVisibility(View.VISIBLE);
				handler.postDelayed(runnable, 2000);
			}
		}else{
			errorText.setText("文件丢失，保存失败");
			errorText.setVisibility(View.VISIBLE);
			handler.postDelayed(runnable, 2000);
		}
	}
	
	/**
	 * insertImage copies the file into the MediaStore under a title made of the current time in
	 * milliseconds plus ".jpg". A scan broadcast for the source file follows.
	 * FileNotFoundException from the insert propagates to the caller, which shows the failure
	 * text.
	 */
	private void saveLocalPhotoToGallery(Context context, String imagepath) throws FileNotFoundException {
		final File file = new File(imagepath);
		final String title = System.currentTimeMillis() + ".jpg";
		MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), title, null);
		final Uri uri = Uri.fromFile(file);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
	
	// 从网络地址下载图片
	private Bitmap returnBitMap(String url){
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			mHandler.obtainMessage(SAVE_FAILURE).sendToTarget();
			e.printStackTrace();
		}
		return bitmap;
	}

	public void saveAliyunPhotoToGallery(Context context, Bitmap bitmap){
		// Asks FileUtils to create the base folder whenever the "createFolderSuccess" preference
		// is not set.
		if(!PreferencesUtils.getBoolean(ImagePagerActivity.this, "createFolderSuccess")){
			FileUtils.createBaseFloder();
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "maydiary/locals";
		File appDir = new File(path);
		// mkdir creates only the last path segment. If the parent "maydiary" folder is absent,
		// this posts SAVE_FAILURE and stops.
		if (!appDir.exists()) {
			if(!appDir.mkdir()){
				mHandler.obtainMessage(SAVE_FAILURE).sendToTarget();
				return;
			}
		}
		// 下载或解码失败时没有可保存的图片
		if (bitmap == null) {
			mHandler.obtainMessage(SAVE_FAILURE).sendToTarget();
			return;
		}
		// The file is named after the current time in milliseconds, so saves made at different
		// moments write separate files in the locals folder.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			// try-with-resources closes the stream before the file is handed to MediaStore. The
			// insert therefore reads the complete JPEG written at quality 100.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			scanIntent.setData(uri);
			context.sendBroadcast(scanIntent);
			mHandler.obtainMessage(SAVE_SUCCESS).sendToTarget();
		} catch (IOException e) {
			mHandler.obtainMessage(SAVE_FAILURE).sendToTarget();
			e.printStackTrace();
		}
	}

	private boolean checkGetPhotoPermission(){
		int result = ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	private void requestGetPhotoPermissions(){
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		requestPermissions(permissions, REQUEST_GET_PHOTO_PERMISSION_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == REQUEST_GET_PHOTO_PERMISSION_CODE){
			// Only the first result is checked because a single permission is requested. On grant,
			// the grant is recorded under "accessWrite" and the save continues without another
			// tap.
			if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				PreferencesUtils.putBoolean(ImagePagerActivity.this, "accessWrite", true);
				savePhotoBtnClick();
			}else{
				Toast.makeText(this, "您尚未授予访问相册的权限", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the live pager index so onCreate can restore it after recreation.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
	    mPager.invalidate();
        super.onDestroy();
	}

	/**
	 * Static, so it holds no reference to the activity. FragmentStatePagerAdapter keeps only
	 * nearby page fragments alive and rebuilds others through getItem.
	 */
	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		String[] fileList;

		ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A missing url array yields an empty pager instead of a NullPointerException in
			// getCount.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(fileList[position]);
		}
	}

}
