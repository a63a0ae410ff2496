/*
 * Shows one diary entry, loaded from the database by the "diaryId" intent extra: its letter paper,
 * date, weather, mood face, sticker, styled text, up to five photos and an optional voice
 * recording. onCreate binds every view and then calls displayDiaryDetail to fill them;
 * onActivityResult calls it again after an edit returns RESULT_OK. Photo taps go through one
 * shared listener to imageBrower. The sound button moves between playOrPauseSound and
 * stopPlaySound, createTimer advances the round progress bar once a second, and playComplete
 * resets all playback state. Leaving reports result 10001 after a delete, or 10002 if an edit was
 * saved.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.RoundProgressBar;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DiaryDetailActivity extends BaseActivity {
	/**
	 * The entry on screen; onActivityResult replaces it with a fresh query after an edit, so
	 * handlers read the current copy through this field.
	 */
	private Diary diary;
	/**
	 * Created in onCreate and closed in onDestroy, so it serves queries and deletes for the whole
	 * life of the screen.
	 */
	private DBManager dbManager;

	private ImageView letterpaperImage;
	private TextView diaryMonthText;
	private ImageView diaryWeatherImage;
	private ImageView diaryTimeButton;
	private TextView diaryWeekAndTimeText;
	private TextView diaryDayText;
	private ImageView diarySoundImgae;
	private ImageView diaryFaceImage;
	private ImageView diaryPaperImage;
	private ImageView weatherButton;
	private ImageView diaryPhotoImage;

	private TextView diaryContextText;

	/**
	 * Shared loader instance; every photo slot loads through it with the options below.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shows a placeholder while a photo loads and another if loading or decoding fails, and caches
	 * downloads on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.album_default_photo)// 设置图片下载期间显示的图片
			.showImageOnFail(R.mipmap.lost_photo)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.build();

	/**
	 * Five containers, one for each photo count from 1 to 5; displayDiaryDetail shows only the one
	 * that matches the entry's count. The image views inside carry tags 101 upward in slot order,
	 * which the click listener turns into an index.
	 */
	private RelativeLayout momentImg1pic;
	private ImageView momentImage1;
	private RelativeLayout momentImg2pics;
	private ImageView momentImage2_1;
	private ImageView momentImage2_2;
	private RelativeLayout momentImg3pics;
	private ImageView momentImage3_1;
	private ImageView momentImage3_2;
	private ImageView momentImage3_3;
	private RelativeLayout momentImg4pics;
	private ImageView momentImage4_1;
	private ImageView momentImage4_2;
	private ImageView momentImage4_3;
	private ImageView momentImage4_4;
	private RelativeLayout momentImg5pics;
	private ImageView momentImage5_1;
	private ImageView momentImage5_2;
	private ImageView momentImage5_3;
	private ImageView momentImage5_4;
	private ImageView momentImage5_5;

	/**
	 * Non-null from the start of playback until playComplete releases it; onPause and goback rely
	 * on this to know whether a player must be cleaned up.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * A new Timer is made for each play or resume; stopPlaySound and playComplete cancel it and
	 * set it to null.
	 */
	private Timer timer = null;
	private RoundProgressBar roundProgressbar;
	/**
	 * Starts at 1, rises by one on each timer tick and is pushed to the progress bar; playComplete
	 * sets it back to 1, and pausing keeps its value so the bar continues from the same point.
	 */
	private int progressValue = 1;
	/**
	 * Together with pauseFlag this gives three states: idle (false, false), playing (true, false)
	 * and paused (true, true).
	 */
	private boolean playFlag;
	private boolean pauseFlag;
	/**
	 * Set once an edit comes back with RESULT_OK, so goback reports 10002 and the caller knows to
	 * refresh.
	 */
	private boolean editFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diary_detail);
		dbManager = new DBManager(this);
		Intent intent = getIntent();
		// When the extra is missing, id 0 is passed to the query.
		int diaryId = intent.getIntExtra("diaryId", 0);
		diary = dbManager.queryDiaryById(diaryId);
		
		TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
		// An entry with a non-empty tag name uses that name as the header title; otherwise the
		// default detail title string is used.
		if(null != diary.tagName && diary.tagName.length()>0){
			headerTitleText.setText(diary.tagName);
		}else{
			headerTitleText.setText(R.string.diary_detail_title);
		}
		
		// 设置为主题色
		ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
		// getThemeColor must return a string that Color.parseColor accepts, such as "#RRGGBB"; any
		// other string throws.
		headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
		
		//返回按钮
		Button gobackButton = (Button) findViewById(R.id.header_goback_button);
		gobackButton.setOnClickListener(view -> {
            goback();
        });
		
		//更多操作按钮
		Button moreDiaryButton = (Button) findViewById(R.id.header_confirm_button);
		moreDiaryButton.setText(R.string.diaryDetailMoreBtnText);
		moreDiaryButton.setOnClickListener(view -> {
			moreDiary();
        });

		this.letterpaperImage = (ImageView) findViewById(R.id.diary_detail_letterpaper_image);
		this.diaryTimeButton = (ImageView) findViewById(R.id.diary_detail_time_button);
		this.diaryMonthText = (TextView) findViewById(R.id.diary_detail_month_text);
		this.diaryDayText = (TextView) findViewById(R.id.diary_detail_day_text);
		this.diaryWeekAndTimeText = (TextView) findViewById(R.id.diary_detail_week_text);
		this.diaryWeatherImage = (ImageView) findViewById(R.id.diary_detail_weather_image);
		this.diaryFaceImage = (ImageView) findViewById(R.id.diary_detail_face_image);
		this.diaryPaperImage = (ImageView) findViewById(R.id.diary_detail_paper_image);
		this.weatherButton = (ImageView) findViewById(R.id.diary_detail_weather_bg);
		this.diaryPhotoImage = (ImageView) findViewById(R.id.diary_detail_photo_image);
		
		this.diarySoundImgae = (ImageView) findViewById(R.id.diary_detail_sound_Image);
		this.roundProgressbar = (RoundProgressBar) findViewById(R.id.diary_detail_progressbar);
		
		// 日记照片
		this.momentImg1pic = (RelativeLayout) findViewById(R.id.diary_detail_1_pic);
		this.momentImage1 = (ImageView) findViewById(R.id.diary_detail_1_pic_img1);
		// Tags count from 101 in slot order in every layout, so the listener's id - 101 gives the
		// zero-based photo index; for example, tag 103 opens the third photo.
		this.momentImage1.setTag(101);
		this.momentImage1.setOnClickListener(listener);
		
		this.momentImg2pics = (RelativeLayout) findViewById(R.id.diary_detail_2_pics);
		this.momentImage2_1 = (ImageView) findViewById(R.id.diary_detail_2_pics_img1);
		this.momentImage2_2 = (ImageView) findViewById(R.id.diary_detail_2_pics_img2);
		this.momentImage2_1.setTag(101);
		this.momentImage2_2.setTag(102);
		this.momentImage2_1.setOnClickListener(listener);
		this.momentImage2_2.setOnClickListener(listener);
		
		this.momentImg3pics = (RelativeLayout) findViewById(R.id.diary_detail_3_pics);
		this.momentImage3_1 = (ImageView) findViewById(R.id.diary_detail_3_pics_img1);
		this.momentImage3_2 = (ImageView) findViewById(R.id.diary_detail_3_pics_img2);
		this.momentImage3_3 = (ImageView) findViewById(R.id.diary_detail_3_pics_img3);
		this.momentImage3_1.setTag(101);
		this.momentImage3_2.setTag(102);
		this.momentImage3_3.setTag(103);
		this.momentImage3_1.setOnClickListener(listener);
		this.momentImage3_2.setOnClickListener(listener);
		this.momentImage3_3.setOnClickListener(listener);
		
		this.momentImg4pics = (RelativeLayout) findViewById(R.id.diary_detail_4_pics);
		this.momentImage4_1 = (ImageView) findViewById(R.id.diary_detail_4_pics_img1);
		this.momentImage4_2 = (ImageView) findViewById(R.id.diary_detail_4_pics_img2);
		this.momentImage4_3 = (ImageView) findViewById(R.id.diary_detail_4_pics_img3);
		this.momentImage4_4 = (ImageView) findViewById(R.id.diary_detail_4_pics_img4);
		this.momentImage4_1.setTag(101);
		this.momentImage4_2.setTag(102);
		this.momentImage4_3.setTag(103);
		this.momentImage4_4.setTag(104);
		this.momentImage4_1.setOnClickListener(listener);
		this.momentImage4_2.setOnClickListener(listener);
		this.momentImage4_3.setOnClickListener(listener);
		this.momentImage4_4.setOnClickListener(listener);
		
		this.momentImg5pics = (RelativeLayout) findViewById(R.id.diary_detail_5_pics);
		this.momentImage5_1 = (ImageView) findViewById(R.id.diary_detail_5_pics_img1);
		this.momentImage5_2 = (ImageView) findViewById(R.id.diary_detail_5_pics_img2);
		this.momentImage5_3 = (ImageView) findViewById(R.id.diary_detail_5_pics_img3);
		this.momentImage5_4 = (ImageView) findViewById(R.id.diary_detail_5_pics_img4);
		this.momentImage5_5 = (ImageView) findViewById(R.id.diary_detail_5_pics_img5);
		this.momentImage5_1.setTag(101);
		this.momentImage5_2.setTag(102);
		this.momentImage5_3.setTag(103);
		this.momentImage5_4.setTag(104);
		this.momentImage5_5.setTag(105);
		this.momentImage5_1.setOnClickListener(listener);
		this.momentImage5_2.setOnClickListener(listener);
		this.momentImage5_3.setOnClickListener(listener);
		this.momentImage5_4.setOnClickListener(listener);
		this.momentImage5_5.setOnClickListener(listener);
		
		// 日记内容
		this.diaryContextText = (TextView)findViewById(R.id.diary_detail_context_text);
		// Runs last because it writes into every view bound above.
		displayDiaryDetail(diary);
	}
	
	private void displayDiaryDetail(Diary diary) {
		// 信纸
		int letterPaperId = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.letterPaper.replace("-","_").replace(".jpg",""));

		letterpaperImage.setBackgroundResource(letterPaperId);
		
		// The calendar block shows the update time, not the creation time, so an edited entry
		// shows its edit date.
		Date date = DateFormatHelper.StrToDate(diary.updateTime);
		
		String monthText = DateFormatHelper.getMMNoZero(date);
		String dayText = DateFormatHelper.getddNoZero(date);
		String timeText = DateFormatHelper.getWeekAndTime(date);
		

		this.diaryTimeButton.setBackgroundResource(R.mipmap.diary_calendar_bg);
		this.diaryMonthText.setText(monthText+"月");
		this.diaryDayText.setText(dayText);
		this.diaryWeekAndTimeText.setText(timeText);
		// The weather name is turned into its writing-icon variant, for example "newweather2.png"
		// becomes "write_weather2.png" and then "write_weather2".
		int weatherId = ImageNameUtil.getDrawableId("com.melviro.orangediary",
				diary.weather.replace("new", "write_").replace(".png", ""));
		this.diaryWeatherImage.setImageResource(weatherId);
		
		int drawableFaceId = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.diaryFace.replace("-", "_").replace(".png", ""));
		this.diaryFaceImage.setImageResource(drawableFaceId);
		// With no sticker, the image is cleared.
		if (null != diary.sticker && diary.sticker.length() > 0) {
			int drawableStickerId = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.sticker.replace(".png","").replace("-", "_"));
			this.diaryPaperImage.setImageResource(drawableStickerId);
		} else {
			// Resource id 0 clears the image, so an entry shown again after its sticker was
			// removed shows none.
			this.diaryPaperImage.setImageResource(0);
		}
		this.weatherButton.setBackgroundResource(R.mipmap.diary_weather_bg);
		
		// 照片标识
		if (null != diary.imagePath && diary.imagePath.length() > 0) {
			this.diaryPhotoImage.setBackgroundResource(R.mipmap.diary_photo_bg_red);
		}else{
			this.diaryPhotoImage.setBackgroundResource(R.mipmap.diary_photo_bg);
		}
		
		// 语音播放
		if (null != diary.soundPath && diary.soundPath.length() > 0) {
			// 设置进度条
			String maxCount = diary.soundCount.replace("\"", "");
			int max = Integer.parseInt(maxCount);
			// With a count of 12 the bar's max is 11.
			roundProgressbar.setMax(max-1);
			roundProgressbar.setProgress(0);
			roundProgressbar.setVisibility(View.VISIBLE);//显示进度条
			
			// Recordings are read from the "maydiary/audio" folder under external storage, named
			// by soundPath.
			String pathSound = Environment.getExternalStorageDirectory().getAbsolutePath() + "/maydiary/audio/"+ diary.soundPath;
			diarySoundImgae.setBackgroundResource(R.mipmap.diary_detail_play_button); //切换播放按钮背景图片
			diarySoundImgae.setEnabled(true);//设置点击播放按钮可用
			diarySoundImgae.setOnClickListener(view -> {
                // From idle or paused, a new timer starts and playback begins or resumes. While
                // playing, a tap pauses instead.
                if (!playFlag || pauseFlag) {
                    createTimer();
                    playOrPauseSound(pathSound);
                } else {
                    stopPlaySound();
                }
            });
		}else{
			// Without a recording the bar is hidden and the button disabled, so the listener
			// attached for an earlier entry cannot fire.
			roundProgressbar.setVisibility(View.GONE);//隐藏进度条
			diarySoundImgae.setBackgroundResource(R.mipmap.diary_sound_button); //切换播放按钮背景图片
			diarySoundImgae.setEnabled(false);//设置点击播放按钮不可用
		}
		
		// 日记照片
		if (null != diary.imagePath && !diary.imagePath.equals("")) {
			String[] imgs = diary.imagePath.split(",");
			int length = imgs.length;
			if (length == 1) {
				momentImg1pic.setVisibility(View.VISIBLE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.GONE);

				// Each slot follows the same rule: if getFileExistsPathByName points at an
				// existing file, the photo loads from the local path; otherwise the remote URL is
				// built with a size key for that slot.
				final File localFile = new File(SystemHelper.getFileExistsPathByName(imgs[0]));
				if (localFile.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[0]), this.momentImage1,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[0], "diaryDetail1One375"),
							this.momentImage1, options);
				}
			} else if (length == 2) {
				// The two-photo branch applies the local-first rule to each slot, with a different
				// size key per slot.
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.VISIBLE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.GONE);

				final File localFile = new File(SystemHelper.getFileExistsPathByName(imgs[0]));
				if (localFile.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[0]), this.momentImage2_1,
							options);
				} else {
					this.imageLoader
							.displayImage(
									SystemHelper.getAliyunImagePathByName(imgs[0],
											"diaryDetail2One375"),
									this.momentImage2_1, options);
				}
				final File localFile2 = new File(SystemHelper.getFileExistsPathByName(imgs[1]));
				if (localFile2.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[1]), this.momentImage2_2,
							options);
				} else {
					this.imageLoader
							.displayImage(
									SystemHelper.getAliyunImagePathByName(imgs[1],
											"diaryDetail2Two375"),
									this.momentImage2_2, options);
				}
			} else if (length == 3) {
				// The second and third slots share one size key here.
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.VISIBLE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.GONE);

				final File localFile = new File(SystemHelper.getFileExistsPathByName(imgs[0]));
				if (localFile.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[0]), this.momentImage3_1,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[0], "diaryDetail3One375"),
							this.momentImage3_1, options);
				}
				final File localFile2 = new File(SystemHelper.getFileExistsPathByName(imgs[1]));
				if (localFile2.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[1]), this.momentImage3_2,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[1], "diaryDetail3Three375"),
							this.momentImage3_2, options);
				}
				final File localFile3 = new File(SystemHelper.getFileExistsPathByName(imgs[2]));
				if (localFile3.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[2]), this.momentImage3_3,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[2], "diaryDetail3Three375"),
							this.momentImage3_3, options);
				}
			} else if (length == 4) {
				// In the four-photo layout, slots one and two share a size key, and slots three
				// and four share another.
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.VISIBLE);
				momentImg5pics.setVisibility(View.GONE);

				final File localFile = new File(SystemHelper.getFileExistsPathByName(imgs[0]));
				if (localFile.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[0]), this.momentImage4_1,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[0], "diaryDetail4One375"),
							this.momentImage4_1, options);
				}
				final File localFile2 = new File(SystemHelper.getFileExistsPathByName(imgs[1]));
				if (localFile2.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[1]), this.momentImage4_2,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[1], "diaryDetail4One375"),
							this.momentImage4_2, options);
				}
				final File localFile3 = new File(SystemHelper.getFileExistsPathByName(imgs[2]));
				if (localFile3.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[2]), this.momentImage4_3,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[2], "diaryDetail4Three375"),
							this.momentImage4_3, options);
				}
				final File localFile4 = new File(SystemHelper.getFileExistsPathByName(imgs[3]));
				if (localFile4.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[3]), this.momentImage4_4,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[3], "diaryDetail4Three375"),
							this.momentImage4_4, options);
				}
			} else if (length == 5) {
				// In the five-photo layout, slots four and five share a size key.
				momentImg1pic.setVisibility(View.GONE);
				momentImg2pics.setVisibility(View.GONE);
				momentImg3pics.setVisibility(View.GONE);
				momentImg4pics.setVisibility(View.GONE);
				momentImg5pics.setVisibility(View.VISIBLE);

				final File localFile = new File(SystemHelper.getFileExistsPathByName(imgs[0]));
				if (localFile.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[0]), this.momentImage5_1,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[0], "diaryDetail5One375"),
							this.momentImage5_1, options);
				}
				final File localFile2 = new File(SystemHelper.getFileExistsPathByName(imgs[1]));
				if (localFile2.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[1]), this.momentImage5_2,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[1], "diaryDetail5Two375"),
							this.momentImage5_2, options);
				}
				final File localFile3 = new File(SystemHelper.getFileExistsPathByName(imgs[2]));
				if (localFile3.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[2]), this.momentImage5_3,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[2], "diaryDetail5Three375"),
							this.momentImage5_3, options);
				}
				final File localFile4 = new File(SystemHelper.getFileExistsPathByName(imgs[3]));
				if (localFile4.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[3]), this.momentImage5_4,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[3], "diaryDetail5Five375"),
							this.momentImage5_4, options);
				}
				final File localFile5 = new File(SystemHelper.getFileExistsPathByName(imgs[4]));
				if (localFile5.exists()) {
					this.imageLoader.displayImage(SystemHelper.getLocalImagePathByName(imgs[4]), this.momentImage5_5,
							options);
				} else {
					this.imageLoader.displayImage(
							SystemHelper.getAliyunImagePathByName(imgs[4], "diaryDetail5Five375"),
							this.momentImage5_5, options);
				}
			}

		} else {
			// Without photos all five containers are hidden.
			momentImg1pic.setVisibility(View.GONE);
			momentImg2pics.setVisibility(View.GONE);
			momentImg3pics.setVisibility(View.GONE);
			momentImg4pics.setVisibility(View.GONE);
			momentImg5pics.setVisibility(View.GONE);
		}

		// 设置字体
		int fontStyle = SystemHelper.getFontStyleOut(diary.fontStyle);
		if (fontStyle == 0) {
			this.diaryContextText.setTypeface(Typeface.DEFAULT);
		} else {
			String path = "fonts/cf" + fontStyle + ".ttf";
			Typeface font = Typeface.createFromAsset(getAssets(), path);
			this.diaryContextText.setTypeface(font);
		}

		// fontColor must be a string Color.parseColor accepts and fontSize a parsable float, or
		// these lines throw. TextView.setTextSize(float) treats the value as scaled pixels.
		this.diaryContextText.setTextColor(Color.parseColor(diary.fontColor));
		this.diaryContextText.setTextSize(Float.parseFloat(diary.fontSize));

		this.diaryContextText.setText(diary.context);

	}

	// 点击照片：tag 101 起对应第一张，打开图片查看器
	private final View.OnClickListener listener = view -> {
        // The tag set in onCreate gives the index of the tapped photo, counting from 0.
        int id = (int) view.getTag();
        int location = id - 101;

        String[] imagePaths;
        // Starts empty, so an entry with no photos passes an empty array to the viewer.
        String[] imageUrl = new String[0];
        if (null != diary.imagePath && diary.imagePath.length() > 0) {
            imagePaths = diary.imagePath.split(",");
            // The clone only supplies an array of the same length, and each element is then
            // overwritten with a full-size address: IMAGE_SD_URL_PATH plus the name for photos
            // stored locally, or a remote URL with the "photoFull375" key.
            imageUrl = imagePaths.clone();
            for (int i = 0; i < imagePaths.length; i++) {
                final File localFile = new File(SystemHelper.getFileExistsPathByName(imagePaths[i]));
                if (localFile.exists()) {
                    imageUrl[i] = ConstentCommon.IMAGE_SD_URL_PATH + imagePaths[i];
                } else {
                    imageUrl[i] = SystemHelper.getAliyunImagePathByName(imagePaths[i],
                            "photoFull375");
                }
            }
        }
        imageBrower(location, imageUrl);
    };
    
    /**
	 * 打开图片查看器
	 *
	 * @param position 初始显示的图片序号
	 * @param urls 图片地址
	 */
	private void imageBrower(int position, String[] urls) {
		// Starts the pager with every photo address and the index of the tapped one, under the
		// extras "image_urls" and "image_index".
		Intent intent = new Intent(DiaryDetailActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	private void createTimer(){  
        // The Handler binds to the thread that calls createTimer, which is the UI thread because
        // the sound button's listener calls it. Progress updates therefore run where views may be
        // changed.
        Handler handler = new Handler(){  
            @Override  
            public void handleMessage(Message msg){  
                if (msg.what == 1) {    //消息  
                	progressValue++;
                	roundProgressbar.setProgress(progressValue);
                	
                }  
                super.handleMessage(msg);  
            }  
        };  
          
        // TimerTask runs on the Timer's own thread, where views must not be touched, so it only
        // posts message 1 to the handler.
        TimerTask task = new TimerTask(){  
  
            @Override  
            public void run(){  
                Message message = new Message();  
                message.what = 1;  
                handler.sendMessage(message);  
            }  
              
        };
          
        // Fires at once and then every 1000 ms, so the bar moves one unit per second.
        timer = new Timer();  
        //作用是每隔1000ms进行一次任务的发送   
        timer.schedule(task, 0,1000);  
    }  
	
	private void playOrPauseSound(String pathSound) {
		// The click listener calls this only when idle or paused. Idle (false, false) takes this
		// branch and builds a new player; paused (true, true) fails this test and resumes below.
		if (!playFlag || !pauseFlag) {
			playFlag = true;

			diarySoundImgae.setBackgroundResource(R.mipmap.diary_detail_pause_button);

			// prepare() is synchronous and blocks until the file is ready; a file that cannot be
			// opened throws IOException, which goes to playComplete.
			mPlayer = new MediaPlayer();

			try {
				mPlayer.setDataSource(pathSound);
				mPlayer.prepare();
				mPlayer.start();
				// Normal end and playback errors both go to playComplete, which stops the timer
				// and frees the player.
				mPlayer.setOnCompletionListener(mp -> playComplete());
				mPlayer.setOnErrorListener((mp, what, extra) -> {
                    playComplete();
                    return false;
                });
			} catch (IOException e) {
				playComplete();
			}
		} else if (playFlag && pauseFlag) {
			pauseFlag = false;
			diarySoundImgae.setBackgroundResource(R.mipmap.diary_detail_pause_button);
			// start() on the paused player continues from where it stopped.
			mPlayer.start();
		}
	}
	
	/**
	 * Shared teardown for completion, error, IO failure, goback and onPause: it stops the ticks,
	 * returns to idle, restores the play icon, releases the player and resets the progress to its
	 * start.
	 */
	private void playComplete() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		playFlag = false;
		pauseFlag = false;

		diarySoundImgae.setBackgroundResource(R.mipmap.diary_detail_play_button);
		mPlayer.release();
		mPlayer = null;
		roundProgressbar.setProgress(0);
		progressValue = 1;
	}
	
	/**
	 * Pausing keeps mPlayer for the resume path and leaves progressValue unchanged, but cancels
	 * the timer so the bar stops moving.
	 */
	private void stopPlaySound() {
		pauseFlag = true;
		mPlayer.pause();
		diarySoundImgae.setBackgroundResource(R.mipmap.diary_detail_play_button);
		
		timer.cancel();
		timer = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回执行
		switch (requestCode) {
		// 101 is the request code used by editDiary. On success the entry is queried again by its
		// id and redrawn, and editFlag is set so goback reports the change.
		case 101:
			if (resultCode == RESULT_OK) {
				diary = dbManager.queryDiaryById(diary._id);
				displayDiaryDetail(diary);
				editFlag = true;
			}
			break;
		}
	}
	
	private void moreDiary() {
		final CharSequence[] items = { "编辑", "删除" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择操作");
		// Item 0 opens the editor and item 1 asks for confirmation before deleting.
		builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                editDiary();
            } else if (item == 1) {
                showDeleteDialog();
            }
        });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 在位图上绘制文字
	 * 
	 */
	private Bitmap drawTextAtBitmap() {
		Date createDateTime = DateFormatHelper.StrToDate(diary.createTime);
		String createDateTimeStr = DateFormatHelper.getYMDStr(createDateTime);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(createDateTime);

		String weekWord = DateFormatHelper.getWeek(calendar);

		Bitmap diaryBmp;
		Bitmap weatherBmp;
		String weatherWord;
		int weatherRight = 0;
		Resources resources = this.getResources();

		// Maps the stored weather file name to an icon and a label. Any name not listed falls to
		// the first icon. The cases that set weatherRight to 30 shift the icon right to make room
		// for their two-character labels.
		switch (diary.weather) {
		case "newweather2.png":
			weatherBmp = BitmapFactory.decodeResource(resources, R.mipmap.newweather2);
			weatherWord = "多云";
			weatherRight = 30;
			break;
		case "newweather3.png":
			weatherBmp = BitmapFactory.decodeResource(resources, R.mipmap.newweather3);
			weatherWord = "阴";
			break;
		case "newweather4.png":
			weatherBmp = BitmapFactory.decodeResource(resources, R.mipmap.newweather4);
			weatherWord = "雨";
			break;
		case "newweather5.png":
			weatherBmp = BitmapFactory.decodeResource(resources, R.mipmap.newweather5);
			weatherWord = "雷雨";
			weatherRight = 30;
			break;
		case "newweather6.png":
			weatherBmp = BitmapFactory.decodeResource(resources, R.mipmap.newweather6);
			weatherWord = "雪";
			break;
		case "newweather7.png":
			weatherBmp = BitmapFactory.decodeResource(resources, R.mipmap.newweather7);
			weatherWord = "雾霾";
			weatherRight = 30;
			break;
		case "newweather1.png":
		default:
			weatherBmp = BitmapFactory.decodeResource(resources, R.mipmap.newweather1);
			weatherWord = "晴";
			break;
		}

		// 设置字体
		String diaryFontStyleUrl = "fonts/cf" + SystemHelper.getFontStyleOut(diary.fontStyle) + ".ttf";
		Typeface diaryTypeFace = Typeface.createFromAsset(getAssets(), diaryFontStyleUrl);

		// 图片上文字
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		// Paint sizes are in pixels, so the body text is drawn 11 px larger than the stored size.
		textPaint.setTextSize(Float.parseFloat(diary.fontSize)+11);
		textPaint.setTypeface(diaryTypeFace);
		textPaint.setColor(Color.parseColor(diary.fontColor));
		textPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);

		// 获取字符串高度
		int baseline = getFontHeight(textPaint);
		// 获取字符串宽度
		int textWidth = getStringWidth(textPaint);
		// 获取字符串行数
		int row = textWidth / (640 - 50 * 2);
		int contextHeight = row * baseline;
		// The body area is never shorter than 536 px, so a short entry still yields a 1236 px tall
		// image.
		if(contextHeight < 536){
			contextHeight = 536;
		}

		// Adds 700 px to the body height for the header, the date line and the footer.
		diaryBmp = Bitmap.createBitmap(640, contextHeight + 700, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(diaryBmp);
		canvas.drawColor(Color.WHITE);
		
		Bitmap headBmp = BitmapFactory.decodeResource(resources, R.mipmap.share_head);
		canvas.drawBitmap(headBmp, 0f, 0f, null);
		
		
		// The footer starts right below the body: 220 px of header offset plus 74, plus the body
		// height.
		canvas.drawBitmap(BitmapFactory.decodeResource(resources, R.mipmap.share_foot), 0f, 220+74+contextHeight, null);
		
		int left = 50;
		int width = 640 - 2 * left;
		int top = 220;
		int height = 30;
		
		StringBuilder builder = new StringBuilder();
		builder.append("今天是").append(createDateTimeStr).append(" ").append(weekWord).append("   ").append(weatherWord);
		
		// 图片上文字
		TextPaint headTextPaint = new TextPaint();
		headTextPaint.setAntiAlias(true);
		headTextPaint.setTextSize(28);
		headTextPaint.setColor(Color.parseColor("#a17449"));

		StaticLayout headerLayout = new StaticLayout(builder.toString(), headTextPaint, width, Layout.Alignment.ALIGN_NORMAL,
				1.0F, 0.0F, false);

		// Later drawing is relative to (50, 220), so the date line starts at the left margin below
		// the header image.
		canvas.translate(left, top);

		headerLayout.draw(canvas);

		// 画布已平移到 (left, top)，天气图标坐标相对于该原点
		canvas.drawBitmap(weatherBmp, left + 390 + weatherRight, - height + 27, null);
		// Moves down 60 px, so the body starts at y = 280 in the bitmap.
		canvas.translate(0, height + 30);

		// Wraps the body at the 540 px column width; the real wrapped height can differ from the
		// row estimate above.
		StaticLayout contextLayout = new StaticLayout(diary.context, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F,
				0.0F, false);

		contextLayout.draw(canvas);// 绘制预先创建的内容

		return diaryBmp;
	}

	/**
	 * Measures the whole entry as one unbroken line and truncates the width to an int;
	 * drawTextAtBitmap divides this by the column width to guess the row count.
	 */
	private int getStringWidth(TextPaint textPaint) {
		int length = 0;
		float widths = textPaint.measureText(diary.context);
		length = (int) widths;
		return length;
	}

	/**
	 * Line height is the distance from top to descent, rounded up, plus 2 px. For example, top
	 * -30.2 and descent 7.9 give 38.1, which rounds up to 39, so the height is 41.
	 */
	private int getFontHeight(TextPaint textPaint) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}
	
	/**
	 * 编辑日记
	 */
	private void editDiary(){
		Intent intent = new Intent();
		intent.setClass(this, EditDiaryActivity.class);
		intent.putExtra("diaryId", diary._id);
		// Request code 101 is what onActivityResult checks to reload the entry.
		startActivityForResult(intent, 101);// 编辑返回执行
	}

	/**
	 * 删除窗口
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除提醒");
		builder.setMessage("您确定要删除这篇日记吗？");
		builder.setPositiveButton("确定删除",
                (dialog, which) -> {
                    // The screen closes with 10001 only when a row was removed; otherwise a toast
                    // is shown and the screen stays open.
                    int num = deleteDiary();
                    if (num > 0) {
                        gobackForDelete();
                    } else {
                        Toast.makeText(DiaryDetailActivity.this, "删除错误，无法删除这篇日记",
                                Toast.LENGTH_SHORT).show();
                    }
                });

		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * 删除日记
	 * 
	 * @return 删除成功返回1，否则返回0
	 */
	private int deleteDiary() {
		// The diary row is deleted first. Only if that removed something does deleteResourceByName
		// run for each photo name and for the sound file name. Any positive count is reported as
		// 1.
		int num = dbManager.deleteDiaryById(diary._id);
		if (num > 0) {
			// 图片
			if (null != diary.imagePath && diary.imagePath.length() > 0) {
				String[] imgs = diary.imagePath.split(",");
				for (String img : imgs) {
					dbManager.deleteResourceByName(img);
				}
			}
			if (null != diary.soundPath && diary.soundPath.length() > 0) {
				dbManager.deleteResourceByName(diary.soundPath);
			}
			return 1;
		} else {
			return 0;
		}
	}
	
	private void gobackForDelete() {
		// 10001 tells the caller that the entry no longer exists.
		setResult(10001);
		finish();
	}
	
	private void goback(){
		// playFlag is true both while playing and while paused, so either state stops and releases
		// the player before leaving.
		if(this.playFlag){
			this.mPlayer.stop();
			this.playComplete();
		}
		
		// Without an edit no result is set, so the caller receives the default RESULT_CANCELED.
		if(editFlag){
			setResult(10002);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The Back key goes through goback, so an edit is still reported.
		goback();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home arrow follows the same path as the header back button and the Back key.
		case android.R.id.home:
			// 点击返回箭头
			goback();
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
		// Any player, playing or paused, is released when the screen pauses, so playback starts
		// from the beginning on return.
		if(mPlayer != null){
			this.playComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		if(dbManager != null){
			this.dbManager.closeDB();
		}
	}

}
