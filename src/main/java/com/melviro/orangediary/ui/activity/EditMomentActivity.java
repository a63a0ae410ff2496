/*
 * Loads one saved moment from the database by the "momentId" extra, fills the editor's text, time
 * and attachment buttons from it, and writes the edited moment back over the same id. Each
 * attachment button (scene menu, photo, sound, address, friend, face and weather, tag) opens a
 * picker activity with startActivityForResult and passes the current value. onActivityResult
 * copies the returned value into the matching string field and switches the button between its
 * plain and selected icon. These string fields are the state shared by onCreate, the pickers, the
 * background address lookup and submitDiary, which maps them back into a Diary and adds Resource
 * rows for changed sound or photo files.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.LocationUtil;
import com.melviro.orangediary.common.MomentTimeDialog;
import com.melviro.orangediary.common.MomentTimeListener;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Resource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑微记录Activity
 */
public class EditMomentActivity extends BaseActivity{

	// elements
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used for the photo button thumbnail: a default picture shows while loading, a lost-photo
	 * picture on failure, and downloaded images are cached on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.album_default_photo)
			.showImageOnFail(R.mipmap.lost_photo)
			.cacheOnDisk(true).build();
	private Button timeButton, customMenuButton, soundButton, friendButton,
			tagButton, addressButton, faceButton;
	private TextView photoNum;
	private ImageView photoButton;
	private EditText momentEditText;
	private DBManager dbManager;

	// 相关事项参数
	private String menuName = "";
	private String menuImage = "";
	private String timeDate = "";
	/**
	 * Comma-separated photo names. The first name gives the thumbnail and the number of pieces
	 * gives the count badge.
	 */
	private String photoName = "";
	private String soundPath = "";
	/**
	 * This and oldImagePath keep the values loaded from the database; submitDiary compares against
	 * them so Resource rows are added only when the sound or photo selection changed.
	 */
	private String oldSoundPath = "";
	private String oldImagePath = "";
	/**
	 * Sound duration without its quote suffix. The stored form ends in a double quote, which
	 * onCreate strips and submitDiary adds back.
	 */
	private String soundTime = "";
	/**
	 * Written by UpdateTextTask on a background thread and read on the UI thread.
	 */
	private volatile String addressName = "";
	private String friendName = "";
	private String faceName = "";
	private String weatherName = "";
	private String tagName = "";
	/**
	 * "99" marks a scene chosen from the custom menu. Otherwise submitDiary sets "2" when photos
	 * are selected and "1" when none are.
	 */
	private String categoryId = "";
	private int momentId = 0;

	// 标识符
	public static final int INT_CUSTOM_MENU = 1;
	public static final int INT_PHOTO_MENU = 3;
	public static final int INT_SOUND_MENU = 4;
	public static final int INT_ADDRESS_MENU = 5;
	public static final int INT_FRIEND_MENU = 6;
	public static final int INT_FACE_MENU = 7;
	public static final int INT_TAG_MENU = 8;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_moment);
		// Header
		TextView titleText = (TextView) findViewById(R.id.header_title_text);
		titleText.setText(R.string.edit_moment_title);
		ImageView headerImage = (ImageView) findViewById(R.id.header_bg_image);
		headerImage.setBackgroundColor(Color.parseColor(SystemHelper
				.getThemeColor()));

		Button gobackButton = (Button) findViewById(R.id.header_goback_button);
		gobackButton.setOnClickListener(v -> goback());

		Button submitButton = (Button) findViewById(R.id.header_confirm_button);
		submitButton.setText(R.string.diaryEditSaveBtnText);
		submitButton.setOnClickListener(v -> submitDiary());
		dbManager = new DBManager(this);
		// 要编辑的微记录ID
		Intent intentIn = getIntent();
		// Falls back to 0 when the extra is absent, and that id is then queried.
		momentId = intentIn.getIntExtra("momentId", 0);
		// 读取Sql
		Diary dbDiary = dbManager.queryMomentById(momentId);
		// 自定义菜单
		customMenuButton = (Button) findViewById(R.id.moment_custom_menu_button);
		customMenuButton.setOnClickListener(v -> {
			Intent intent = new Intent(EditMomentActivity.this,
					MomentCustonMenuActivity.class);
			intent.putExtra("menuName", menuName);
			startActivityForResult(intent, INT_CUSTOM_MENU);
		});

		// Kept as stored so a previously saved custom scene ("99") survives a save without
		// reopening the menu.
		categoryId = dbDiary.categoryId;
		if (dbDiary.sceneImg != null && dbDiary.sceneImg.length() > 0) {
			menuImage = dbDiary.sceneImg;
			menuName = dbDiary.sceneName;
			// Builds the drawable name from the stored file name by dropping ".png" and turning
			// hyphens into underscores, for example "custom-menu-photo.png" becomes
			// "custom_menu_photo".
			int iconResId = ImageNameUtil.getDrawableId("com.melviro.orangediary", menuImage.replace(".png", "").replace("-", "_"));
			customMenuButton.setBackgroundResource(iconResId);
		}

		// The last update time becomes the editable time, cut to minutes by getCurrDate;
		// submitDiary appends seconds again.
		Date currDate = DateFormatHelper.StrToDate(dbDiary.updateTime);
		String dateString = getCurrDate(currDate);
		timeDate = dateString;
		timeButton = (Button) findViewById(R.id.moment_time_button);
		timeButton.setText(dateString);
		timeButton.setBackgroundResource(R.mipmap.moment_time_button);

		timeButton.setOnClickListener(v -> {
			// An empty picked time leaves the current time in place; the dialog is dismissed
			// either way.
			MomentTimeListener momentTimeListener = (timeDate, dialog) -> {
				if(timeDate.length() > 0){
					EditMomentActivity.this.timeDate = timeDate;
					timeButton.setText(timeDate);
				}
				dialog.dismiss();
			};

			// The dialog starts from the time currently shown on the button.
			MomentTimeDialog.Builder timeDialogBuilder = new MomentTimeDialog.Builder(
					EditMomentActivity.this, momentTimeListener, timeButton.getText().toString());
			timeDialogBuilder.create().show();
		});

		photoButton = (ImageView) findViewById(R.id.moment_photo_button);
		photoNum = (TextView) findViewById(R.id.moment_photo_num);
		photoButton.setOnClickListener(v -> {
			Intent intent = new Intent(EditMomentActivity.this,
					MomentPhotoActivity.class);
			intent.putExtra("photoName", photoName);
			startActivityForResult(intent, INT_PHOTO_MENU);
		});
		if (dbDiary.imagePath != null && dbDiary.imagePath.length() > 0) {
			photoName = dbDiary.imagePath;
			oldImagePath = dbDiary.imagePath;
			// For example "a.jpg,b.jpg" shows a badge of 2 and uses "a.jpg" for the thumbnail.
			String selectImagePathArray[] = photoName.split(",");
			photoNum.setVisibility(View.VISIBLE);
			photoNum.setText("" + selectImagePathArray.length);
			// A photo found on local storage is shown from disk; otherwise a remote copy in the
			// "showPhoto320" style is loaded.
			File f = new File(SystemHelper.getFileExistsPathByName(selectImagePathArray[0]));
			if (f.exists()) {
				imageLoader.displayImage(SystemHelper.getLocalImagePathByName(selectImagePathArray[0]), photoButton, options);
			}else{
				imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(selectImagePathArray[0], "showPhoto320"), photoButton, options);
			}
		} else {
			photoButton.setImageResource(R.mipmap.moment_photo_button);
			photoNum.setVisibility(View.GONE);
		}

		soundButton = (Button) findViewById(R.id.moment_sound_button);
		soundButton.setOnClickListener(v -> {
			Intent intent = new Intent(EditMomentActivity.this,
					MomentSoundActivity.class);
			intent.putExtra("soundPath", soundPath);
			intent.putExtra("soundTime", soundTime);
			intent.putExtra("soundLength", 60);
			startActivityForResult(intent, INT_SOUND_MENU);
		});
		if (dbDiary.soundPath != null && dbDiary.soundPath.length() > 0) {
			soundPath = dbDiary.soundPath;
			oldSoundPath = dbDiary.soundPath;
			// Removes the quote suffix so the picker receives the bare value, for example 12"
			// becomes 12.
			soundTime = dbDiary.soundCount.replace("\"", "");
			soundButton.setBackgroundResource(R.mipmap.moment_sound_select_button);
		} else {
			soundButton.setBackgroundResource(R.mipmap.moment_sound_button);
		}

		addressButton = (Button) findViewById(R.id.moment_address_button);
		addressButton.setOnClickListener(v -> showAddress());
		if (dbDiary.addressName != null && dbDiary.addressName.length() > 0) {
			addressName = dbDiary.addressName;
			addressButton.setBackgroundResource(R.mipmap.moment_address_select_button);
		} else {
			addressButton.setBackgroundResource(R.mipmap.moment_address_button);
		}
		friendButton = (Button) findViewById(R.id.moment_friend_button);
		friendButton.setOnClickListener(v -> {
			Intent intent = new Intent(EditMomentActivity.this,
					MomentFriendActivity.class);
			intent.putExtra("friendName", friendName);
			startActivityForResult(intent, INT_FRIEND_MENU);
		});
		if (dbDiary.friend != null && dbDiary.friend.length() > 0) {
			friendName = dbDiary.friend;
			friendButton.setBackgroundResource(R.mipmap.moment_friend_select_button);
		} else {
			friendButton.setBackgroundResource(R.mipmap.moment_friend_button);
		}

		tagButton = (Button) findViewById(R.id.moment_tag_button);
		tagButton.setOnClickListener(v -> {
			Intent intent = new Intent(EditMomentActivity.this,
					MomentTagActivity.class);
			intent.putExtra("tagName", tagName);
			startActivityForResult(intent, INT_TAG_MENU);
		});
		if (dbDiary.tagName != null && dbDiary.tagName.length() > 0) {
			tagName = dbDiary.tagName;
			tagButton.setBackgroundResource(R.mipmap.moment_tag_select_button);
		} else {
			tagButton.setBackgroundResource(R.mipmap.moment_tag_button);
		}

		faceButton = (Button) findViewById(R.id.moment_face_button);
		faceButton.setOnClickListener(v -> {
			Intent intent = new Intent(EditMomentActivity.this,
					MomentWeatherActivity.class);
			intent.putExtra("weatherName", weatherName);
			intent.putExtra("faceName", faceName);
			startActivityForResult(intent, INT_FACE_MENU);
		});
		if (dbDiary.diaryFace != null && dbDiary.diaryFace.length() > 0) {
			// Stored face names use a "diary-" prefix while the picker uses "moment_". For example
			// "diary-mood1.png" becomes "moment_mood1.png", and the icon name is then
			// "diary_face1".
			faceName = dbDiary.diaryFace.replace("diary-", "moment_");
			int iconResId = ImageNameUtil.getDrawableId("com.melviro.orangediary", faceName.replace("moment_mood", "diary_face").replace(".png", ""));
			faceButton.setBackgroundResource(iconResId);
		} else {
			faceButton.setBackgroundResource(R.mipmap.moment_face_button);
		}
		if (dbDiary.weather != null && dbDiary.weather.length() > 0) {
			// Stored weather names use "new" where the picker uses "moment_"; every occurrence is
			// replaced, and submitDiary applies the reverse mapping.
			weatherName = dbDiary.weather.replace("new", "moment_");
		}

		momentEditText = (EditText) findViewById(R.id.moment_edit_text);
		momentEditText.setText(dbDiary.context);
		momentEditText.requestFocus();
	}

	/**
	 * Items are matched by index. With an address set, index 0 clears it and index 1 opens manual
	 * entry. With no address, index 0 starts the automatic lookup and index 1 opens manual entry.
	 */
	private void showAddress() {
		if (addressName != null && addressName.length() > 0) {
			CharSequence[] array = new CharSequence[2];
			array[0] = "删除地点";
			array[1] = "手动设置地点";

			AlertDialog.Builder adb = new AlertDialog.Builder(
					EditMomentActivity.this);
			adb.setTitle(addressName);
			adb.setItems(array, (dialog, which) -> {
				if (which == 0) {
					// Clearing only resets the field and icon; the empty value is written on the
					// next save.
					addressName = "";
					addressButton
							.setBackgroundResource(R.mipmap.moment_address_button);
				} else if (which == 1) {
					showCustomAddress();
				}
			});
			adb.create().show();
		} else {
			CharSequence[] array = new CharSequence[2];
			array[0] = "自动获取地点";
			array[1] = "手动设置地点";

			AlertDialog.Builder adb = new AlertDialog.Builder(
					EditMomentActivity.this);
			adb.setTitle("选择操作");
			adb.setItems(array, (dialog, which) -> {
				if (which == 0) {
					update();
				} else if (which == 1) {
					showCustomAddress();
				}
			});
			adb.create().show();
		}
	}

	/**
	 * The manual entry result comes back through onActivityResult under INT_ADDRESS_MENU.
	 */
	private void showCustomAddress() {
		Intent intent = new Intent(EditMomentActivity.this,
				MomentAddressActivity.class);
		intent.putExtra("addressName", addressName);
		startActivityForResult(intent, INT_ADDRESS_MENU);
	}

	/**
	 * Returns at once. addressName stays as it was until the background lookup writes its result.
	 */
	private void update() {
		UpdateTextTask task = new UpdateTextTask(this);
		task.execute();
	}

	/**
	 * doInBackground runs the location lookup off the UI thread and stores the result directly in
	 * the outer addressName. onPostExecute then runs on the UI thread and updates the icon.
	 */
	class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {
		private final Context context;

		UpdateTextTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// 后台获取当前位置名称
			addressName = LocationUtil.getCNBylocation(context);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A null or empty lookup result leaves the plain address icon in place.
			if (addressName != null && addressName.length() > 0) {
				addressButton.setBackgroundResource(R.mipmap.moment_address_select_button);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch acts only on RESULT_OK, so cancelling a picker keeps the earlier value and
		// icon.
		if (requestCode == INT_CUSTOM_MENU) {
			if (resultCode == RESULT_OK) {
				menuName = data.getStringExtra("menuName");
				String menuImagePath = data.getStringExtra("menuImage");
				if(menuImagePath != null && menuImagePath.length() > 0){
					menuImage = menuImagePath;
				}
			
				// A non-empty menu name marks a custom scene and shows its icon. An empty name
				// falls back to the photo or idea icon, depending on whether photos are selected.
				if(menuName.length() > 0){
					categoryId = "99";
					int iconResId = ImageNameUtil.getDrawableId("com.melviro.orangediary", menuImage.replace(".png", "").replace("-", "_"));
					customMenuButton.setBackgroundResource(iconResId);
				}else{
					if (photoName.length() > 0) {
						categoryId = "2";
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_photo);
					}else{
						categoryId = "1";
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_idear);
					}
				}
			}
		} else if (requestCode == INT_PHOTO_MENU) {
			if (resultCode == RESULT_OK) {
				photoName = data.getStringExtra("photoName");

				if (photoName != null && photoName.length() > 0) {
					String selectImagePathArray[] = photoName.split(",");
					photoNum.setVisibility(View.VISIBLE);
					photoNum.setText("" + selectImagePathArray.length);
					File f = new File(SystemHelper.getFileExistsPathByName(selectImagePathArray[0]));
					if (f.exists()) {
						imageLoader.displayImage(SystemHelper.getLocalImagePathByName(selectImagePathArray[0]), photoButton, options);
					}else{
						imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(selectImagePathArray[0], "showPhoto320"), photoButton, options);
					}
					// A custom scene keeps its own icon; otherwise the scene icon follows whether
					// any photos remain selected.
					if(!categoryId.equals("99")){
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_photo);
					}
				} else {
					photoNum.setVisibility(View.GONE);
					photoButton.setImageResource(R.mipmap.moment_photo_button);
					if(!categoryId.equals("99")){
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_idear);
					}
				}
			}
		} else if (requestCode == INT_SOUND_MENU) {
			if (resultCode == RESULT_OK) {
				soundPath = data.getStringExtra("soundPath");
				soundTime = data.getStringExtra("soundTime");
			
				if (soundPath != null && soundPath.length() > 0) {
					soundButton.setBackgroundResource(R.mipmap.moment_sound_select_button);
				} else {
					soundButton.setBackgroundResource(R.mipmap.moment_sound_button);
				}
			}
		} else if (requestCode == INT_ADDRESS_MENU) {
			if (resultCode == RESULT_OK) {
				String customAddressName = data.getStringExtra("addressName");
				// A null or empty result clears the address, so the picker can also be used to
				// remove it.
				if (customAddressName != null && customAddressName.length() > 0) {
					addressName = customAddressName;
					addressButton
							.setBackgroundResource(R.mipmap.moment_address_select_button);
				} else {
					addressName = "";
					addressButton
							.setBackgroundResource(R.mipmap.moment_address_button);
				}
			}
		} else if (requestCode == INT_FRIEND_MENU) {
			if (resultCode == RESULT_OK) {
				friendName = data.getStringExtra("friendName");
				if (friendName != null && friendName.length() > 0) {
					friendButton
							.setBackgroundResource(R.mipmap.moment_friend_select_button);
				} else {
					friendButton
							.setBackgroundResource(R.mipmap.moment_friend_button);
				}
			}
		} else if (requestCode == INT_FACE_MENU) {
			if (resultCode == RESULT_OK) {
				faceName = data.getStringExtra("faceName");
				weatherName = data.getStringExtra("weatherName");
				// The icon name is derived as in onCreate, for example "moment_mood1.png" gives
				// "diary_face1".
				if (faceName.length() > 0) {
					int iconResId = ImageNameUtil.getDrawableId("com.melviro.orangediary", faceName.replace("moment_mood", "diary_face").replace(".png", ""));
					faceButton.setBackgroundResource(iconResId);
				} else {
					faceButton.setBackgroundResource(R.mipmap.moment_face_button);
				}
			}
		} else if (requestCode == INT_TAG_MENU) {
			if (resultCode == RESULT_OK) {
				String customTagName = data.getStringExtra("tagName");
				// As with the address, an empty returned tag clears tagName instead of keeping the
				// old one.
				if (customTagName != null && customTagName.length() > 0) {
					tagName = customTagName;
					tagButton
							.setBackgroundResource(R.mipmap.moment_tag_select_button);
				} else {
					tagName = "";
					tagButton
							.setBackgroundResource(R.mipmap.moment_tag_button);
				}
			}
		}
	}

	/**
	 * Minute precision only, in the form "yyyy-MM-dd HH:mm"; seconds are dropped here.
	 */
	private String getCurrDate(Date currDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(currDate);
	}

	/**
	 * 将修改后的微记录及新增资源保存到DB
	 */
	private void submitDiary() {
		// At least one of text, photo or sound is required. momentEditText.length() is the number
		// of characters typed.
		if (momentEditText.length() <= 0 && photoName.length() <= 0
				&& soundPath.length() <= 0) {
			new AlertDialog.Builder(this).setTitle("保存提示")
					.setMessage("文字，照片，语音必须选择一项")
					.setPositiveButton("确定", null).show();
		} else {
			// timeDate holds only minutes, so the current second is appended before parsing, for
			// example "08:30" plus "15" gives "08:30:15".
			String currentSecond = DateFormatHelper.getSecond();
			Date diaryTime = DateFormatHelper.StrToDate(timeDate + ":"
					+ currentSecond);
			DBManager dbManager = new DBManager(this);
			// 保存ModifyDiary Sql
			Diary dbDiary = new Diary();
			// Each saved edit resets the sync status and version to "0".
			dbDiary.synStatus = "0";
			dbDiary.version = "0";
			dbDiary.context = momentEditText.getText().toString();
			// A non-custom scene is recomputed from the photo selection, so adding or removing
			// photos switches the category between "2" and "1".
			if (!categoryId.equals("99")) {
				// 场景
				if (photoName.length() > 0) {
					dbDiary.sceneImg = "custom-menu-photo.png";
					categoryId = "2";
				} else {
					dbDiary.sceneImg = "custom-menu-idear.png";
					categoryId = "1";
				}
			} else {
				// Turns underscores back into hyphens, the reverse of the mapping used for the
				// drawable name.
				dbDiary.sceneImg = menuImage.replace("_", "-");
				dbDiary.sceneName = menuName;
			}
			dbDiary.categoryId = categoryId;

			// 照片
			dbDiary.imagePath = photoName;
			// The sound fields are set only when a duration exists. A quote is appended if it is
			// missing, for example "12" is stored as 12".
			if(soundTime != null && soundTime.length() > 0){
				if(!soundTime.contains("\"")){
					dbDiary.soundCount =  soundTime + "\"";
				}else{
					dbDiary.soundCount =  soundTime;
				}
				dbDiary.soundPath = soundPath;
			}
			dbDiary.addressName = addressName;
			dbDiary.friend = friendName;
			// Reverses the load-time mappings, for example "moment_mood1.png" is stored as
			// "diary-mood1.png".
			dbDiary.weather = weatherName.replace("moment_", "new");
			dbDiary.diaryFace = faceName.replace("moment_", "diary-");
			dbDiary.tagName = tagName;

			// All date fields, including createTime, come from the one edited time.
			dbDiary.createYmd = DateFormatHelper.getYYYYMMDD(diaryTime);
			dbDiary.createYm = DateFormatHelper.getYYYYMM(diaryTime);
			dbDiary.createMd = DateFormatHelper.getMMDD(diaryTime);
			dbDiary.sortTime = DateFormatHelper.getSortTime(diaryTime);
			dbDiary.createTime = DateFormatHelper.getYMDHMS(diaryTime);
			dbDiary.updateTime = DateFormatHelper.getYMDHMS(diaryTime);
			// 修改更新
			dbManager.updateMomentById(momentId, dbDiary);
			// 保存资源语音
			if(soundPath != null && soundPath.length() > 0){
				// A sound Resource row is added only when the path differs from the one loaded.
				if(!oldSoundPath.equals(soundPath)){
					Resource dbResource = new Resource();
					dbResource.diaryId = "0";
					dbResource.resourcePath = soundPath;
					dbResource.resourceRootPath = "/audio/";
					dbResource.resourceUpDownFlag = "0";
					dbResource.resourceSyncFlag = "0";
					dbResource.errorCount = "0";
					dbResource.deleteFlag = "0";
					dbManager.addResource(dbResource);
				}
			}
			// 保存资源照片
			if(photoName != null && photoName.length() > 0){
				// The whole comma list is compared. On any change, every name in the new list gets
				// a row, so "a,b" changed to "a,b,c" adds rows for a, b and c.
				if(!oldImagePath.equals(photoName)){
					String selectImagePathArray[] = photoName.split(",");
					for (String photoName : selectImagePathArray) {
						Resource dbResource = new Resource();
						dbResource.diaryId = "0";
						dbResource.resourcePath = photoName;
						dbResource.resourceRootPath = "/images/";
						dbResource.resourceUpDownFlag = "0";
						dbResource.resourceSyncFlag = "0";
						dbResource.errorCount = "0";
						dbResource.deleteFlag = "0";
						dbManager.addResource(dbResource);
					}
				}
			}
			// Closes the DBManager created in this method; the one created in onCreate is closed
			// in onDestroy.
			dbManager.closeDB();
			// The launching activity receives RESULT_OK only after a successful save; goback and
			// the home item finish without a result.
			setResult(RESULT_OK);
			finish();
		}
	}

	private void goback() {
		finish();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	        // Closes the database manager opened in onCreate.
	        if(dbManager != null){
				dbManager.closeDB();
			}
	  }
	
}
