/*
 * Shows one diary moment, read from the database by the id in the launching intent, and lets the
 * user view its pictures, play its sound, edit it or delete it. onCreate binds the views and
 * queries the record, then displayMomentDetail fills them. The same method runs again from
 * onActivityResult with the re-read record after EditMomentActivity returns RESULT_OK. A
 * MediaPlayer plays the moment's sound; its state is tracked by two flags that the click listener,
 * startPlaySound, stopPlaySound, playComplete, onPause and goback all share. Leaving sets result
 * 10001 after a delete or 10002 after an edit.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class MomentDetailActivity extends BaseActivity {

	/**
	 * Created in onCreate only when a non-zero momentId arrives and closed in onDestroy; otherwise
	 * it stays null, which is why onDestroy checks it.
	 */
	private DBManager dbManager;
	/**
	 * The record on screen; replaced by a fresh query after a successful edit, and its _id and
	 * imagePath are read again by imageBrower, editMoment and deleteMoment.
	 */
	private Diary moment;

	/**
	 * Containers for one to five pictures; displayMomentDetail makes at most one of them visible,
	 * chosen by how many comma-separated names imagePath holds.
	 */
	private RelativeLayout momentImg1pic, momentImg2pics, momentImg3pics,
			momentImg4pics, momentImg5pics;
	private TextView momentContext;
	private TextView address;
	private TextView friend;
	private ImageView iconFace;
	private ImageView iconWeather;
	private ImageView iconTag;
	private ImageView iconSound;
	private RelativeLayout sound;
	private ImageView soundImg;
	private TextView soundCount;
	private TextView time;
	private TextView tag;

	/**
	 * Assigned by displayMomentDetail to the image views inside the visible container; slots
	 * beyond the picture count keep whatever they held before, and only non-null ones get a click
	 * listener.
	 */
	private ImageView momentImage1;
	private ImageView momentImage2;
	private ImageView momentImage3;
	private ImageView momentImage4;
	private ImageView momentImage5;

	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows album_default_photo while an image loads and lost_photo if loading fails, and caches
	 * downloaded images on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.album_default_photo)
			.showImageOnFail(R.mipmap.lost_photo).cacheOnDisk(true).build();

	/**
	 * Becomes true once an edit returns RESULT_OK; goback then sets result 10002 so the caller can
	 * tell the moment changed.
	 */
	private boolean editFlag = false;
	/**
	 * Non-null only between startPlaySound creating a player and playComplete releasing it.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Base audio directory. displayMomentDetail sets audioPath to it plus the moment's sound name.
	 */
	private final String audioDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/maydiary/audio/";
	private String audioPath;
	/**
	 * Together with pauseFlag this gives three states: idle (both false), playing (play true,
	 * pause false) and paused (both true); playComplete returns to idle.
	 */
	private boolean playFlag = false;
	private boolean pauseFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moment_detail);
		((TextView) findViewById(R.id.header_title_text))
				.setText(R.string.moment_detail_title);
		((ImageView) findViewById(R.id.header_bg_image))
				.setBackgroundColor(Color.parseColor(SystemHelper
						.getThemeColor()));
		((Button) findViewById(R.id.header_goback_button))
				.setOnClickListener(v -> goback());
		Button btn = (Button) findViewById(R.id.header_confirm_button);
		btn.setText(R.string.diaryDetailMoreBtnText);
		btn.setOnClickListener(v -> moreMoment());
		// A missing extra yields 0, in which case no detail view is bound, no query runs and only
		// the header is set up.
		int momentId = getIntent().getIntExtra("momentId", 0);
		if (momentId != 0) {
			dbManager = new DBManager(this);
			momentImg1pic = (RelativeLayout) findViewById(R.id.moment_detail_1_pic);
			momentImg2pics = (RelativeLayout) findViewById(R.id.moment_detail_2_pics);
			momentImg3pics = (RelativeLayout) findViewById(R.id.moment_detail_3_pics);
			momentImg4pics = (RelativeLayout) findViewById(R.id.moment_detail_4_pics);
			momentImg5pics = (RelativeLayout) findViewById(R.id.moment_detail_5_pics);
			momentContext = (TextView) findViewById(R.id.moment_detail_mommet_context);
			address = (TextView) findViewById(R.id.moment_detail_mommet_address);
			friend = (TextView) findViewById(R.id.moment_detail_mommet_friend);
			iconFace = (ImageView) findViewById(R.id.moment_detail_icons_face);
			iconWeather = (ImageView) findViewById(R.id.moment_detail_icons_weather);
			iconTag = (ImageView) findViewById(R.id.moment_detail_icons_tag);
			iconSound = (ImageView) findViewById(R.id.moment_detail_icons_sound);
			sound = (RelativeLayout) findViewById(R.id.moment_detail_icons_button_sound);
			soundImg = (ImageView) findViewById(R.id.moment_detail_button_sound_img);
			soundCount = (TextView) findViewById(R.id.moment_detail_button_sound_context);
			time = (TextView) findViewById(R.id.moment_detail_tt_time);
			tag = (TextView) findViewById(R.id.moment_detail_tt_tag);
			moment = dbManager.queryMomentById(momentId);
			displayMomentDetail(moment);
		}

		// Runs whether or not a moment was loaded, passing a granted policy result to MobSDK.
		MobSDK.submitPolicyGrantResult(true, null);
	}

	/**
	 * Fills every view from the given record. Each optional field either hides its view or shows a
	 * gray icon when it is null or empty.
	 */
	private void displayMomentDetail(Diary moment) {
		if (moment.imagePath != null && !moment.imagePath.equals("")) {
			// Names are comma-separated, and split drops trailing empty strings, so "a.jpg,b.jpg,"
			// yields two names and selects the two-picture layout. A count above five matches no
			// branch, so no container's visibility changes.
			String[] imgPath = moment.imagePath.split(",");
			if (imgPath.length == 1) {
				momentImg1pic.setVisibility(View.VISIBLE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.GONE);
				momentImage1 = (ImageView) findViewById(R.id.moment_detail_1_pic_img1);
				// 取本地的图片资源
				// A name with a local file is shown from local storage. Otherwise it is loaded
				// from Aliyun, and the second argument picks the remote image variant for this
				// slot.
				File file1 = new File(SystemHelper.getFileExistsPathByName(imgPath[0]));
				if (file1.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[0]),
							momentImage1, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[0],
									"diaryDetail1One375"), momentImage1, options);
				}
			} else if (imgPath.length == 2) {
				// Each remaining branch follows the same pattern: show one container, bind that
				// many image views, then load each name from local storage or from Aliyun with a
				// variant chosen per slot.
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.VISIBLE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.GONE);
				momentImage1 = (ImageView) findViewById(R.id.moment_detail_2_pics_img1);
				momentImage2 = (ImageView) findViewById(R.id.moment_detail_2_pics_img2);

				// 取本地的图片资源
				File file1 = new File(SystemHelper.getFileExistsPathByName(imgPath[0]));
				if (file1.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[0]),
							momentImage1, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[0],
									"diaryDetail2One375"), momentImage1, options);
				}

				File file2 = new File(SystemHelper.getFileExistsPathByName(imgPath[1]));
				if (file2.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[1]),
							momentImage2, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[1],
									"diaryDetail2Two375"), momentImage2, options);
				}

			} else if (imgPath.length == 3) {
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.VISIBLE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.GONE);
				momentImage1 = (ImageView) findViewById(R.id.moment_detail_3_pics_img1);
				momentImage2 = (ImageView) findViewById(R.id.moment_detail_3_pics_img2);
				momentImage3 = (ImageView) findViewById(R.id.moment_detail_3_pics_img3);

				// 取本地的图片资源
				File file1 = new File(SystemHelper.getFileExistsPathByName(imgPath[0]));
				if (file1.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[0]),
							momentImage1, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[0],
									"diaryDetail3One375"), momentImage1, options);
				}

				File file2 = new File(SystemHelper.getFileExistsPathByName(imgPath[1]));
				if (file2.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[1]),
							momentImage2, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[1],
									"diaryDetail3One375"), momentImage2, options);
				}
				File file3 = new File(SystemHelper.getFileExistsPathByName(imgPath[2]));
				if (file3.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[2]),
							momentImage3, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[2],
									"diaryDetail3Three375"), momentImage3, options);
				}
			} else if (imgPath.length == 4) {
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.VISIBLE);
				momentImg5pics.setVisibility(View.GONE);
				momentImage1 = (ImageView) findViewById(R.id.moment_detail_4_pics_img1);
				momentImage2 = (ImageView) findViewById(R.id.moment_detail_4_pics_img2);
				momentImage3 = (ImageView) findViewById(R.id.moment_detail_4_pics_img3);
				momentImage4 = (ImageView) findViewById(R.id.moment_detail_4_pics_img4);

				// 取本地的图片资源
				File file1 = new File(SystemHelper.getFileExistsPathByName(imgPath[0]));
				if (file1.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[0]),
							momentImage1, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[0],
									"diaryDetail4One375"), momentImage1, options);
				}

				File file2 = new File(SystemHelper.getFileExistsPathByName(imgPath[1]));
				if (file2.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[1]),
							momentImage2, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[1],
									"diaryDetail4One375"), momentImage2, options);
				}
				File file3 = new File(SystemHelper.getFileExistsPathByName(imgPath[2]));
				if (file3.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[2]),
							momentImage3, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[2],
									"diaryDetail4Three375"), momentImage3, options);
				}
				File file4 = new File(SystemHelper.getFileExistsPathByName(imgPath[3]));
				if (file4.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[3]),
							momentImage4, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[3],
									"diaryDetail4Three375"), momentImage4, options);
				}

			} else if (imgPath.length == 5) {
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.VISIBLE);
				momentImage1 = (ImageView) findViewById(R.id.moment_detail_5_pics_img1);
				momentImage2 = (ImageView) findViewById(R.id.moment_detail_5_pics_img2);
				momentImage3 = (ImageView) findViewById(R.id.moment_detail_5_pics_img3);
				momentImage4 = (ImageView) findViewById(R.id.moment_detail_5_pics_img4);
				momentImage5 = (ImageView) findViewById(R.id.moment_detail_5_pics_img5);

				// 取本地的图片资源
				File file1 = new File(SystemHelper.getFileExistsPathByName(imgPath[0]));
				if (file1.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[0]),
							momentImage1, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[0],
									"diaryDetail5One375"), momentImage1, options);
				}

				File file2 = new File(SystemHelper.getFileExistsPathByName(imgPath[1]));
				if (file2.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[1]),
							momentImage2, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[1],
									"diaryDetail2Two375"), momentImage2, options);
				}
				File file3 = new File(SystemHelper.getFileExistsPathByName(imgPath[2]));
				if (file3.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[2]),
							momentImage3, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[2],
									"diaryDetail3Three375"), momentImage3, options);
				}
				File file4 = new File(SystemHelper.getFileExistsPathByName(imgPath[3]));
				if (file4.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[3]),
							momentImage4, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[3],
									"diaryDetail4Three375"), momentImage4, options);
				}
				File file5 = new File(SystemHelper.getFileExistsPathByName(imgPath[4]));
				if (file5.exists()) {
					imageLoader.displayImage(
							SystemHelper.getLocalImagePathByName(imgPath[4]),
							momentImage5, options);
				} else {
					// 取阿里云图片资源
					imageLoader.displayImage(SystemHelper
							.getAliyunImagePathByName(imgPath[4],
									"diaryDetail5Five375"), momentImage5, options);
				}

			}
			// The index passed to imageBrower matches the position in imgPath, so the pager opens
			// on the tapped picture.
			if (momentImage1!=null){
				momentImage1.setOnClickListener(v -> imageBrower(0));
			}
			if (momentImage2!=null){
				momentImage2.setOnClickListener(v -> imageBrower(1));
			}
			if (momentImage3!=null){
				momentImage3.setOnClickListener(v -> imageBrower(2));
			}
			if (momentImage4!=null){
				momentImage4.setOnClickListener(v -> imageBrower(3));
			}
			if (momentImage5!=null){
				momentImage5.setOnClickListener(v -> imageBrower(4));
			}
		} else {
			// No image names: all five containers are hidden.
			momentImg1pic.setVisibility(View.GONE);
			momentImg2pics.setVisibility(View.GONE);
			momentImg3pics.setVisibility(View.GONE);
			momentImg4pics.setVisibility(View.GONE);
			momentImg5pics.setVisibility(View.GONE);
		}

		if (moment.context != null && moment.context.length() > 0) {
			momentContext.setVisibility(View.VISIBLE);
			momentContext.setText(moment.context);
		} else {
			momentContext.setVisibility(View.GONE);
		}

		if (moment.addressName != null && moment.addressName.length() > 0) {
			address.setVisibility(View.VISIBLE);
			address.setText("我在：" + moment.addressName);
		} else {
			address.setVisibility(View.GONE);
		}

		if (moment.friend != null && moment.friend.length() > 0) {
			friend.setVisibility(View.VISIBLE);
			friend.setText("我和：" + moment.friend);
		} else {
			friend.setVisibility(View.GONE);
		}

		if (moment.diaryFace == null || moment.diaryFace.equals("")) {
			iconFace.setImageResource(R.mipmap.moment_detail_face_gray);
		} else {
			// The stored file name becomes a drawable name: "face-1.png" turns into "face_1",
			// because Android resource names cannot hold hyphens, and ImageNameUtil looks it up in
			// this package.
			iconFace.setImageResource(ImageNameUtil.getDrawableId(
					"com.melviro.orangediary",
					moment.diaryFace.replace("-", "_").replace(".png", "")
							.replace(".jpg", "")));
		}
		if (moment.weather == null || moment.weather.equals("")) {
			iconWeather.setImageResource(R.mipmap.moment_detail_weather_gray);
		} else {
			// Same conversion, plus every "new" is replaced: "newsun.png" becomes
			// "moment_detail_sun".
			iconWeather.setImageResource(ImageNameUtil.getDrawableId(
					"com.melviro.orangediary",
					moment.weather.replace("-", "_").replace(".png", "")
							.replace(".jpg", "").replace("new", "moment_detail_")));
		}
		// The tag icon switches between its colored and gray versions, and the tag text is shown
		// only when there is a name.
		if (moment.tagName != null && !moment.tagName.equals("")) {
			tag.setVisibility(View.VISIBLE);
			iconTag.setImageResource(R.mipmap.moment_detail_tag);
			tag.setText(moment.tagName);
		} else {
			iconTag.setImageResource(R.mipmap.moment_detail_tag_gray);
			tag.setVisibility(View.GONE);
		}
		// Without a sound name the button is made INVISIBLE rather than GONE, so it keeps its
		// layout space.
		if (moment.soundPath != null && !moment.soundPath.equals("")) {
			iconSound.setImageResource(R.mipmap.moment_detail_sound);
			soundImg.setImageResource(getPlaySoundImage());
			soundCount.setText(moment.soundCount);
			soundCount.setTextColor(getContextColor());
			// audioDir already ends with a slash, so the stored name is appended directly.
			audioPath = audioDir + moment.soundPath;
			// Taps walk the three-state cycle: idle starts a new player, playing pauses, paused
			// resumes. The last branch is reached only with both flags true.
			soundImg.setOnClickListener(v -> {
				if (!playFlag && !pauseFlag) {
					startPlaySound();
				} else if (playFlag && !pauseFlag) {
					stopPlaySound();
				} else if (playFlag) {
					startPlaySound();
				}
			});
		} else {
			iconSound.setImageResource(R.mipmap.moment_detail_sound_gray);
			sound.setVisibility(View.INVISIBLE);
		}
		// The time reads year, month and day joined by the Chinese markers 年, 月 and 日, then four
		// spaces and the hour-minute text; a missing updateTime hides the view but keeps its
		// space.
		if (moment.updateTime != null && !moment.updateTime.equals("")) {
			Date d = DateFormatHelper.StrToDate(moment.updateTime);
			time.setText(DateFormatHelper.getYY(d) + "年"
					+ DateFormatHelper.getMMNoZero(d) + "月"
					+ DateFormatHelper.getddNoZero(d) + "日" + "    "
					+ DateFormatHelper.getHHmm(d));
		} else {
			time.setVisibility(View.INVISIBLE);
		}
	}

	private int getContextColor() {
		return 0;
	}

	private int getPlaySoundImage() {
		return 0;
	}

	private int getStopSoundImage() {
		return 0;
	}

	private void imageBrower(int position) {
		// Image URLs are rebuilt from the moment shown now. A local file becomes
		// IMAGE_SD_URL_PATH plus its name, and a missing one becomes the full-size Aliyun variant.
		String[] imgPath = moment.imagePath.split(",");
		// clone gives an array of the same length that is then overwritten slot by slot, while
		// imgPath keeps the bare names for the existence check.
		String[] imgUrl = imgPath.clone();
		for (int i = 0; i < imgUrl.length; i++) {
			File file = new File(SystemHelper.getFileExistsPathByName(imgPath[i]));
			if (file.exists()) {
				imgUrl[i] = ConstentCommon.IMAGE_SD_URL_PATH + imgUrl[i];
			} else {
				imgUrl[i] = SystemHelper.getAliyunImagePathByName(imgUrl[i],
						"photoFull375");
			}
		}
		Intent intent = new Intent(MomentDetailActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", imgUrl);
		// image_index is the tapped slot, so the pager starts on that picture.
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * start sound
	 */
	private void startPlaySound() {
		// Resume path: the paused player carries on from where it stopped instead of being
		// rebuilt.
		if (playFlag && pauseFlag) {
			pauseFlag = false;
			soundImg.setImageResource(getStopSoundImage());
			mPlayer.start();
		} else {
			playFlag = true;
			soundImg.setImageResource(getStopSoundImage());

			// Fresh start: prepare blocks until the file at audioPath is ready, so a missing or
			// unreadable file surfaces as the IOException below and returns to idle.
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(audioPath);
				mPlayer.prepare();
				mPlayer.start();
				// Both a natural end and a playback error return to idle and release the player.
				// Because the error listener returns false, MediaPlayer also calls the completion
				// listener, so playComplete can run twice; the second run finds mPlayer null and
				// only clears the flags.
				mPlayer.setOnCompletionListener(mp -> playComplete());
				mPlayer.setOnErrorListener((mp, what, extra) -> {
					playComplete();
					return false;
				});

			} catch (IOException e) {
				playComplete();
			}
		}
	}

	/**
	 * complete sound
	 */
	private void playComplete() {
		// Callable in any state: with no player it only clears the flags, which lets onPause and
		// both error paths call it without checks.
		playFlag = false;
		pauseFlag = false;
		if (mPlayer != null) {
			soundImg.setImageResource(getPlaySoundImage());
			mPlayer.release();
		}
		mPlayer = null;
	}

	private void stopPlaySound() {
		// Only reached from the playing state, where mPlayer is non-null; the player is kept so
		// startPlaySound can resume it.
		pauseFlag = true;
		mPlayer.pause();
		soundImg.setImageResource(getPlaySoundImage());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101 is the request code editMoment uses; any other result, including a cancelled edit,
		// leaves the screen unchanged.
		if (requestCode == 101 && resultCode == RESULT_OK) {

			// Re-read by id so the screen shows what EditMomentActivity saved, not the old copy.
			moment = dbManager.queryMomentById(moment._id);
			displayMomentDetail(moment);
			editFlag = true;

		}
	}

	private void moreMoment() {
		final CharSequence[] items = { "编辑", "删除" };
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("选择操作");
		// which is the index into items: 0 ("Edit") opens the editor, 1 ("Delete") asks for
		// confirmation first.
		alertBuilder.setItems(items, (dialog,which) -> {
				if (which == 0) {
					editMoment();
				} else if (which == 1) {
					showDeleteDialog();
				}
		});
		alertBuilder.create().show();

	}

	private void editMoment() {
		Intent intent = new Intent();
		intent.setClass(this, EditMomentActivity.class);
		intent.putExtra("momentId", moment._id);

		// The result comes back to onActivityResult under the same 101 code.
		startActivityForResult(intent, 101);
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提醒");
		builder.setMessage("您确定要删除这篇点滴吗？");
		builder.setPositiveButton("确定删除", (dialog,which) -> {
				// deleteMoment returns 1 or 0, so only a removed row closes the screen with result
				// 10001; otherwise a toast reports the failure and the screen stays open.
				if (deleteMoment() > 0) {
					gobackForDelete();
				} else {
					Toast.makeText(MomentDetailActivity.this, "删除错误，无法删除这篇点滴",
							Toast.LENGTH_SHORT).show();
				}
		});
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();

	}

	private int deleteMoment() {
		// The moment's image and sound resource rows are removed only after the diary delete
		// reports at least one row. Their own results are not checked, so the method returns 1
		// once the diary row is gone.
		int res = dbManager.deleteDiaryById(moment._id);
		if (res > 0) {
			if (moment.imagePath != null && moment.imagePath.length() > 0) {
				String[] images = moment.imagePath.split(",");
				for (String image : images) {
					dbManager.deleteResourceByName(image);
				}
			}
			if (moment.soundPath != null && moment.soundPath.length() > 0) {
				dbManager.deleteResourceByName(moment.soundPath);
			}
			return 1;
		}
		return 0;
	}

	private void gobackForDelete() {
		// 10001 tells the caller that the moment was deleted.
		setResult(10001);
		this.finish();
	}

	private void goback() {
		// A paused player also has playFlag set, so stop runs on it as well before playComplete
		// releases it.
		if (playFlag) {
			mPlayer.stop();
			playComplete();
		}
		// Without an edit no result is set, so the caller receives Android's default
		// RESULT_CANCELED.
		if (editFlag) {
			setResult(10002);
		}

		MomentDetailActivity.this.finish();
	}

	@Override
	public void onBackPressed() {
		// The Back key goes through goback, so an edit is still reported.
		goback();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The action-bar home button also goes through goback, so playback stops and an edit is
		// still reported.
		case android.R.id.home:
			goback();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends playback and frees the player; coming back starts from idle.
		playComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when the activity started without a moment id.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}

}
