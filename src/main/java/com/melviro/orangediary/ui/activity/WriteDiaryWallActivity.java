/*
 * Builds a screen for writing a diary entry and posting it to the wall. onCreate wires the header
 * buttons, a date-time picker and a random starting letter paper. It also sets up two toggled
 * panels, one for letter paper and one for font colour, style and size. Weather, photo, sound and
 * tag are chosen in other activities, launched with startActivityForResult, and the chosen names
 * come back through onActivityResult into the String fields. On save, submitDiary turns those
 * fields into a Diary, stores it and its resource rows locally through DBManager, then
 * shareDiaryToWall posts it to the server and closes the screen only if the server reports
 * success.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.FontColorListViewAdapter;
import com.melviro.orangediary.adapter.LetterPaperListViewAdapter;
import com.melviro.orangediary.common.Bimp;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.MomentTimeDialog;
import com.melviro.orangediary.common.MomentTimeListener;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.QueryCommonResultEntity;

import java.util.Date;

/*
 * 写大转盘日记
 */
public class WriteDiaryWallActivity extends BaseActivity {

	/**
	 * Large background of the writing area. It is set once at random in onCreate and again by
	 * changeLetterPaper.
	 */
	private ImageView letterpaperImage;
	private GridView letterpaperListview;
	/**
	 * One adapter serves both paper lists. The free and VIP buttons swap its letterpaperList
	 * array, and changeLetterPaper sets letterpaperName so the adapter can mark the current
	 * choice.
	 */
	private LetterPaperListViewAdapter lpListAdapter;
	private Date currentDate;
	private ImageView diaryWeatherImage, diaryFaceImage, diaryPaperImage,diaryPhotoImage;
	private ImageButton diarySoundButton;
	private TextView diaryPhotoNum,diaryMonthText, diaryDayText, diaryWeekAndTimeText;
	private EditText diaryContextText;
	private GridView fontColorListview;
	private FontColorListViewAdapter fontColorListAdapter;
	private TextView fontSampleText;
	private ImageView vipFontImage;
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the returning picker apart
	 * by these values.
	 */
	public final static int INT_DIARY_WEATHER = 100;
	public final static int INT_DIARY_PHOTO = 101;
	public final static int INT_DIARY_SOUND = 102;
	public final static int INT_DIARY_TAG = 103;

	/**
	 * Comma-separated file names, as split on "," in onActivityResult and submitDiary. An empty
	 * value means no photos.
	 */
	private String photoName = "";
	/**
	 * soundTime goes through Integer.parseInt in submitDiary, so when it is non-empty it must hold
	 * a decimal integer, or the save throws.
	 */
	private String soundPath = "",soundTime="";
	/**
	 * The defaults match the mood and weather images set in onCreate, so a diary saved without
	 * visiting the weather picker still has both values.
	 */
	private String faceName = "diary_mood1.png";
	private String weatherName = "write_weather1.png";
	/**
	 * An empty paperName means no sticker. onActivityResult clears the sticker image in that case.
	 */
	private String paperName = "";
	private String tagName = "";
	/**
	 * Always held in the "small_letter_paperN" form. The full-size drawable name and the saved
	 * letterPaper value are made from it by string replacement.
	 */
	private String letterpaperName = "";
	private String[] freeList, vipList;
	private String diaryFontColor = "#000000";
	/**
	 * Starts at 15, the value the SeekBar listener gives for progress 0.
	 */
	private int diaryFontSize = 15;
	/**
	 * fontStyle is the style shown in the preview, from 0 to 6. diaryFontStyle is the style
	 * actually applied to the text and saved. They differ when a non-VIP user previews a style
	 * above 2.
	 */
	private int fontStyle = 0,diaryFontStyle = 0;
	/**
	 * localSaveFlag is assigned only here, so the local insert in submitDiary always runs. The two
	 * change flags track which panel is open. lpVipFlag says which paper array the grid shows.
	 * vipInfo is set once in onCreate.
	 */
	private boolean localSaveFlag= true,changeLetterFlag = false,changeFontFlag = false,lpVipFlag = false,vipInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView. Android rejects window
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_diary);
		TextView headerText = (TextView)findViewById(R.id.header_title_text);
		headerText.setText(R.string.write_dw_title);
		
		ImageView headerImage = (ImageView)findViewById(R.id.header_bg_image);
		headerImage.setBackgroundResource(R.mipmap.dw_header_write);
		
		Button backDairyListBtn = (Button) findViewById(R.id.header_goback_button);
		backDairyListBtn.setBackgroundResource(R.mipmap.go_back_button);
		backDairyListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});

		Button submitDiaryBtn = (Button) findViewById(R.id.header_confirm_button);
		submitDiaryBtn.setBackgroundResource(R.mipmap.dw_save);
		submitDiaryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitDiary();
			}
		});

		// Grid positions index straight into these arrays. Each entry also serves as a drawable
		// name once its "small_" prefix is removed.
		freeList = new String[]{"small_letter_paper1", "small_letter_paper2", "small_letter_paper3", "small_letter_paper4",
				"small_letter_paper5", "small_letter_paper6", "small_letter_paper7", "small_letter_paper8",
				"small_letter_paper9", "small_letter_paper10"};
		vipList = new String[]{"small_letter_paper11", "small_letter_paper12", "small_letter_paper13", "small_letter_paper14",
				"small_letter_paper15", "small_letter_paper16", "small_letter_paper17", "small_letter_paper18",
				"small_letter_paper19", "small_letter_paper20", "small_letter_paper21", "small_letter_paper22",
				"small_letter_paper23", "small_letter_paper24", "small_letter_paper25", "small_letter_paper26",
				"small_letter_paper27", "small_letter_paper28", "small_letter_paper29", "small_letter_paper30"};
		
		// Only the exact string "Y" counts as VIP. Null or any other value leaves vipInfo false.
		String isVip = SystemHelper.getVipInfo(this);
		if("Y".equals(isVip)){
			vipInfo = true;
		}else{
			vipInfo = false;
		}
		
		letterpaperImage = (ImageView) this.findViewById(R.id.letterpaper_image);
		int paperIndex = 0,drawID = 0;
		// Math.random() returns a value in [0, 1), so (int)(x * 10) + 1 falls in 1..10. For
		// example, 0.37 gives 3 + 1 = 4, and so "letter_paper4". The VIP branch draws from 1..50
		// the same way.
		if(vipInfo){
			paperIndex = (int) (Math.random() * 50) + 1;
			drawID = ImageNameUtil.getDrawableId("com.melviro.orangediary", "letter_paper" + paperIndex);
		}else{
			paperIndex = (int) (Math.random() * 10) + 1;
			drawID = ImageNameUtil.getDrawableId("com.melviro.orangediary", "letter_paper" + paperIndex);
		}

		letterpaperImage.setBackgroundResource(drawID);
		// The small_ form is stored so the starting paper follows the same naming as a paper
		// picked from the grid.
		letterpaperName = "small_letter_paper"+paperIndex;
		
		// A caller may preset the diary date through the inputDate extra. If it is missing or
		// empty, the current time is used.
		String inputDate = this.getIntent().getStringExtra("inputDate");
		if(inputDate!=null && inputDate.length()>0){
			currentDate = DateFormatHelper.StrToDate(inputDate);
		}else{
			currentDate = new Date();
		}
		String monthText = DateFormatHelper.getMMNoZero(currentDate);
		String dayText = DateFormatHelper.getddNoZero(currentDate);
		String weekAndTimeText = DateFormatHelper.getWeekAndTime(currentDate);
		diaryMonthText = (TextView) findViewById(R.id.diary_month_text);
		diaryMonthText.setText(monthText + "月");
		diaryDayText = (TextView) findViewById(R.id.diary_day_text);
		diaryDayText.setText(dayText);
		diaryWeekAndTimeText = (TextView) findViewById(R.id.diary_week_text);
		diaryWeekAndTimeText.setText(weekAndTimeText);

		ImageButton diaryTimeButton = (ImageButton) findViewById(R.id.diary_time_button);
		diaryTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty timeStr leaves currentDate and the labels unchanged. Otherwise seconds
				// from DateFormatHelper.getSecond() are appended after a colon before parsing.
				// Either way the dialog is dismissed here, because the listener owns closing it.
				MomentTimeListener timeListener = new MomentTimeListener() {
					public void refreshActivity(String timeStr, Dialog dialog) {
						if (timeStr.length() > 0) {
							String second = DateFormatHelper.getSecond();
							currentDate = DateFormatHelper.StrToDate(timeStr + ":"+second);
							
							String monthText = DateFormatHelper.getMMNoZero(currentDate);
							String dayText = DateFormatHelper.getddNoZero(currentDate);
							String weekAndTimeText = DateFormatHelper.getWeekAndTime(currentDate);
							diaryMonthText.setText(monthText + "月");
							diaryDayText.setText(dayText);
							diaryWeekAndTimeText.setText(weekAndTimeText);
						}
						dialog.dismiss();
					}
				};
				// The wheel opens at the currently chosen date, not at the present time.
				String wheelTime = DateFormatHelper.getYMDHM(currentDate);
				new MomentTimeDialog.Builder(WriteDiaryWallActivity.this, timeListener, wheelTime).create().show();
			}
		});

		diaryWeatherImage = (ImageView) this.findViewById(R.id.diary_weather_image);
		diaryWeatherImage.setImageResource(R.mipmap.write_weather1);
		diaryFaceImage = (ImageView) this.findViewById(R.id.diary_face_image);
		diaryFaceImage.setImageResource(R.mipmap.diary_mood1);
		diaryPaperImage = (ImageView) this.findViewById(R.id.diary_paper_image);

		ImageButton diaryWeatherButton = (ImageButton) findViewById(R.id.diary_weather_button);
		diaryWeatherButton.setBackgroundResource(R.mipmap.diary_weather_bg);
		diaryWeatherButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current choices are passed in so the picker opens on them. The new values
				// arrive under INT_DIARY_WEATHER in onActivityResult.
				Intent intent = new Intent(WriteDiaryWallActivity.this, DiaryWeatherActivity.class);
				intent.putExtra("weatherName", weatherName);
				intent.putExtra("faceName", faceName);
				intent.putExtra("paperName", paperName);
				startActivityForResult(intent, INT_DIARY_WEATHER);
			}
		});

		diaryPhotoImage = (ImageView) this.findViewById(R.id.diary_photo_image);
		diaryPhotoNum = (TextView) this.findViewById(R.id.diary_photo_num_text);
		diaryPhotoNum.setVisibility(View.GONE);

		ImageButton diaryPhotoButton = (ImageButton) findViewById(R.id.diary_photo_button);
		diaryPhotoButton.setBackgroundResource(R.mipmap.diary_photo_bg);
		diaryPhotoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WriteDiaryWallActivity.this, MomentPhotoActivity.class);
				intent.putExtra("photoName", photoName);
				startActivityForResult(intent, INT_DIARY_PHOTO);
			}
		});

		diarySoundButton = (ImageButton) findViewById(R.id.diary_sound_button);
		diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_button);
		diarySoundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WriteDiaryWallActivity.this, MomentSoundActivity.class);
				intent.putExtra("soundPath", soundPath);
				intent.putExtra("soundTime",soundTime);
				intent.putExtra("soundLength",180);//大转盘录音时间为3分钟
				startActivityForResult(intent, INT_DIARY_SOUND);
			}
		});

		// ======================================
		final View layout = (View) findViewById(R.id.change_letterpaper_layout);
		// Both panels start hidden, which matches changeLetterFlag and changeFontFlag starting
		// false.
		layout.setVisibility(View.GONE);
		final View fontColorlayout = (View) findViewById(R.id.change_font_layout);
		fontColorlayout.setVisibility(View.GONE);
		Button changeLPButton = (Button) findViewById(R.id.change_letterpaper_button);
		changeLPButton.setBackgroundResource(R.mipmap.diary_letterpaper_button);
		changeLPButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The other panel is hidden first, so opening this one never leaves both visible.
				fontColorlayout.setVisibility(View.GONE);
				if(changeLetterFlag){
					changeLetterFlag = false;
					layout.setVisibility(View.GONE);
				}else{
					changeLetterFlag = true;
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
		Button changeFontButton = (Button) findViewById(R.id.change_font_button);
		changeFontButton.setBackgroundResource(R.mipmap.diary_font_button);
		changeFontButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				if(changeFontFlag){
					changeFontFlag = false;
					fontColorlayout.setVisibility(View.GONE);
				}else{
					changeFontFlag = true;
					fontColorlayout.setVisibility(View.VISIBLE);
				}
			}
		});
		vipFontImage = (ImageView) this.findViewById(R.id.font_vip_image);
		vipFontImage.setVisibility(View.GONE);

		Button changeTagButton = (Button) findViewById(R.id.change_tag_button);
		changeTagButton.setBackgroundResource(R.mipmap.diary_tag_button);
		changeTagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WriteDiaryWallActivity.this, MomentTagActivity.class);
				intent.putExtra("tagName", tagName);
				startActivityForResult(intent, INT_DIARY_TAG);
			}
		});
		diaryContextText = (EditText) this.findViewById(R.id.diary_context_text);
		
		// ===========信纸list的设置===============
		letterpaperListview = (GridView) this.findViewById(R.id.letter_paper_list);
		lpListAdapter = new LetterPaperListViewAdapter(freeList, WriteDiaryWallActivity.this, "");
		letterpaperListview.setAdapter(lpListAdapter);
		
		// There is one column per paper, so the grid is a single row whose width is count × 53 dp
		// converted to pixels. For example, 10 papers at density 2.0 give 10 × 53 × 2.0 = 1060 px.
		int count =freeList.length;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int gridviewWidth = (int) (count * (50 + 3) * dm.density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		letterpaperListview.setLayoutParams(params);
		letterpaperListview.setNumColumns(count);

		letterpaperListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeLetterPaper(position);
			}
		});

		Button freeLetterButton = (Button) this.findViewById(R.id.free_letterpaper_button);
		freeLetterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// lpVipFlag must change together with the adapter array, because changeLetterPaper
				// uses it to pick which array the tapped position indexes.
				lpVipFlag = false;
				int fcount =freeList.length;
				DisplayMetrics fdm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(fdm);
				int fgridviewWidth = (int) (fcount * (50 + 3) * fdm.density);
				LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(fgridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				letterpaperListview.setLayoutParams(fparams);
				letterpaperListview.setNumColumns(fcount);
				lpListAdapter.letterpaperList = freeList;
				lpListAdapter.notifyDataSetChanged();
			}
		});

		Button vipLetterButton = (Button) this.findViewById(R.id.vip_letterpaper_button);
		vipLetterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same sizing as the free list. For example, 20 VIP papers at density 2.0 give 20
				// × 53 × 2.0 = 2120 px.
				lpVipFlag = true;
				int vCount =vipList.length;
				DisplayMetrics vdm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(vdm);
				int vgridviewWidth = (int) (vCount * (50 + 3) * vdm.density);
				LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(vgridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				letterpaperListview.setLayoutParams(vparams);
				letterpaperListview.setNumColumns(vCount);
				lpListAdapter.letterpaperList = vipList;
				lpListAdapter.notifyDataSetChanged();
			}
		});

		// ===========字体颜色 的设置===============
		final String[] fontColorList = { "#000000", "#464646", "#8c8c8c", "#c8c8c8", "#ffffff", "#ff0000",
				"#ff7800", "#ffea00", "#aeff00", "#00ff00", "#00c6ff", "#0078ff", "#55c19a", "#9771d6", "#f2587a",
				"#ffdb76", "#f1389f", "#de00ff", "#898397", "#666685", "#55c19a", "#c8d55d", "#bf9772", "#bf7272" };
		fontColorListview = (GridView) this.findViewById(R.id.font_color_list);
		fontColorListAdapter = new FontColorListViewAdapter(fontColorList, WriteDiaryWallActivity.this, "");
		fontColorListview.setAdapter(fontColorListAdapter);

		DisplayMetrics fdm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(fdm);
		// There are 24 colours across a fixed 1080 dp, which is 45 dp per column, in one row.
		int gridviewFontWidth = (int) (1080 * fdm.density);
		LinearLayout.LayoutParams fontParams = new LinearLayout.LayoutParams(gridviewFontWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		fontColorListview.setLayoutParams(fontParams);
		fontColorListview.setNumColumns(24);

		fontColorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// fontColorName lets the adapter mark the chosen swatch. parseColor accepts these
				// "#rrggbb" strings, and the same string is later saved as the diary's fontColor.
				diaryFontColor = fontColorList[position];
				fontColorListAdapter.fontColorName = diaryFontColor;
				fontColorListAdapter.notifyDataSetChanged();
				diaryContextText.setTextColor(Color.parseColor(diaryFontColor));
			}
		});
		// ===========字体大小 的设置===============
		fontSampleText = (TextView) this.findViewById(R.id.font_sample_text);
		final Button leftFontButton = (Button) findViewById(R.id.font_left_button);
		final Button rightFontButton = (Button) findViewById(R.id.font_right_button);
		// fontStyle starts at 0, the lowest style, so the left button starts dimmed.
		leftFontButton.setAlpha(0.5f);

		leftFontButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// fontStyle stays within 0..6. A button is dimmed to 0.5 alpha when the style
				// reaches its end of the range, and the opposite button is restored to full alpha
				// after any step.
				if (fontStyle <= 0) {
					leftFontButton.setAlpha(0.5f);
				} else {
					fontStyle = fontStyle - 1;
					if (fontStyle == 0) {
						leftFontButton.setAlpha(0.5f);
					} else {
						leftFontButton.setAlpha(1.0f);
					}
					rightFontButton.setAlpha(1.0f);
					changeFont();
				}
			}
		});
		rightFontButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (fontStyle>= 6) {
					rightFontButton.setAlpha(0.5f);
				} else {
					fontStyle = fontStyle + 1;
					if (fontStyle == 6) {
						rightFontButton.setAlpha(0.5f);
					} else {
						rightFontButton.setAlpha(1.0f);
					}
					leftFontButton.setAlpha(1.0f);
					changeFont();
				}
				changeFont();
			}
		});
		SeekBar diarySeekBar = (SeekBar) findViewById(R.id.diary_seekBar);
		diarySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 maps to size 15. setTextSize(float) takes scaled pixels, so a
				// progress of 5 shows the text at 20 sp and saves fontSize "20".
				diaryFontSize = progress + 15;
				diaryContextText.setTextSize(diaryFontSize);
			}
		});
	}

	/**
	 * paperIndex is a grid position in whichever array lpVipFlag says is shown. A non-VIP tap in
	 * the VIP list only shows a toast and changes nothing. Otherwise the drawable name drops the
	 * "small_" prefix, so "small_letter_paper12" becomes "letter_paper12", and the adapter and the
	 * field are both updated.
	 */
	private void changeLetterPaper(int paperIndex){
		String letterpaperName;
		if (lpVipFlag) {
			if(!vipInfo){
				Toast.makeText(WriteDiaryWallActivity.this, "此信纸为vip专属信纸", Toast.LENGTH_SHORT).show();
				return;
			}
			letterpaperName = vipList[paperIndex];
		} else {
			letterpaperName = freeList[paperIndex];
		}

		// The local variable hides the field, so the field is updated only through
		// this.letterpaperName below.
		int drawID = ImageNameUtil.getDrawableId("com.melviro.orangediary",letterpaperName.replace("small_", ""));
		letterpaperImage.setBackgroundResource(drawID);
		lpListAdapter.letterpaperName = letterpaperName;
		lpListAdapter.notifyDataSetChanged();
		this.letterpaperName = letterpaperName;
	}

	/**
	 * Style 0 uses the default typeface. Styles 1 and 2 load "fonts/cfN.ttf" from assets and apply
	 * it to both the sample and the text. Above 2 the VIP badge is shown: VIP users get the font
	 * applied, while others see it only on the sample and diaryFontStyle keeps its previous value.
	 */
	private void changeFont() {
		if (fontStyle == 0) {
			vipFontImage.setVisibility(View.GONE);
			diaryContextText.setTypeface(Typeface.DEFAULT);
			fontSampleText.setTypeface(Typeface.DEFAULT);
			diaryFontStyle = fontStyle;
		} else if (fontStyle > 2) {
			vipFontImage.setVisibility(View.VISIBLE);
			if(vipInfo){
				Typeface face = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
				diaryContextText.setTypeface(face);
				fontSampleText.setTypeface(face);
				diaryFontStyle = fontStyle;
			}else{
				Typeface face = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
				fontSampleText.setTypeface(face);
			}
		} else {
			vipFontImage.setVisibility(View.GONE);
			Typeface face = Typeface.createFromAsset(getAssets(), "fonts/cf" + fontStyle + ".ttf");
			diaryContextText.setTypeface(face);
			fontSampleText.setTypeface(face);
			diaryFontStyle = fontStyle;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results are image file names. Removing ".png" gives the drawable name, so
		// "diary_mood1.png" looks up diary_mood1. Resource id 0 clears the sticker image when no
		// paper was chosen.
		if (requestCode == INT_DIARY_WEATHER) {
			if (resultCode == RESULT_OK) {
				faceName = data.getStringExtra("faceName");
				weatherName = data.getStringExtra("weatherName");
				paperName = data.getStringExtra("paperName");
				int drawID = ImageNameUtil.getDrawableId("com.melviro.orangediary", weatherName.replace(".png", ""));
				diaryWeatherImage.setImageResource(drawID);

				drawID = ImageNameUtil.getDrawableId("com.melviro.orangediary", faceName.replace(".png", ""));
				diaryFaceImage.setImageResource(drawID);

				if (paperName != null && paperName.length() > 0) {
					drawID = ImageNameUtil.getDrawableId("com.melviro.orangediary", paperName.replace(".png", ""));
					diaryPaperImage.setImageResource(drawID);
				} else {
					diaryPaperImage.setImageResource(0);
				}
			}
		} else if (requestCode == INT_DIARY_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The count label shows how many comma-separated names came back. Only the first
				// file is decoded, through Bimp.getBitmap, as the thumbnail.
				photoName = data.getStringExtra("photoName");
				if(photoName!=null && photoName.length()>0){
					String[] fileNames = photoName.split(",");
					diaryPhotoNum.setVisibility(View.VISIBLE);
					diaryPhotoNum.setText(""+fileNames.length);
					Bitmap bitmap = Bimp.getBitmap(fileNames[0]);
					diaryPhotoImage.setImageBitmap(bitmap);
				}else{
					diaryPhotoNum.setVisibility(View.GONE);
					diaryPhotoImage.setBackgroundResource(0);
				}
			}
		} else if (requestCode == INT_DIARY_SOUND) {
			if (resultCode == RESULT_OK) {
				// A non-empty soundPath turns the sound button green, so the user can see a
				// recording is attached.
				soundPath = data.getStringExtra("soundPath");
				soundTime = data.getStringExtra("soundTime");
				if(soundPath!=null && soundPath.length()>0){
					diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_green_button);
				}else{
					diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_button);
				}
			}
		} else if (requestCode == INT_DIARY_TAG) {
			if (resultCode == RESULT_OK) {
				tagName = data.getStringExtra("tagName");
			}
		}
	}

	/**
	 * 保存日记到本地和网络
	 */
	private void submitDiary() {
		// An entry needs at least one character of text. Otherwise only a toast is shown and
		// nothing is stored or sent.
		int contextCount = diaryContextText.length();
		if (contextCount > 0) {
			// The dialog is passed on to shareDiaryToWall, whose callbacks dismiss it on success,
			// on server error and on network failure.
			final ProgressDialog proDialog = ProgressDialog.show(this, "", "发表中，请稍后...");
			DBManager dbManager = new DBManager(this);
			Diary diary = new Diary();
			diary.userId = SystemHelper.getUserId(WriteDiaryWallActivity.this);
			diary.deleteFlag = "0";
			diary.synStatus = "0";
			diary.version = "0";
			diary.remoteId = "0";
			
			diary.version = "";
			diary.context = diaryContextText.getText().toString();
			diary.categoryId = "10";
			diary.lat = "0.0";
			diary.lon = "0.0";
			diary.city = "";
			
			// Start at 1, add soundTime × 8, then add 100 per photo. For example, soundTime "30"
			// with photoName "a.jpg,b.jpg" gives 1 + 240 + 200 = 441, stored as the string "441".
			int byteLength = 1;
			if(this.soundTime!=null && this.soundTime.length()>0){
				byteLength = byteLength + Integer.parseInt(this.soundTime) * 8;
			}
			if(photoName!=null && photoName.length()>0){
				String[] fileNames = photoName.split(",");
				byteLength = byteLength + fileNames.length * 100;
			}
			diary.byteLength = "" + byteLength;
			diary.imagePath = photoName;
			diary.soundPath = soundPath;
			diary.soundCount = soundTime;
			// Name forms are converted for storage. "write_weather1.png" becomes
			// "newweather1.png", "diary_mood1.png" becomes "diary-mood1.png", and
			// "small_letter_paper3" becomes "letter-paper3.jpg". An empty paperName stays empty.
			diary.weather = weatherName.replace("write_", "new");// 写日记的weather同一的样式

			diary.diaryFace = faceName.replace("_", "-");
			diary.sticker = paperName.replace("_", "-");
			diary.tagName = tagName;
			diary.letterPaper = letterpaperName.replace("small_", "").replace("_", "-") + ".jpg";// 以写日记的信纸名称为准

			// The saved style comes from diaryFontStyle, the last style actually applied, mapped
			// through SystemHelper.getFontStyleIn, not from the previewed fontStyle.
			diary.fontStyle = SystemHelper.getFontStyleIn(this.diaryFontStyle);
			diary.fontColor = diaryFontColor;
			diary.fontSize = "" + diaryFontSize;
			// Every date field comes from the one currentDate, so createTime and updateTime are
			// equal for a new entry.
			diary.createYmd = DateFormatHelper.getYYYYMMDD(currentDate);
			diary.createYm = DateFormatHelper.getYYYYMM(currentDate);
			diary.createMd = DateFormatHelper.getMMDD(currentDate);
			diary.sortTime = DateFormatHelper.getSortTime(currentDate);
			diary.createTime = DateFormatHelper.getYMDHMS(currentDate);
			diary.updateTime = DateFormatHelper.getYMDHMS(currentDate);
			
			if(localSaveFlag){
				// One diary row is added, then one Resource row for the sound and one per photo
				// file. Each carries diaryId "0" and is told apart by its root path, "/audio/" or
				// "/images/".
				dbManager.addDiary(diary);
				
				if(this.soundPath!=null && this.soundPath.length()>0){
					Resource resource = new Resource();
					resource.diaryId = "0";
					resource.resourcePath = this.soundPath;
					resource.resourceRootPath = "/audio/";
					resource.resourceUpDownFlag = "0";
					resource.resourceSyncFlag = "0";
					resource.errorCount = "0";
					resource.deleteFlag = "0";
					
					dbManager.addResource(resource);
				}
				if(photoName!=null && photoName.length()>0){
					String[] fileNames = photoName.split(",");
					for(int i=0;i<fileNames.length;i++){
						Resource resource = new Resource();
						resource.diaryId = "0";
						resource.resourcePath = fileNames[i];
						resource.resourceRootPath = "/images/";
						resource.resourceUpDownFlag = "0";
						resource.resourceSyncFlag = "0";
						resource.errorCount = "0";
						resource.deleteFlag = "0";
						
						dbManager.addResource(resource);
					}
				}
			}
			// The database is closed before the upload starts, so the local rows are already
			// written whatever the server answers.
			dbManager.closeDB();
			
			shareDiaryToWall(diary,proDialog);
		} else {
			Toast.makeText(WriteDiaryWallActivity.this, "请输入文字", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发表至 大转盘
	 * 
	 * @param diary
	 */
	private void shareDiaryToWall(Diary diary,final ProgressDialog proDialog) {
		// The post starts from SystemHelper's common parameters and adds the diary's text, face,
		// font, paper, sticker, weather and creation time. City, image, sound and location fields
		// are sent as empty strings or "0". The paper key is spelled "latterPaper".
		RequestParams params = SystemHelper.getCommonParams(WriteDiaryWallActivity.this);
		params.addBodyParameter("context", diary.context);
		params.addBodyParameter("diaryFace", diary.diaryFace);
		params.addBodyParameter("city", "");
		params.addBodyParameter("fontColor", diary.fontColor);
		params.addBodyParameter("fontStyle", diary.fontStyle);
		params.addBodyParameter("fontSize", diary.fontSize);
		params.addBodyParameter("imagePath", "");
		params.addBodyParameter("lat", "0");
		params.addBodyParameter("lon", "0");
		params.addBodyParameter("latterPaper", diary.letterPaper);
		params.addBodyParameter("soundCount", "");
		params.addBodyParameter("soundPath", "");
		params.addBodyParameter("sticker", diary.sticker);
		params.addBodyParameter("weather", diary.weather);
		params.addBodyParameter("clientCreateTime", diary.createTime);
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, ConstentServerInfo.SERVER_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A result of "0" counts as success. Then the response is handed to
				// SystemHelper.setCommonParams, RESULT_OK is set and the screen closes. Any other
				// result shows the server's message and leaves the screen open with the text
				// intact.
				QueryCommonResultEntity resultEntiry = JsonUtil.json2Object(responseInfo.result, QueryCommonResultEntity.class);
				if("0".equals(resultEntiry.getResult())){
					SystemHelper.setCommonParams(responseInfo);
					proDialog.dismiss();
					setResult(RESULT_OK);
					closeView();
				}else{
					proDialog.dismiss();
					Toast.makeText(WriteDiaryWallActivity.this, resultEntiry.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The request failed before a usable reply, so the dialog is dismissed and a toast
				// is shown. The screen stays open.
				proDialog.dismiss();
				Toast.makeText(WriteDiaryWallActivity.this, "网络异常，发表日记失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * If there is text, the user is asked to confirm leaving. Confirming finishes without saving,
	 * and cancelling keeps the screen open. With no text it finishes at once. Neither path sets a
	 * result, so the caller gets the default cancelled result.
	 */
	private void goback(){
		int contextCount = diaryContextText.length();
		if(contextCount > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("删除提醒");
			builder.setMessage("您确定不再发表这篇日记吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					closeView();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}else{
			this.finish();
		}
	}
	private void closeView() {
		this.finish();
	}
	
	/**
	 * These lifecycle overrides only call the superclass. All state for this screen is set up in
	 * onCreate.
	 */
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
	}
}
