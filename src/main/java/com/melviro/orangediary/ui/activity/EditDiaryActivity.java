/*
 * Loads one stored diary by the id passed in the launching intent, fills the editing screen with
 * its text, date, weather, face, sticker, letter paper, photos, sound, tag and font settings, and
 * lets the user change each of them before writing the result back. Weather, photo, sound and tag
 * are edited in other activities started for a result, and onActivityResult copies their returned
 * extras into the string fields that submitDiary later reads. Letter paper, font colour, font face
 * and font size are changed in place through grids, arrow buttons and a seek bar, which update the
 * same fields and the text view at once. Stored names and on-screen resource names differ in form
 * (hyphens versus underscores, prefixes, extensions), so names are converted on load and converted
 * back on save. Saving updates the diary row, adds resource rows for changed sound or photo paths,
 * closes the database and finishes with RESULT_OK.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.FontColorListViewAdapter;
import com.melviro.orangediary.adapter.LetterPaperListViewAdapter;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.MomentTimeDialog;
import com.melviro.orangediary.common.MomentTimeListener;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Resource;

import java.io.File;
import java.util.Date;

public class EditDiaryActivity extends BaseActivity {
	/**
	 * Created in onCreate; closed after a successful save and closed again in onDestroy.
	 */
	private DBManager dbManager;
	/**
	 * Read from the "diaryId" extra, defaulting to 0 when absent; the same id is used for the
	 * initial query and the final update.
	 */
	private int diaryId;
	/**
	 * Starts from the stored updateTime and is replaced when the user picks a time; every date
	 * field written on save is derived from it.
	 */
	private Date currentDate;

	private TextView diaryMonthText, diaryDayText, diaryWeekAndTimeText, fontSampleText, diaryPhotoNum;
	private ImageView diaryFaceImage, diaryWeatherImage, diaryPaperImage, diaryPhotoImage, letterpaperImage, vipFontImage;
	private ImageButton diarySoundButton;
	private EditText diaryContextText;
	private GridView letterpaperListview;
	private LetterPaperListViewAdapter lpListAdapter;
	private FontColorListViewAdapter fontColorListAdapter;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows a default photo while loading and a placeholder image when loading fails, and caches
	 * downloads on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.album_default_photo).showImageOnFail(R.mipmap.lost_photo).cacheOnDisk(true)
			.build();

	/**
	 * Request codes that tell onActivityResult which of the four child activities returned.
	 */
	public static final int INT_DIARY_WEATHER = 100;
	public static final int INT_DIARY_PHOTO = 101;
	public static final int INT_DIARY_SOUND = 102;
	public static final int INT_DIARY_TAG = 103;

	/**
	 * The empty defaults matter: submitDiary calls length() and replace() on several of these, and
	 * when the diary had no media oldSoundPath and oldImagePath stay empty, so any non-empty new
	 * path counts as changed.
	 */
	private String photoName = "",soundPath = "",oldSoundPath = "",oldImagePath = "",soundTime = "",
			faceName = "", weatherName = "", paperName = "", tagName = "", letterpaperName = "";

	/**
	 * Thumbnail names for the second letter-paper set; the grid shows either this array or
	 * freeList, and lpVipFlag records which one.
	 */
	private String [] vipList;
	private String [] freeList;

	/**
	 * Index browsed with the arrow buttons and kept within 0 to 6; diaryFontStyle holds the value
	 * last applied by changeFont, and that is the value saved.
	 */
	private int fontStyle = 0;
	private int diaryFontStyle = 0;
	private String diaryFontColor = "";
	/**
	 * Text size passed to setTextSize, which reads it as scaled pixels; the seek bar sets it to
	 * progress plus 15.
	 */
	private float diaryFontSize = 0;

	/**
	 * These two flags track whether each bottom panel is open; lpVipFlag tells changeLetterPaper
	 * which array a grid position refers to.
	 */
	private boolean changeLetterFlag = false;
	private boolean changeFontFlag = false;
	private boolean lpVipFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the framework rejects window feature requests
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_diary);

		((TextView) findViewById(R.id.header_title_text)).setText(R.string.edit_diary_title);
		((ImageView) findViewById(R.id.header_bg_image))
				.setBackgroundColor(android.graphics.Color.parseColor(SystemHelper.getThemeColor()));
		Button gobackButton;
		gobackButton = findViewById(R.id.header_goback_button);
		gobackButton.setOnClickListener(v -> goback());
		Button saveButton = findViewById(R.id.header_confirm_button);
		saveButton.setText(R.string.diaryEditSaveBtnText);
		saveButton.setOnClickListener(v -> submitDiary());

		this.freeList = new String[] { "small_letter_paper1", "small_letter_paper2", "small_letter_paper3", "small_letter_paper4",
				"small_letter_paper5", "small_letter_paper6", "small_letter_paper7", "small_letter_paper8",
				"small_letter_paper9", "small_letter_paper10" };

		this.vipList = new String[] { "small_letter_paper11", "small_letter_paper12", "small_letter_paper13", "small_letter_paper14",
				"small_letter_paper15", "small_letter_paper16", "small_letter_paper17", "small_letter_paper18",
				"small_letter_paper19", "small_letter_paper20", "small_letter_paper21", "small_letter_paper22",
				"small_letter_paper23", "small_letter_paper24", "small_letter_paper25", "small_letter_paper26",
				"small_letter_paper27", "small_letter_paper28", "small_letter_paper29", "small_letter_paper30" };

		diaryId = getIntent().getIntExtra("diaryId", 0);

		dbManager = new DBManager(this);
		// The returned diary is dereferenced at once without a null check, so the id must match a
		// stored row.
		Diary diary = dbManager.queryDiaryById(diaryId);

		// Converts the stored font style into the 0 to 6 index used by the arrow buttons;
		// submitDiary converts it back with getFontStyleIn.
		fontStyle = SystemHelper.getFontStyleOut(diary.fontStyle);

		diaryFontColor = diary.fontColor;
		// Font size is stored as text; a value that does not parse throws NumberFormatException
		// here.
		diaryFontSize = Float.parseFloat(diary.fontSize);
		letterpaperImage = findViewById(R.id.letterpaper_image);
		// A stored name such as "a-b.jpg" becomes drawable name "a_b" and grid name "small_a_b";
		// submitDiary reverses both steps when saving.
		letterpaperName = "small_"
				+ diary.letterPaper.replace("-", "_").replace(".jpg", "");
		int drawableLetterPaperId = ImageNameUtil.getDrawableId("com.melviro.orangediary",
				diary.letterPaper.replace("-", "_").replace(".jpg", ""));
		letterpaperImage.setBackgroundResource(drawableLetterPaperId);
		// The editable date starts from updateTime, not from the stored creation time.
		currentDate = DateFormatHelper.StrToDate(diary.updateTime);
		String currentMonth = DateFormatHelper.getMMNoZero(currentDate);
		String currentDay = DateFormatHelper.getddNoZero(currentDate);
		String currentWeekAndTime = DateFormatHelper.getWeekAndTime(currentDate);
		diaryMonthText = findViewById(R.id.diary_month_text);
		diaryMonthText.setText(currentMonth + "月");
		diaryDayText = findViewById(R.id.diary_day_text);
		diaryDayText.setText(currentDay);
		diaryWeekAndTimeText = findViewById(R.id.diary_week_text);
		diaryWeekAndTimeText.setText(currentWeekAndTime);
		ImageButton diaryTimeButton = findViewById(R.id.diary_time_button);
		diaryTimeButton.setBackgroundResource(R.mipmap.diary_calendar_bg);
		diaryTimeButton.setOnClickListener(v -> {
			// An empty timeStr leaves the date unchanged, and the dialog is dismissed either way.
			// The picked string carries no seconds, so the current second is appended before
			// parsing.
			MomentTimeListener mListener = (timeStr, dialog) -> {
				if(timeStr.length() > 0){
					currentDate = DateFormatHelper.StrToDate(timeStr+":" + DateFormatHelper.getSecond());
					String pickedMonth = DateFormatHelper.getMMNoZero(currentDate);
					String pickedDay = DateFormatHelper.getddNoZero(currentDate);
					String pickedWeekAndTime = DateFormatHelper.getWeekAndTime(currentDate);
					diaryMonthText.setText(pickedMonth + "月");
					diaryDayText.setText(pickedDay);
					diaryWeekAndTimeText.setText(pickedWeekAndTime);
				}
				dialog.dismiss();
			};
			// The picker opens at the diary's current date rather than the present time.
			String nowDateTime = DateFormatHelper.getYMDHM(currentDate);
			Dialog dialog = new MomentTimeDialog.Builder(EditDiaryActivity.this, mListener, nowDateTime).create();
			dialog.show();
		});

		diaryWeatherImage = findViewById(R.id.diary_weather_image);
		weatherName = diary.weather;
		// Stored weather names contain "new" while drawable names use "write_", so "newX.png"
		// becomes "write_X.png" here; submitDiary maps "write_" back to "new".
		weatherName = weatherName.replace("new","write_");
		int drawableWeatherId = ImageNameUtil.getDrawableId("com.melviro.orangediary", weatherName.replace(".png", ""));
		diaryWeatherImage.setImageResource(drawableWeatherId);

		diaryFaceImage = findViewById(R.id.diary_face_image);
		faceName = diary.diaryFace;
		// Hyphens become underscores because Android resource names cannot contain hyphens;
		// submitDiary turns every underscore back into a hyphen.
		faceName = faceName.replace("-","_");
		int drawableFaceId = ImageNameUtil.getDrawableId("com.melviro.orangediary", faceName.replace(".png", ""));
		diaryFaceImage.setImageResource(drawableFaceId);

		diaryPaperImage = findViewById(R.id.diary_paper_image);
		// The sticker is optional; when it is absent, paperName stays "" and the image is left
		// unset.
		if(diary.sticker != null && diary.sticker.length() > 0){
			paperName = diary.sticker;
			paperName = paperName.replace("-","_");
			int drawablePaperId = ImageNameUtil.getDrawableId("com.melviro.orangediary", paperName.replace(".png", ""));
			diaryPaperImage.setImageResource(drawablePaperId);
		}

		ImageButton diaryWeatherButton = findViewById(R.id.diary_weather_button);
		diaryWeatherButton.setBackgroundResource(R.mipmap.diary_weather_bg);
		diaryWeatherButton.setOnClickListener(v -> {
			// The current three names are sent out, and the chosen ones come back in
			// onActivityResult under INT_DIARY_WEATHER.
			Intent weatherIntent = new Intent(EditDiaryActivity.this, DiaryWeatherActivity.class);
			weatherIntent.putExtra("weatherName", weatherName);
			weatherIntent.putExtra("faceName", faceName);
			weatherIntent.putExtra("paperName", paperName);
			startActivityForResult(weatherIntent, INT_DIARY_WEATHER);
		});

		diaryPhotoImage = findViewById(R.id.diary_photo_image);
		diaryPhotoNum = findViewById(R.id.diary_photo_num_text);
		// imagePath is a comma-separated list of photo names, and only the count and the first
		// photo are shown; for example, "a.jpg,b.jpg" shows 2 and loads a.jpg.
		if(diary.imagePath != null && diary.imagePath.length() > 0){
			photoName = diary.imagePath;
			// Records the loaded list so that submitDiary adds no resource rows when the list
			// comes back unchanged.
			oldImagePath = diary.imagePath;
			String[] photoArr = diary.imagePath.split(",");
			diaryPhotoNum.setVisibility(View.VISIBLE);
			diaryPhotoNum.setText(photoArr.length+"");
			// A local copy is preferred; if the file is missing, the name is resolved to a remote
			// path with the "showPhoto320" argument instead.
			File photoFile = new File(SystemHelper.getFileExistsPathByName(photoArr[0]));
			if (photoFile.exists()) {
				imageLoader.displayImage(SystemHelper.getLocalImagePathByName(photoArr[0]), diaryPhotoImage, options);
			} else {
				imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(photoArr[0], "showPhoto320"), diaryPhotoImage, options);
			}
		}else{
			diaryPhotoNum.setVisibility(View.GONE);
		}
		ImageButton diaryPhotoButton = findViewById(R.id.diary_photo_button);
		diaryPhotoButton.setBackgroundResource(R.mipmap.diary_photo_bg);
		diaryPhotoButton.setOnClickListener(v -> {
			Intent photoIntent = new Intent(EditDiaryActivity.this, MomentPhotoActivity.class);
			// The whole comma-separated list is passed, and the edited list returns under
			// INT_DIARY_PHOTO.
			photoIntent.putExtra("photoName", photoName);
			startActivityForResult(photoIntent, INT_DIARY_PHOTO);

		});

		diarySoundButton = findViewById(R.id.diary_sound_button);
		if(diary.soundPath != null && diary.soundPath.length() > 0){
			soundPath = diary.soundPath;
			// soundCount is stored with a trailing double quote, which is stripped here (12"
			// becomes 12) and added again in submitDiary if it is missing. soundTime is set only
			// when a sound path exists.
			soundTime = diary.soundCount.replace("\"","");
			oldSoundPath = diary.soundPath;
			// The green button marks that a recording is attached; onActivityResult switches
			// between the two images the same way.
			diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_green_button);
		}else{
			diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_button);
		}
		diarySoundButton.setOnClickListener(v -> {
			Intent soundIntent = new Intent(EditDiaryActivity.this, MomentSoundActivity.class);
			soundIntent.putExtra("soundPath", soundPath);
			soundIntent.putExtra("soundTime", soundTime);
			soundIntent.putExtra("soundLength", 180);
			startActivityForResult(soundIntent, INT_DIARY_SOUND);
		});

		// Both panels start hidden. Each toggle button hides the other panel first, so at most one
		// panel is visible at a time.
		final View letterpaperLayout = findViewById(R.id.change_letterpaper_layout);
		letterpaperLayout.setVisibility(View.GONE);
		final View fontLayout = findViewById(R.id.change_font_layout);
		fontLayout.setVisibility(View.GONE);
		Button changeLetterPaperButton = findViewById(R.id.change_letterpaper_button);
		changeLetterPaperButton.setBackgroundResource(R.mipmap.diary_letterpaper_button);
		changeLetterPaperButton.setOnClickListener(v -> {
			fontLayout.setVisibility(View.GONE);
			if(changeLetterFlag){
				changeLetterFlag = false;
				letterpaperLayout.setVisibility(View.GONE);
			}else{
				changeLetterFlag = true;
				letterpaperLayout.setVisibility(View.VISIBLE);
			}
		});
		Button changeFontButton = findViewById(R.id.change_font_button);
		changeFontButton.setBackgroundResource(R.mipmap.diary_font_button);
		changeFontButton.setOnClickListener(v -> {
			letterpaperLayout.setVisibility(View.GONE);
			if(changeFontFlag){
				changeFontFlag = false;
				fontLayout.setVisibility(View.GONE);
			}else{
				changeFontFlag = true;
				fontLayout.setVisibility(View.VISIBLE);
			}
		});

		// tagName stays "" when the diary has no tag.
		if(diary.tagName != null && diary.tagName.length() > 0){
			tagName = diary.tagName;
		}
		vipFontImage = findViewById(R.id.font_vip_image);
		// Kept hidden here and in both branches of changeFont.
		vipFontImage.setVisibility(View.GONE);
		Button changeTagButton = findViewById(R.id.change_tag_button);
		changeTagButton.setBackgroundResource(R.mipmap.diary_tag_button);
		changeTagButton.setOnClickListener(v -> {
			Intent tagIntent = new Intent(EditDiaryActivity.this, MomentTagActivity.class);
			tagIntent.putExtra("tagName", tagName);
			startActivityForResult(tagIntent, INT_DIARY_TAG);
		});

		diaryContextText = findViewById(R.id.diary_context_text);
		diaryContextText.setText(diary.context);
		// parseColor throws IllegalArgumentException on a malformed value, so the stored fontColor
		// must be a colour string such as "#000000".
		diaryContextText.setTextColor(android.graphics.Color.parseColor(diaryFontColor));
		diaryContextText.setTextSize(diaryFontSize);

		// 添加GridView选中的信纸
		letterpaperListview = findViewById(R.id.letter_paper_list);
		lpListAdapter = new LetterPaperListViewAdapter(freeList, this, "");
		letterpaperListview.setAdapter(lpListAdapter);

		// Each column is 53 dp wide, and the grid width is columns × 53 × density so that every
		// thumbnail sits in one row; 10 items at density 2.0 give 1060 pixels.
		int itemWidth = 53;
		int len = freeList.length; // 选项个数
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int gridWidth = (int) (len*itemWidth*metrics.density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth,   LinearLayout.LayoutParams.WRAP_CONTENT);
		letterpaperListview.setLayoutParams(params);
		letterpaperListview.setNumColumns(len);
		// The position indexes whichever array is currently shown; changeLetterPaper resolves it
		// through lpVipFlag.
		letterpaperListview.setOnItemClickListener((parent,view,position,id) -> changeLetterPaper(position));
		Button freeLetterPaperButton = findViewById(R.id.free_letterpaper_button);
		freeLetterPaperButton.setOnClickListener(v -> {
			// The flag is set before the adapter's list is swapped, so later taps index the same
			// array that is on screen; the grid is resized for 10 columns.
			lpVipFlag = false;
			int freeLen = freeList.length; // 选项个数
			DisplayMetrics freeMetrics = new DisplayMetrics();
			EditDiaryActivity.this.getWindowManager().getDefaultDisplay().getMetrics(freeMetrics);
			int freeWidth = (int) (freeLen*53* freeMetrics.density);
			LinearLayout.LayoutParams freeParams = new LinearLayout.LayoutParams(freeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			letterpaperListview.setLayoutParams(freeParams);
			letterpaperListview.setNumColumns(freeLen);
			lpListAdapter.letterpaperList = freeList;
			lpListAdapter.notifyDataSetChanged();
		});
		Button vipLetterPaperButton = findViewById(R.id.vip_letterpaper_button);
		vipLetterPaperButton.setOnClickListener(v -> {
			// Same switch for the 20-item set: 20 × 53 × density, so 2120 pixels at density 2.0.
			lpVipFlag = true;
			int vipLen = vipList.length; // 选项个数
			DisplayMetrics vipMetrics = new DisplayMetrics();
			EditDiaryActivity.this.getWindowManager().getDefaultDisplay().getMetrics(vipMetrics);
			int vipWidth = (int) (vipLen*53* vipMetrics.density);
			LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(vipWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			letterpaperListview.setLayoutParams(vipParams);
			letterpaperListview.setNumColumns(vipLen);
			lpListAdapter.letterpaperList = vipList;
			lpListAdapter.notifyDataSetChanged();
		});

		// Holds 24 colours to match the 24 columns set below; "#55c19a" appears twice, so both of
		// its cells select the same colour.
		String[] colorList =  {"#000000","#464646","#8c8c8c","#c8c8c8","#ffffff",
				"#ff0000","#ff7800","#ffea00","#aeff00","#00ff00","#00c6ff","#0078ff",
				"#55c19a","#9771d6","#f2587a","#ffdb76","#f1389f","#de00ff","#898397",
				"#666685","#55c19a","#c8d55d","#bf9772","#bf7272"};

		GridView fontColorListview = findViewById(R.id.font_color_list);
		fontColorListAdapter = new FontColorListViewAdapter(colorList, this, "");
		fontColorListview.setAdapter(fontColorListAdapter);

		// 1080 dp across 24 columns gives 45 dp per colour cell; multiplying by density converts
		// it to pixels.
		int widthFC = 1080;
		DisplayMetrics metricsFC = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metricsFC);
		widthFC = (int) (widthFC*metricsFC.density);
		LinearLayout.LayoutParams paramsFC = new LinearLayout.LayoutParams(widthFC, LinearLayout.LayoutParams.WRAP_CONTENT);
		fontColorListview.setLayoutParams(paramsFC);
		fontColorListview.setNumColumns(24);
		fontColorListview.setOnItemClickListener((parent,view,position,id) -> {
			// The chosen colour is stored for saving, marked as selected in the adapter, and
			// applied to the text at once.
			diaryFontColor = colorList[position];
			fontColorListAdapter.fontColorName = colorList[position];
			fontColorListAdapter.notifyDataSetChanged();
			diaryContextText.setTextColor(android.graphics.Color.parseColor(diaryFontColor));
		});

		fontSampleText = findViewById(R.id.font_sample_text);
		Button leftFontButton = findViewById(R.id.font_left_button);
		Button rightFontButton = findViewById(R.id.font_right_button);
		// Half alpha marks the end of the range: the left arrow is dimmed at style 0 and the right
		// arrow at style 6.
		if(fontStyle == 0){
			leftFontButton.setAlpha(0.5F);
		}else if(fontStyle == 6){
			rightFontButton.setAlpha(0.5F);
		}
		// Applies the loaded style to the diary text and the sample before any arrow is tapped.
		changeFont();
		
		leftFontButton.setOnClickListener(v -> {
			// At 0 the tap only keeps the button dimmed. Otherwise the style steps down, the
			// button dims again on reaching 0, and the right arrow is re-enabled.
			if(fontStyle <= 0){
				leftFontButton.setAlpha(0.5F);
			}else{
				fontStyle--;
				if(fontStyle == 0){
					leftFontButton.setAlpha(0.5F);
				}else{
					leftFontButton.setAlpha(1.0F);
				}
				rightFontButton.setAlpha(1.0F);
				changeFont();
			}
		});
		rightFontButton.setOnClickListener(v -> {
			// Mirror of the left arrow with an upper bound of 6; for example, from 5 a tap reaches
			// 6 and dims this button.
			if(fontStyle >= 6){
				rightFontButton.setAlpha(0.5F);
			}else{
				fontStyle++;
				if(fontStyle == 6){
					rightFontButton.setAlpha(0.5F);
				}else{
					rightFontButton.setAlpha(1.0F);
				}
				leftFontButton.setAlpha(1.0F);
				changeFont();
			}
			changeFont();
		});

		SeekBar fontSeekBar = findViewById(R.id.diary_seekBar);
		fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Progress 0 maps to size 15 and progress 10 to 25. The bar is not positioned from
				// the stored size, so the first move replaces the loaded size.
				diaryFontSize = progress + 15;
				diaryContextText.setTextSize(diaryFontSize);

			}

		});
	}

	/**
	 * Maps a grid tap to a thumbnail name from the array currently shown, displays the full paper
	 * by dropping the "small_" prefix, and marks the selection in the adapter. It keeps the
	 * prefixed name in letterpaperName, which submitDiary converts back into a stored ".jpg" name.
	 */
	private void changeLetterPaper(int position){
		String strLetterPaperName = "";
		if (lpVipFlag) {
			strLetterPaperName = vipList[position];
		} else {
			strLetterPaperName = freeList[position];
		}
		// For example, "small_letter_paper12" loads drawable "letter_paper12" and is later saved
		// as "letter-paper12.jpg".
		int drawableId = ImageNameUtil.getDrawableId("com.melviro.orangediary", strLetterPaperName.replace("small_",""));
		letterpaperImage.setBackgroundResource(drawableId);
		lpListAdapter.letterpaperName = strLetterPaperName;
		lpListAdapter.notifyDataSetChanged();
		letterpaperName = strLetterPaperName;
	}

	/**
	 * Style 0 uses the platform default typeface; any other style loads "fonts/cf<n>.ttf" from
	 * assets, so style 3 loads "fonts/cf3.ttf". In both cases the style is applied to the diary
	 * text and the sample, and diaryFontStyle records it for saving.
	 */
	private void changeFont(){
		if(fontStyle == 0){
			vipFontImage.setVisibility(View.GONE);
			diaryContextText.setTypeface(Typeface.DEFAULT);
			fontSampleText.setTypeface(Typeface.DEFAULT);
			diaryFontStyle = fontStyle;
		}else{
			vipFontImage.setVisibility(View.GONE);
			Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/cf"+fontStyle+".ttf");
			diaryContextText.setTypeface(fontFace);
			fontSampleText.setTypeface(fontFace);
			diaryFontStyle = fontStyle;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch acts only on RESULT_OK, so a cancelled child leaves the fields unchanged;
		// data is read without a null check.
		if (requestCode == INT_DIARY_WEATHER) {
			if (resultCode == RESULT_OK) {
				faceName = data.getStringExtra("faceName");
				weatherName = data.getStringExtra("weatherName");
				paperName = data.getStringExtra("paperName");
				// The returned names are already in drawable form and are used directly;
				// weatherName and faceName must be non-null because replace is called on them.
				int drawableId = ImageNameUtil.getDrawableId("com.melviro.orangediary", weatherName.replace(".png", ""));
				diaryWeatherImage.setImageResource(drawableId);
				int drawableFaceId = ImageNameUtil.getDrawableId("com.melviro.orangediary", faceName.replace(".png", ""));
				diaryFaceImage.setImageResource(drawableFaceId);
				// An empty paperName clears the sticker, because resource id 0 removes the image.
				if(paperName != null && paperName.length() > 0){
					int drawablePaperId = ImageNameUtil.getDrawableId("com.melviro.orangediary", paperName.replace(".png", ""));
					diaryPaperImage.setImageResource(drawablePaperId);
				}else{
					diaryPaperImage.setImageResource(0);
				}
			}
		} else if (requestCode == INT_DIARY_PHOTO) {
			if (resultCode == RESULT_OK) {
				photoName = data.getStringExtra("photoName");
				// Split the same way as in onCreate; an empty list hides the count and clears both
				// the background and the image.
				if(photoName != null && photoName.length() > 0){
					String[] photoArr = photoName.split(",");
					diaryPhotoNum.setVisibility(View.VISIBLE);
					diaryPhotoNum.setText(photoArr.length+"");
					File photoFile = new File(SystemHelper.getFileExistsPathByName(photoArr[0]));
					if (photoFile.exists()) {
						imageLoader.displayImage(SystemHelper.getLocalImagePathByName(photoArr[0]), diaryPhotoImage, options);
					} else {
						imageLoader.displayImage(SystemHelper.getAliyunImagePathByName(photoArr[0], "showPhoto320"), diaryPhotoImage, options);
					}
				}else{
					diaryPhotoNum.setVisibility(View.GONE);
					diaryPhotoImage.setBackgroundResource(0);
					diaryPhotoImage.setImageResource(0);
				}
			}
		} else if (requestCode == INT_DIARY_SOUND) {
			if (resultCode == RESULT_OK) {
				soundPath = data.getStringExtra("soundPath");
				soundTime = data.getStringExtra("soundTime");

				// An empty path reverts to the plain button; submitDiary then writes no sound
				// fields.
				if(soundPath != null && soundPath.length() > 0){
					diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_green_button);
				}else{
					diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_button);
				}
			}
		} else if (requestCode == INT_DIARY_TAG) {
			if (resultCode == RESULT_OK) {
				// Stored as returned, and written to the diary unchanged on save.
				tagName = data.getStringExtra("tagName");
			}
		}
	}

	/**
	 * Builds a fresh Diary from the screen fields, updates the stored row, adds resource rows for
	 * new media paths, and closes the screen; with nothing to save it shows a dialog and stays
	 * open.
	 */
	private void submitDiary() {
		// At least one of the text, photo list or sound path must be non-empty, otherwise the else
		// branch shows a dialog.
		if (diaryContextText.length() > 0 || photoName.length() > 0 || soundPath.length() > 0) {
			Diary diary = new Diary();
			// synStatus is reset to "0" on every save.
			diary.synStatus = "0";
			diary.context = diaryContextText.getText().toString();
			diary.imagePath = photoName;
			// Sound fields are set only when soundTime is non-empty, and a missing trailing quote
			// is added (12 becomes 12"); otherwise soundPath and soundCount keep the Diary
			// defaults.
			if(soundTime != null && soundTime.length() > 0){
				if(soundTime.contains("\"") == false){
					diary.soundCount = soundTime + "\"";
				}else{
					diary.soundCount = soundTime;
				}
				diary.soundPath = soundPath;
			}
			// Reverses the conversions made in onCreate; replacing "_" swaps every underscore in
			// the name, not just the ones added on load.
			diary.weather = weatherName.replace("write_", "new");
			diary.diaryFace = faceName.replace("_","-");
			diary.sticker = paperName.replace("_", "-");
			diary.tagName = tagName;
			// "small_a_b" becomes "a-b.jpg", the stored form that onCreate read.
			diary.letterPaper = letterpaperName.replace("small_", "").replace("_","-")+".jpg";

			diary.fontStyle = SystemHelper.getFontStyleIn(diaryFontStyle);
			diary.fontColor = diaryFontColor;
			diary.fontSize = diaryFontSize+"";
			// All date fields come from currentDate, so createTime and updateTime are saved with
			// the same value.
			diary.createYmd = DateFormatHelper.getYYYYMMDD(currentDate);
			diary.createYm = DateFormatHelper.getYYYYMM(currentDate);
			diary.createMd = DateFormatHelper.getMMDD(currentDate);
			diary.sortTime = DateFormatHelper.getSortTime(currentDate);
			diary.createTime = DateFormatHelper.getYMDHMS(currentDate);
			diary.updateTime = DateFormatHelper.getYMDHMS(currentDate);
			// The diary row is updated before any resource rows are added.
			dbManager.updateDiaryById(diaryId, diary);

			// A sound path that differs from the loaded one adds one resource row under "/audio/"
			// with diaryId "0" and zero flags; an unchanged path adds nothing.
			if(this.soundPath != null && this.soundPath.length() > 0){
				if(oldSoundPath.equals(this.soundPath) == false){
					Resource resourceSound = new Resource();
					resourceSound.diaryId = "0";
					resourceSound.resourcePath = this.soundPath;
					resourceSound.resourceRootPath = "/audio/";
					resourceSound.resourceUpDownFlag = "0";
					resourceSound.resourceSyncFlag = "0";
					resourceSound.errorCount = "0";
					resourceSound.deleteFlag = "0";
					dbManager.addResource(resourceSound);
				}
			}


			// The whole comma-separated list is compared as one string. Any difference adds a row
			// for every photo in the new list, so going from "a,b" to "a,b,c" adds rows for a, b
			// and c.
			if(this.photoName != null && this.photoName.length() > 0){
				if(oldImagePath.equals(this.photoName) == false){
					String [] imgArr = this.photoName.split(",");
					for(String imgPath : imgArr){
						Resource resource = new Resource();
						resource.diaryId = "0";
						resource.resourcePath = imgPath;
						resource.resourceRootPath = "/images/";
						resource.resourceUpDownFlag = "0";
						resource.resourceSyncFlag = "0";
						resource.errorCount = "0";
						resource.deleteFlag = "0";
						dbManager.addResource(resource);
					}
				}
			}

			// Closed here before finishing; onDestroy calls closeDB again.
			dbManager.closeDB();

			setResult(RESULT_OK);
			finish();
		} else {
			new AlertDialog.Builder(EditDiaryActivity.this).setTitle("保存提示")
					.setMessage("文字，照片，语音必须选择一项")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * Leaves without saving; edits made on screen are discarded.
	 */
	private void goback() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button closes the screen like back, without saving.
		switch (item.getItemId()) {
			case android.R.id.home:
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
		// dbManager is null only if onCreate stopped before creating it.
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}

}
