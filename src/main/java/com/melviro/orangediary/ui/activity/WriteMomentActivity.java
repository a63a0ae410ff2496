/*
 * Runs the screen for composing one diary moment, whose state lives in plain string fields until
 * it is saved. A text box takes the entry, and each attachment button (category box, photo, sound,
 * address, friend, tag, weather and mood) opens a picker screen via startActivityForResult,
 * passing the current value in. onActivityResult stores the returned value and switches the button
 * icon between its empty and selected look. The address can also be filled in automatically by
 * GetAddressTask after a runtime location-permission check. Saving builds a Diary row plus one
 * Resource row per audio file and per photo through DBManager, then finishes with RESULT_OK.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.Bimp;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.LocationUtil;
import com.melviro.orangediary.common.MomentTimeDialog;
import com.melviro.orangediary.common.MomentTimeListener;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every picker result comes back through onActivityResult, which dispatches on the request codes
 * below, so each code must stay unique within this activity.
 */
public class WriteMomentActivity extends BaseActivity {
	public static final int INT_CUSTOM_MENU = 1;
	public static final int INT_PHOTO_MENU = 3;
	public static final int INT_SOUND_MENU = 4;
	public static final int INT_ADDRESS_MENU = 5;
	public static final int INT_FRIEND_MENU = 6;
	public static final int INT_FACE_MENU = 7;
	public static final int INT_TAG_MENU = 8;
	/**
	 * Used only to match the answer in onRequestPermissionsResult; it is separate from the picker
	 * codes because it goes through the permission callback instead.
	 */
	private static final int REQUEST_ADDRESS_PERMISSION_CODE = 900; //请求权限码

	private EditText momentEditText;
	private Button customMenuButton;
	private Button timeButton;
	private ImageView photoButton;
	private TextView photoNum;
	private Button soundButton;
	private Button addressButton;
	private Button friendButton;
	private Button tagButton;
	private Button faceButton;

	/**
	 * An empty string means nothing is chosen for that attachment; the save and back checks test
	 * length(), so these fields are kept non-null where the code sets them directly.
	 */
	private String menuName = "";
	private String menuImage = "custom_menu_idear.png";
	private String timeDate = "";
	private String photoName = "";
	private String soundPath = "";
	private String soundTime = "";
	/**
	 * Volatile because GetAddressTask writes this on its background thread and onPostExecute and
	 * showAddress read it on the main thread.
	 */
	private volatile String addressName = "";
	private String friendName = "";
	private String faceName = "";
	private String weatherName = "";
	private String tagName = "";
	/**
	 * Category code stored on the diary: "1" for text only, "2" when photos are attached, "99" for
	 * a custom category box; realSubmitDiary recomputes "1"/"2" at save time unless it is "99".
	 */
	private String categoryId = "1";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消窗口标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_moment);

		//设置标题
		TextView headerText = (TextView) this.findViewById(R.id.header_title_text);
		headerText.setText(R.string.write_moment_title);

		//设置头部背景
		ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
		headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

		//设置返回按钮
		Button backBtn = (Button) findViewById(R.id.header_goback_button);
		backBtn.setOnClickListener(v -> goback());

		//设置完成按钮
		Button saveBtn = (Button) findViewById(R.id.header_confirm_button);
		saveBtn.setText(R.string.saveBtnText);
		saveBtn.setOnClickListener(v -> submitDiary());

		//自定义分类箱
		customMenuButton = (Button) findViewById(R.id.moment_custom_menu_button);
		customMenuButton.setBackgroundResource(R.mipmap.custom_menu_idear);
		customMenuButton.setOnClickListener(v -> {
			Intent intent = new Intent(WriteMomentActivity.this, MomentCustonMenuActivity.class);
			intent.putExtra("menuName", menuName);
			startActivityForResult(intent, INT_CUSTOM_MENU);
		});

		// The launching screen may pass an "inputDate" extra to preset the entry time; otherwise
		// the current time is used.
		Date initialDate = new Date();
		String inputDate = getIntent().getStringExtra("inputDate");
		if (inputDate != null && inputDate.length() > 0) {
			initialDate = DateFormatHelper.StrToDate(inputDate);
		}

		//设置日期选择
		timeDate = getCurrDate(initialDate);
		timeButton = (Button) findViewById(R.id.moment_time_button);
		timeButton.setText(timeDate);
		timeButton.setOnClickListener(v -> {
			// The lambda parameter shadows the field, so the field is written through
			// WriteMomentActivity.this; an empty selection leaves the old time in place.
			MomentTimeListener timeListener = (timeDate, dialog) -> {
				if (timeDate.length() > 0) {
					WriteMomentActivity.this.timeDate = timeDate;
					//把选择好的时间更新到按钮上
					timeButton.setText(timeDate);
				}
				dialog.dismiss();
			};
			// The dialog opens at the time shown on the button, so reopening it starts from the
			// last choice.
			new MomentTimeDialog.Builder(WriteMomentActivity.this,
					timeListener, timeButton.getText().toString())
					.create().show();
		});

		//照片添加
		photoButton = (ImageView) findViewById(R.id.moment_photo_button);
		photoButton.setImageResource(R.mipmap.moment_photo_button);
		photoButton.setOnClickListener(v -> {
			Intent intent = new Intent(WriteMomentActivity.this, MomentPhotoActivity.class);
			intent.putExtra("photoName", photoName);
			startActivityForResult(intent, INT_PHOTO_MENU);
		});

		// The photo count badge stays hidden until a photo result with at least one name comes
		// back.
		photoNum = (TextView) findViewById(R.id.moment_photo_num);
		photoNum.setVisibility(TextView.GONE);

		//语音添加
		soundButton = (Button) findViewById(R.id.moment_sound_button);
		soundButton.setBackgroundResource(R.mipmap.moment_sound_button);
		soundButton.setOnClickListener(v -> {
			Intent intent = new Intent(WriteMomentActivity.this, MomentSoundActivity.class);
			intent.putExtra("soundPath", soundPath);
			intent.putExtra("soundTime", soundTime);
			// The sound picker receives 60 as the "soundLength" extra alongside the current path
			// and time.
			intent.putExtra("soundLength", 60);
			startActivityForResult(intent, INT_SOUND_MENU);
		});

		//地址选择
		addressButton = (Button) findViewById(R.id.moment_address_button);
		addressButton.setBackgroundResource(R.mipmap.moment_address_button);
		addressButton.setOnClickListener(v -> showAddress());

		//标记好友
		friendButton = (Button) findViewById(R.id.moment_friend_button);
		friendButton.setBackgroundResource(R.mipmap.moment_friend_button);
		friendButton.setOnClickListener(v -> {
            Intent intent = new Intent(WriteMomentActivity.this, MomentFriendActivity.class);
            intent.putExtra("friendName", friendName);
            startActivityForResult(intent, INT_FRIEND_MENU);
        });

		//标签选择
		tagButton = (Button) findViewById(R.id.moment_tag_button);
		tagButton.setBackgroundResource(R.mipmap.moment_tag_button);
		tagButton.setOnClickListener(v -> {
            Intent intent = new Intent(WriteMomentActivity.this, MomentTagActivity.class);
            intent.putExtra("tagName", tagName);
            startActivityForResult(intent, INT_TAG_MENU);
        });

		// 天气心情
		faceButton = (Button) findViewById(R.id.moment_face_button);
		faceButton.setBackgroundResource(R.mipmap.moment_face_button);
		faceButton.setOnClickListener(v -> {
            Intent intent = new Intent(WriteMomentActivity.this, MomentWeatherActivity.class);
            intent.putExtra("weatherName", weatherName);
            intent.putExtra("faceName", faceName);
            startActivityForResult(intent, INT_FACE_MENU);
        });

		//文字输入框获得焦点
		momentEditText = (EditText) findViewById(R.id.moment_edit_text);
		momentEditText.requestFocus();
	}

	/**
	 * 地址的处理
	 */
	private void showAddress(){
		/**
		 * 地址处理的逻辑：
		 * 情况一：未设置地址：弹出对话框，可以 手动设置或者自动获取
		 *     手动设置会跳转到地址列表页面，有地址可选
		 *     自动获取会进入异步处理，获取成功之后设置按钮图标
		 * 情况二：已设置地址：弹出对话框可选 删除或者重新设置
		 */
        if(addressName != null && addressName.length() > 0){
        	// An address is already set, so the choices are to clear it or to pick a new one from
        	// the list.
        	final CharSequence[] items = {"删除地点", "手动设置地点"};
    		AlertDialog.Builder builder = new AlertDialog.Builder(WriteMomentActivity.this);
    		builder.setTitle(addressName);
    		builder.setItems(items,
    				(dialog, item) -> {
                        // Clearing resets the field to "" and restores the unselected icon, which
                        // makes the next tap take the unset branch.
                        if (item == 0) {
							addressName = "";
							addressButton.setBackgroundResource(R.mipmap.moment_address_button);
						} else if (item == 1) {
							showCustomAddress();
						}
                    });
    		AlertDialog address = builder.create();
    		address.show();
        }
        else{
		    final CharSequence[] items = {"自动获取地点", "手动设置地点"};
			AlertDialog.Builder builder = new AlertDialog.Builder(WriteMomentActivity.this);
			builder.setTitle("选择操作");
			builder.setItems(items,
					(dialog, item) -> {
                        // Automatic lookup needs both location permissions; if either is missing,
                        // the request is made first and the lookup resumes from
                        // onRequestPermissionsResult.
                        if (item == 0) {
							if(!checkAddressPermission()){
								requestAddressPermissions();
							}else{
								autoGetAddress();
							}
						} else if (item == 1) {
							showCustomAddress();
						}
                    });
			AlertDialog chooseAddress = builder.create();
			chooseAddress.show();
        }
	}


	/**
	 * 手动设置地点
	 */
	private void showCustomAddress(){
    	Intent intent = new Intent(WriteMomentActivity.this, MomentAddressActivity.class);
    	intent.putExtra("addressName", addressName);
    	startActivityForResult(intent, INT_ADDRESS_MENU);
	}

	/**
	 * 自动获取地点
	 */
	private void autoGetAddress(){
		// A new task instance is created each time, because an AsyncTask can only be executed
		// once.
		GetAddressTask getAddressTask = new GetAddressTask(this);
		getAddressTask.execute();
	}

	/**
	 * Each branch acts only on RESULT_OK, so a cancelled picker leaves the stored value and icon
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INT_CUSTOM_MENU) {
			if (resultCode == RESULT_OK) {
				// 获取自定义分类箱的名称和标识
				menuName = data.getStringExtra("menuName");
				// A missing or empty image name keeps the previous menuImage, which starts as the
				// idea icon.
				String menuImage_tmp = data.getStringExtra("menuImage");
				if(menuImage_tmp != null && menuImage_tmp.length() > 0){
					menuImage = menuImage_tmp;
				}

				// 如果有自定义的分类箱
				if(menuName.length() > 0){
					// 设置分类箱按钮
					categoryId = "99";
					// Turns the stored file name into a drawable name, e.g. "custom-menu-x.png"
					// becomes "custom_menu_x" before the resource id lookup.
					int resId = ImageNameUtil.getDrawableId("com.melviro.orangediary", menuImage.replace(".png", "").replace("-", "_"));
					customMenuButton.setBackgroundResource(resId);
				}
				else{
					// 如果有图片
					if(photoName.length() > 0){
						// 设置分类箱按钮
						categoryId = "2";
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_photo);
					}
					// 纯文字
					else{
						// 设置分类箱按钮
						categoryId = "1";
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_idear);
					}
				}
			}
		}
		else if (requestCode == INT_PHOTO_MENU) {
			if (resultCode == RESULT_OK) {
				// 获取照片名称
				photoName = data.getStringExtra("photoName");

				// 如果有图片
				if(photoName != null && photoName.length() > 0){
					// photoName is a comma-separated list; for "a.jpg,b.jpg" the badge shows "2"
					// and the thumbnail comes from "a.jpg".
					String [] photos = photoName.split(",");
					photoNum.setVisibility(TextView.VISIBLE);
					photoNum.setText("" + photos.length);
					Bitmap bitmap = Bimp.getBitmap(photos[0]);
					photoButton.setImageBitmap(bitmap);

					// 如果不是自定义的分类箱
					if(!categoryId.equals("99")){
						// A custom category box ("99") keeps its own icon; otherwise the box icon
						// follows whether photos are attached.
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_photo);
					}
				}
				else{
					// 设置照片按钮
					photoNum.setVisibility(TextView.GONE);
					photoButton.setImageResource(R.mipmap.moment_photo_button);

					// With no photos left the box falls back to the text-only icon, again unless a
					// custom box is chosen.
					if(!categoryId.equals("99")){
						// 设置分类箱按钮
						customMenuButton.setBackgroundResource(R.mipmap.custom_menu_idear);
					}
				}
			}
		}
		else if (requestCode == INT_SOUND_MENU) {
			if (resultCode == RESULT_OK) {
				soundPath = data.getStringExtra("soundPath");
				soundTime = data.getStringExtra("soundTime");

				// The sound icon only reflects soundPath; soundTime is stored as returned.
				if(soundPath != null && soundPath.length() > 0){
					soundButton.setBackgroundResource(R.mipmap.moment_sound_select_button);
				}
				else{
					soundButton.setBackgroundResource(R.mipmap.moment_sound_button);
				}
			}
		}
		else if (requestCode == INT_ADDRESS_MENU) {
			if (resultCode == RESULT_OK) {
				String addressName_tmp = data.getStringExtra("addressName");
				// A null or empty address from the picker is normalised to "", keeping the length
				// checks elsewhere valid.
				if(addressName_tmp != null && addressName_tmp.length() > 0){
					addressName = addressName_tmp;
					addressButton.setBackgroundResource(R.mipmap.moment_address_select_button);
				}
				else{
					addressName = "";
					addressButton.setBackgroundResource(R.mipmap.moment_address_button);
				}

			}
		}
		else if (requestCode == INT_FRIEND_MENU) {
			if (resultCode == RESULT_OK) {
				friendName = data.getStringExtra("friendName");
				if(friendName != null && friendName.length() > 0){
					friendButton.setBackgroundResource(R.mipmap.moment_friend_select_button);
				}
				else{
					friendButton.setBackgroundResource(R.mipmap.moment_friend_button);
				}
			}
		}
		else if (requestCode == INT_FACE_MENU) {
			if (resultCode == RESULT_OK) {
				// Both mood and weather come back from the same picker and are stored together.
				faceName = data.getStringExtra("faceName");
				weatherName = data.getStringExtra("weatherName");

				// 如果选择了心情
				if(faceName.length() > 0){
					// 设置心情按钮
					int resId = ImageNameUtil.getDrawableId("com.melviro.orangediary",
							 faceName.replace("moment_mood", "diary_face").replace(".png", ""));
					faceButton.setBackgroundResource(resId);
				}
				else{
					// 设置心情按钮
					faceButton.setBackgroundResource(R.mipmap.moment_face_button);
				}
			}
		}
		else if (requestCode == INT_TAG_MENU) {
			if (resultCode == RESULT_OK) {
				// As with the address, an empty or missing tag resets the field to "" and the
				// unselected icon.
				String tagName_tmp = data.getStringExtra("tagName");
				if(tagName_tmp != null && tagName_tmp.length() > 0){
					tagName = tagName_tmp;
					tagButton.setBackgroundResource(R.mipmap.moment_tag_select_button);
				}
				else{
					tagName = "";
					tagButton.setBackgroundResource(R.mipmap.moment_tag_button);
				}

			}
		}

		// Runs after every result, including cancelled ones, so focus and the soft keyboard return
		// to the text box when the user comes back.
		showInput();
	}

	/**
	 * SHOW_IMPLICIT asks the input method to show the keyboard, and the system may decline.
	 */
	public void showInput() {
		momentEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(momentEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	private String getCurrDate(Date dt) {
		// Produces minute precision, for example "yyyy-MM-dd HH:mm"; realSubmitDiary appends
		// seconds to this format before parsing it.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(dt);
	}

	private void submitDiary() {
		// 如果都为空，则提示不能保存
		if(momentEditText.length() <= 0 && photoName.length() <= 0 && soundPath.length() <= 0){
	    	// Text, photos and sound are the only content that counts; an entry with just an
	    	// address, tag or mood is refused.
	    	new AlertDialog.Builder(this).setTitle("保存提示").setMessage("文字，照片，语音必须选择一项").setPositiveButton("确定", null).show();
		}
		// 在真正的提交
		else{
			realSubmitDiary();
		}
	}

	private void realSubmitDiary() {
		// 组装Date
		String second = DateFormatHelper.getSecond();
		// Builds the entry time from the chosen minute plus the string from
		// DateFormatHelper.getSecond(); every derived date field below comes from this value.
		Date currTime = DateFormatHelper.StrToDate(timeDate + ":" + second);

		// 保存日记到数据库表diary
		DBManager manager = new DBManager(this);
		Diary diary = new Diary();
		diary.userId = SystemHelper.getUserId(this);
		// 是否被删除：1为删除 0为没有删除
		diary.deleteFlag = "0";
		//是否即时同步的标志
		diary.synStatus = "0";
		//数据的版本
		diary.version = "0";
		//服务器端的id
		diary.remoteId = "0";
		//日记内容
		diary.context = momentEditText.getText().toString();
		//自定义分类箱的名称
		if(!categoryId.equals("99")){
			//分类箱图片
			if(photoName.length() > 0){
				// File names saved on the diary use hyphens, for example "custom-menu-photo.png",
				// while drawable lookups use underscores.
				diary.sceneImg = "custom-menu-photo.png";
				categoryId = "2";
			}
			else{
				diary.sceneImg = "custom-menu-idear.png";
				categoryId = "1";
			}
		}
		else{
			// Turns the underscore form back into the hyphen form, so "custom_menu_idear.png" is
			// saved as "custom-menu-idear.png".
			diary.sceneImg = menuImage.replace("_", "-");
			diary.sceneName = menuName;
		}
		diary.categoryId = categoryId;
		//手机的经纬度地址
		diary.lat = "0.0";
		diary.lon = "0.0";
		//手机经纬度对应的城市名称
		diary.city = "";
		//该条日记图片名称
		diary.imagePath = photoName;
		//语音时间
		if(soundTime != null && soundTime.length() > 0){
			// A trailing double-quote marks the value as a duration; "12" is saved as 12 followed
			// by a quote, and a value that already has one is kept as is.
			if(!soundTime.contains("\"")){
				diary.soundCount = soundTime + "\"";
			}
			else{
				diary.soundCount = soundTime;
			}

			diary.soundPath = soundPath;
		}
		//地址
		diary.addressName = addressName;
		//好友
		diary.friend = friendName;
		//天气
		diary.weather = weatherName.replace("moment_", "new");
		//心情
		diary.diaryFace = faceName.replace("moment_", "diary-");
		//标签
		diary.tagName = tagName;
		// beikao1 takes DateFormatHelper.getRetryFlag of the entry time, and the other beikao
		// fields get fixed defaults.
		diary.beikao1 = DateFormatHelper.getRetryFlag(currTime);
		diary.beikao2 = "0";
		diary.beikao3 = "";
		//存放内容的总字节数
		diary.byteLength = "";

		//年月日
		diary.createYmd = DateFormatHelper.getYYYYMMDD(currTime);
		//年月
		diary.createYm = DateFormatHelper.getYYYYMM(currTime);
		//月日
		diary.createMd = DateFormatHelper.getMMDD(currTime);
		//排序时间
		diary.sortTime = DateFormatHelper.getSortTime(currTime);
		//创建时间
		diary.createTime = DateFormatHelper.getYMDHMS(currTime);
		//更新时间
		diary.updateTime = DateFormatHelper.getYMDHMS(currTime);
		// The diary row is written before any resource rows, and the same manager is reused for
		// all of them until closeDB.
		manager.addDiary(diary);

		// 保存音频到数据库表resource
		if(soundPath != null && soundPath.length() > 0){
			// Resource rows are stored with diaryId "0", with the "0" upload and sync flags set
			// and the error count at zero.
			Resource resource = new Resource();
			resource.diaryId = "0";
			resource.resourcePath = soundPath;
			resource.resourceRootPath = "/audio/";
			// 0 代表待上传
			resource.resourceUpDownFlag = "0";
			// 0 代表待同步
			resource.resourceSyncFlag = "0";
			// 同步资源出错的次数
			resource.errorCount = "0";
			// 是否被删除：1为删除 0为没有删除
			resource.deleteFlag = "0";
			manager.addResource(resource);
		}

		// 保存照片到数据库表resource
		if(photoName != null && photoName.length() > 0){
			// One resource row per comma-separated photo name, each under the "/images/" root.
			String [] photos = photoName.split(",");
			for(String photo : photos){
				Resource resource = new Resource();
				resource.diaryId = "0";
				resource.resourcePath = photo;
				resource.resourceRootPath = "/images/";
				// 0 代表待上传
				resource.resourceUpDownFlag = "0";
				// 0 代表待同步
				resource.resourceSyncFlag = "0";
				// 同步资源出错的次数
				resource.errorCount = "0";
				// 是否被删除：1为删除 0为没有删除
				resource.deleteFlag = "0";
				manager.addResource(resource);
			}
		}

		//关闭数据库连接
		manager.closeDB();

		// 设置返回参数至上一个Activity
		setResult(RESULT_OK);
		// 写日记界面退出
		finish();
	}

	private void goback() {
		// 如果都为空，则直接退出
		if(momentEditText.length() <= 0 && photoName.length() <= 0 && soundPath.length() <= 0){
			// Nothing worth keeping has been entered, so the screen closes without asking.
			finish();
		}
		else{
			// Once text, photos or sound exist, leaving discards them, so the user must confirm;
			// Cancel only closes the dialog.
			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
			dialog.setTitle("删除提醒");
			dialog.setMessage("您确定要删除这篇日记吗？");

			// Confirming only finishes the activity; nothing is saved.
			DialogInterface.OnClickListener dialogListener = (dialogInterface, which) -> closeView();

			dialog.setPositiveButton("确定", dialogListener);
			dialog.setNegativeButton("取消", null);
			dialog.show();
		}
	}


	private void closeView() {
		// 写日记界面退出
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// 监听回退键
			case KeyEvent.KEYCODE_BACK:
				// Returning true uses up the back key, so the system never closes the screen
				// itself and the discard check always runs first.
				goback();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 监听系统的其它事件
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// 监听返回键点击事件
			case android.R.id.home:
				goback();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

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

	/**
	 * 检查是否有精确和粗略定位的权限
	 */
	private boolean checkAddressPermission() {
		// Both fine and coarse location must be granted for this to return true; having only one
		// counts as not granted.
		boolean isGrantLocation = false;
		boolean isGrantCorse = false;

		int fineLocationPermission = ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.ACCESS_FINE_LOCATION);
		if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
			isGrantLocation = true;
		}

		int coarseLocationPermission = ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.ACCESS_COARSE_LOCATION);
		if (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
			isGrantCorse = true;
		}

		if(isGrantLocation && isGrantCorse){
			return true;
		}
		else{
			return false;
		}

	}

	/**
	 * 请求地址权限
	 */
	private void requestAddressPermissions() {
		// Asks for both permissions in one request, matching what checkAddressPermission tests.
		String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};

		requestPermissions(permissions, REQUEST_ADDRESS_PERMISSION_CODE);
	}

	/**
	 * 请求权限回调方法
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == REQUEST_ADDRESS_PERMISSION_CODE){
			// Both location permissions are needed, as checkAddressPermission asks.
			boolean getPermission = grantResults.length > 0;
			// An empty result array, which happens when the request is interrupted, starts as
			// false; any single denial also makes it false.
			for(int i=0 ; i < grantResults.length; i++){
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					getPermission = false;
				}
			}
			// On success the lookup starts right away, without asking the user again through
			// showAddress.
			if(getPermission){
				autoGetAddress();
			}else{
				Toast.makeText(AppInit.getContextObject(), "您尚未授予访问位置的权限", Toast.LENGTH_SHORT).show();
			}

		}
	}


	/**
	 * Inner class so that it can write addressName and update addressButton on the activity;
	 * onPostExecute calls Toast with the activity instance, while the lookup uses the context
	 * passed in.
	 */
	class GetAddressTask extends AsyncTask<Void, Integer, Integer> {
		private final Context context;

		GetAddressTask(Context context) {
			this.context = context;
		}


		@Override
		protected Integer doInBackground(Void... params) {
			// 获取地址
			addressName = LocationUtil.getCNBylocation(this.context);
			// The result is passed through the shared addressName field, not through the return
			// value, so onPostExecute ignores its argument.
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the main thread, so the icon is changed here rather than in
			// doInBackground; a null or empty address shows a failure toast and leaves the icon
			// unchanged.
			if (addressName != null && addressName.length() > 0) {
				// 设置地址图标
				addressButton.setBackgroundResource(R.mipmap.moment_address_select_button);
			} else {
				Toast.makeText(WriteMomentActivity.this, "获取地理位置失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
