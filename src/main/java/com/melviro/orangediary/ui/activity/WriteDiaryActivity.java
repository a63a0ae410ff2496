/*
 * Lets the user compose one diary entry and store it locally. onCreate builds the screen, picks a
 * random letter paper, and sets the entry date from the "inputDate" extra or the current time. It
 * also wires buttons that either toggle in-place panels (letter paper, font, color, size) or
 * launch sub-screens for weather/mood/sticker, photos, sound and tags. Those sub-screens report
 * back through onActivityResult, which copies their extras into the activity's string fields and
 * refreshes the matching icons. submitDiary then reads those fields, writes a Diary row plus
 * Resource rows for sound and photos through DBManager, and finishes with RESULT_OK; goback and
 * the back key ask for confirmation before discarding anything entered.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.FontColorListViewAdapter;
import com.melviro.orangediary.adapter.LetterPaperListViewAdapter;
import com.melviro.orangediary.common.Bimp;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.MomentTimeDialog;
import com.melviro.orangediary.common.MomentTimeListener;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Resource;

import java.util.Date;

/**
 * 日记撰写activity
 */
public class WriteDiaryActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares requestCode
     * against these to know which sub-screen answered, so each must stay distinct.
     */
    public static final int INT_DIARY_WEATHER = 100;
    public static final int INT_DIARY_PHOTO = 101;
    public static final int INT_DIARY_SOUND = 102;
    public static final int INT_DIARY_TAG = 103;

    /**
     * Title view; it shows the default title until a tag is chosen, then shows the tag name.
     */
    private TextView titleText;
    private TextView diaryMonthText;
    private TextView diaryDayText;
    private TextView diaryWeekAndTimeText;
    private ImageView diaryWeatherImage;
    private ImageView diaryFaceImage;
    private ImageView diaryPaperImage;
    private ImageButton diarySoundButton;
    private ImageView diaryPhotoImage;
    private TextView diaryPhotoNum;

    /**
     * Selections returned by the sub-screens. photoName holds comma-separated paths; an empty
     * photoName and an empty soundPath mean nothing is attached, and both submitDiary and goback
     * test their lengths.
     */
    private String photoName = "";
    private String soundPath = "";
    private String soundTime = "";
    /**
     * These defaults match the icons set in onCreate, so an entry saved without opening the
     * weather screen still records mood1 and weather1.
     */
    private String faceName = "diary_mood1.png";
    private String weatherName = "write_weather1.png";
    private String paperName = "";
    private String tagName = "";

    private ImageView lpImage;
    private LetterPaperListViewAdapter lpListAdapter;
    private FontColorListViewAdapter fontColorListAdapter;
    /**
     * Holds the "small_" form of the chosen paper name; changeLetterPaper strips "small_" for
     * display and submitDiary strips it again when saving.
     */
    private String lpName = "";
    /**
     * Thumbnail names for the two letter-paper lists; the grid shows one of them at a time, and
     * click positions index back into that same array.
     */
    private String[] vipList;
    private String[] freeList;

    /**
     * Font settings written into the Diary on save: color as a hex string, size in sp, and the
     * style index.
     */
    private String diaryFontColor = "#000000";
    private EditText diaryContextText;
    private TextView fontSampleText;
    /**
     * Starts at 15, the same value the seek bar yields at progress 0.
     */
    private int diaryFontSize = 15;
    /**
     * This is the style actually saved; changeFont copies fontStyle into it.
     */
    private int diaryFontStyle = 0;
    /**
     * The index the left and right font buttons step through, kept between 0 and 6.
     */
    private int fontStyle = 0;

    /**
     * Toggle flags for the letter-paper and font panels; each button flips its own flag to decide
     * whether to show or hide its panel.
     */
    private boolean changeLetterFlag = false;
    private boolean changeFontFlag = false;
    /**
     * True while the paid list is shown in the grid; changeLetterPaper uses it to pick which array
     * the clicked position indexes, so it must change together with the adapter's list.
     */
    private boolean lpVipFlag = false;
    private ImageView vipFontImage;

    /**
     * Entry timestamp shown in the header and used for every date field on save; the time picker
     * replaces it.
     */
    private Date currentDate;

    private GridView lpListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.write_diary);

        // title
        titleText = (TextView)findViewById(R.id.header_title_text);
        titleText.setText(R.string.write_diary_title);

        // 创建标题头color
        ImageView headerImg = (ImageView)findViewById(R.id.header_bg_image);
        headerImg.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

        // goback button
        Button gobackButton = (Button)findViewById(R.id.header_goback_button);
        // Both back routes, this button and the hardware back key, go through goback, so the
        // discard confirmation applies to each.
        gobackButton.setOnClickListener(v -> goback());
        // submit button
        Button submitButton = (Button)findViewById(R.id.header_confirm_button);
        submitButton.setText(R.string.saveBtnText);
        // Saving does not always finish the activity: submitDiary shows an alert instead when
        // text, photos and sound are all empty.
        submitButton.setOnClickListener(v -> submitDiary());
        // 免费信纸种类
        freeList = new String[] {"small_letter_paper41",
                "small_letter_paper42", "small_letter_paper43",
                "small_letter_paper44", "small_letter_paper45",
                "small_letter_paper46", "small_letter_paper47",
                "small_letter_paper48", "small_letter_paper49",
                "small_letter_paper50"
        };
        // vip信纸种类
        vipList = new String[] {"small_letter_paper1", "small_letter_paper2",
                "small_letter_paper3", "small_letter_paper4",
                "small_letter_paper5", "small_letter_paper6",
                "small_letter_paper7", "small_letter_paper8",
                "small_letter_paper9", "small_letter_paper10",
                "small_letter_paper11", "small_letter_paper12",
                "small_letter_paper13",
                "small_letter_paper31", "small_letter_paper32",
                "small_letter_paper33", "small_letter_paper34",
                "small_letter_paper35", "small_letter_paper36",
                "small_letter_paper37", "small_letter_paper38",
                "small_letter_paper39",
                "small_letter_paper14",
                "small_letter_paper15", "small_letter_paper16",
                "small_letter_paper17", "small_letter_paper18",
                "small_letter_paper19", "small_letter_paper20",
                "small_letter_paper21", "small_letter_paper22",
                "small_letter_paper23", "small_letter_paper24",
                "small_letter_paper25", "small_letter_paper26",
                "small_letter_paper27", "small_letter_paper28",
                "small_letter_paper29", "small_letter_paper30",
                "small_letter_paper31", "small_letter_paper32",
                "small_letter_paper33", "small_letter_paper34",
                "small_letter_paper35", "small_letter_paper36",
                "small_letter_paper37", "small_letter_paper38",
                "small_letter_paper39"};
        // 初期化信纸,生成50张中随机选一张
        lpImage = (ImageView) findViewById(R.id.letterpaper_image);
        // Math.random() is in [0,1), so index runs from 1 to 50; for example 0.734 gives 36 + 1 =
        // 37, which loads drawable "letter_paper37" and stores "small_letter_paper37" as lpName.
        int index = (int) (Math.random()*50)+1;
        // 创建信纸id
        int imageR = ImageNameUtil.getDrawableId("com.melviro.orangediary", "letter_paper" + index);
        lpImage.setBackgroundResource(imageR);
        // 保存信纸name
        lpName = "small_letter_paper" + index;
        // 取得传入的日期
        String dateStr = getIntent().getStringExtra("inputDate");
        // A missing or empty "inputDate" extra falls back to the current time; otherwise the
        // string is parsed with DateFormatHelper.StrToDate.
        if (dateStr != null && dateStr.length()>0) {
            currentDate = DateFormatHelper.StrToDate(dateStr);
        } else {
            // 现在的时间
            currentDate = new Date();
        }

        // 创建日期, 月,日, 周,时间
        String monthStr = DateFormatHelper.getMMNoZero(currentDate);
        String dayStr = DateFormatHelper.getddNoZero(currentDate);
        String weekAndTimeStr = DateFormatHelper.getWeekAndTime(currentDate);
        //生成月
        diaryMonthText = (TextView) findViewById(R.id.diary_month_text);
        diaryMonthText.setText(monthStr + "月");
        //生成日
        diaryDayText = (TextView) findViewById(R.id.diary_day_text);
        diaryDayText.setText(dayStr);
        // 生成星期和时间
        diaryWeekAndTimeText = (TextView) findViewById(R.id.diary_week_text);
        diaryWeekAndTimeText.setText(weekAndTimeStr);

        ImageButton timeButton = (ImageButton) findViewById(R.id.diary_time_button);
        timeButton.setBackgroundResource(R.mipmap.diary_calendar_bg);
        // The picker is seeded with currentDate formatted by getYMDHM, and its callback receives
        // the picked string. An empty string leaves the date and header unchanged, but the dialog
        // is dismissed in either case.
        timeButton.setOnClickListener(view -> {
            MomentTimeListener listener = (timeStr, dialog) -> {
                if (timeStr.length() > 0) {
                    // The picked string is joined with ":" and DateFormatHelper.getSecond() before
                    // parsing. The three header texts are then rebuilt from the new date the same
                    // way onCreate built them.
                    currentDate = DateFormatHelper.StrToDate(timeStr + ":" + DateFormatHelper.getSecond());
                    String pickedMonthStr = DateFormatHelper.getMMNoZero(currentDate);
                    String pickedDayStr = DateFormatHelper.getddNoZero(currentDate);
                    String pickedWeekAndTimeStr = DateFormatHelper.getWeekAndTime(currentDate);
                    diaryMonthText.setText(pickedMonthStr + "月");
                    diaryDayText.setText(pickedDayStr);
                    diaryWeekAndTimeText.setText(pickedWeekAndTimeStr);
                }
                dialog.dismiss();
            };
            String dateHHMMStr = DateFormatHelper.getYMDHM(currentDate);

            new MomentTimeDialog.Builder(WriteDiaryActivity.this, listener, dateHHMMStr).create().show();

        });

        // 生成天气
        diaryWeatherImage = (ImageView) findViewById(R.id.diary_weather_image);
        // The initial icons correspond to the default weatherName and faceName values.
        diaryWeatherImage.setImageResource(R.mipmap.write_weather1);

        // 生成表情
        diaryFaceImage = (ImageView) findViewById(R.id.diary_face_image);
        diaryFaceImage.setImageResource(R.mipmap.diary_mood1);

        // 生成便签
        diaryPaperImage = (ImageView) findViewById(R.id.diary_paper_image);

        // 生成天气,表情,便签button
        ImageButton conditionButton = (ImageButton) findViewById(R.id.diary_weather_button);
        conditionButton.setBackgroundResource(R.mipmap.diary_weather_bg);
        // The current weather, mood and sticker names are passed so the sub-screen can open on
        // them; its reply arrives in onActivityResult under INT_DIARY_WEATHER.
        conditionButton.setOnClickListener(v -> {
            Intent intent = new Intent(WriteDiaryActivity.this, DiaryWeatherActivity.class);
            intent.putExtra("weatherName", weatherName);
            intent.putExtra("faceName", faceName);
            intent.putExtra("paperName", paperName);
            startActivityForResult(intent,INT_DIARY_WEATHER);
        });

        // 生成照片
        diaryPhotoImage = (ImageView) findViewById(R.id.diary_photo_image);
        // 生成照片数
        diaryPhotoNum = (TextView) findViewById(R.id.diary_photo_num_text);
        // The photo count badge stays hidden until at least one photo comes back.
        diaryPhotoNum.setVisibility(View.GONE);
        // 创建照片button
        ImageButton photoButton = (ImageButton) findViewById(R.id.diary_photo_button);
        photoButton.setBackgroundResource(R.mipmap.diary_photo_bg);
        photoButton.setOnClickListener(view -> {
            // Passes the current comma-separated photo list so earlier picks can be kept or
            // changed.
            Intent intent = new Intent(WriteDiaryActivity.this, MomentPhotoActivity.class);
            intent.putExtra("photoName", photoName);
            startActivityForResult(intent, INT_DIARY_PHOTO);
        });

        // 生成音频按钮
        diarySoundButton = (ImageButton) findViewById(R.id.diary_sound_button);
        diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_button);
        diarySoundButton.setOnClickListener(v -> {
            // Passes any existing recording and its duration along with the length limit; the
            // result arrives under INT_DIARY_SOUND.
            Intent intent = new Intent(WriteDiaryActivity.this, MomentSoundActivity.class);
            intent.putExtra("soundPath", soundPath);
            intent.putExtra("soundTime", soundTime);
            intent.putExtra("soundLength", 180);// 180秒,3分钟
            startActivityForResult(intent, INT_DIARY_SOUND);
        });

        // 生成信纸layout
        final View letterPaperLayout = findViewById(R.id.change_letterpaper_layout);
        // Both panels start hidden, matching both toggle flags starting false.
        letterPaperLayout.setVisibility(View.GONE);
        // 生成字体layout
        final View fontLayout = findViewById(R.id.change_font_layout);
        fontLayout.setVisibility(View.GONE);
        // 生成信纸button
        Button paperButton = (Button) findViewById(R.id.change_letterpaper_button);
        paperButton.setBackgroundResource(R.mipmap.diary_letterpaper_button);
        // Opening the paper panel always hides the font panel first, so only one of the two panels
        // can be shown by this button.
        paperButton.setOnClickListener(v -> {
            // 重置字体按钮
            fontLayout.setVisibility(View.GONE);
            if (changeLetterFlag) {
                changeLetterFlag = false;
                letterPaperLayout.setVisibility(View.GONE);

            } else {
                changeLetterFlag = true;
                letterPaperLayout.setVisibility(View.VISIBLE);
            }
        });

        // 生成字体button
        Button fontButton = (Button) findViewById(R.id.change_font_button);
        fontButton.setBackgroundResource(R.mipmap.diary_font_button);
        // Mirrors the paper button: it hides the paper panel, then toggles the font panel
        // according to changeFontFlag.
        fontButton.setOnClickListener(v -> {
            // 重置信纸按钮
            letterPaperLayout.setVisibility(View.GONE);

            if (changeFontFlag) {
                changeFontFlag = false;
                fontLayout.setVisibility(View.GONE);

            } else {
                changeFontFlag = true;
                fontLayout.setVisibility(View.VISIBLE);
            }
        });

        // 生成字体vip标志
        vipFontImage = (ImageView)findViewById(R.id.font_vip_image);
        // Starts hidden, and changeFont keeps it hidden for every style.
        vipFontImage.setVisibility(View.GONE);

        // 生成tag button
        Button tagButton = (Button) findViewById(R.id.change_tag_button);
        tagButton.setBackgroundResource(R.mipmap.diary_tag_button);
        tagButton.setOnClickListener(v -> {
            // The current tag is passed so the tag screen can preselect it.
            Intent intent = new Intent(WriteDiaryActivity.this, MomentTagActivity.class);
            intent.putExtra("tagName", tagName);
            startActivityForResult(intent, INT_DIARY_TAG);

        });

        // 日记正文
        diaryContextText = (EditText) findViewById(R.id.diary_context_text);

        // 设置信纸初期值
        lpListView = (GridView) findViewById(R.id.letter_paper_list);
        // The grid starts on the free list with an empty selected name; the default lpVipFlag of
        // false matches this.
        lpListAdapter = new LetterPaperListViewAdapter(this.freeList, this, "");
        lpListView.setAdapter(lpListAdapter);//设置数据

        // 设置显示多少列
        int length = freeList.length;
        // 根据分辨率算出相应的间隔值
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is item count × 53 dp converted to pixels; 10 free papers at density 2.0 give 10 ×
        // 53 × 2 = 1060 px. Setting the column count to the item count as well lays every item out
        // in one horizontal row.
        int spaceWidth = (int) (length*53 * dm.density);

        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpListView.setLayoutParams(params);// 将设置好的属性set回去
        lpListView.setNumColumns(length);// 相当于咱得列数
        // The click position is resolved in changeLetterPaper against whichever array lpVipFlag
        // selects.
        lpListView.setOnItemClickListener((parent, view, position, id) -> {
            changeLetterPaper(position);
        });

        // 无料信纸button
        Button freeLpButton = (Button) findViewById(R.id.free_letterpaper_button);
        freeLpButton.setOnClickListener(v -> {
            // Switching lists resets the grid width and column count to the new length and swaps
            // the adapter's array before notifyDataSetChanged redraws it. lpVipFlag is set first
            // so later clicks index freeList.
            lpVipFlag = false;
            // 创建gridview的每列的宽度
            int freeLength = freeList.length;
            // 根据分辨率算出相应的间隔值
            DisplayMetrics freeMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(freeMetrics);
            int freeWidth = (int) (freeLength * 53 * freeMetrics.density);

            android.widget.LinearLayout.LayoutParams freeParams = new android.widget.LinearLayout.LayoutParams(freeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpListView.setLayoutParams(freeParams);// 将设置好的属性set回去
            lpListView.setNumColumns(freeLength);// 相当于咱得列数
            lpListAdapter.letterpaperList = freeList;

            lpListAdapter.notifyDataSetChanged();
        });

        // 收费信纸button
        Button vipLpButton = (Button) findViewById(R.id.vip_letterpaper_button);
        vipLpButton.setOnClickListener(v -> {
            // Works the same way as the free button, but with vipList; its 48 entries at density
            // 2.0 give 48 × 53 × 2 = 5088 px.
            lpVipFlag = true;
            // 创建gridview的每列的宽度
            int vipLength = vipList.length;
            // 根据分辨率算出相应的间隔值
            DisplayMetrics vipMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(vipMetrics);
            int vipWidth = (int) (vipLength * 53 * vipMetrics.density);

            android.widget.LinearLayout.LayoutParams vipParams = new android.widget.LinearLayout.LayoutParams(vipWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpListView.setLayoutParams(vipParams);// 将设置好的属性set回去
            lpListView.setNumColumns(vipLength);// 相当于咱得列数
            lpListAdapter.letterpaperList = vipList;

            lpListAdapter.notifyDataSetChanged();
        });

        // 文字颜色初期化
        final String[] fontColorList = new String[] { "#000000", "#464646",
                "#8c8c8c", "#c8c8c8", "#ffffff", "#ff0000", "#ff7800",
                "#ffea00", "#aeff00", "#00ff00", "#00c6ff", "#0078ff",
                "#55c19a", "#9771d6", "#f2587a", "#ffdb76", "#f1389f",
                "#de00ff", "#898397", "#666685", "#55c19a", "#c8d55d",
                "#bf9772", "#bf7272" };

        // 颜色数
        int fontColorSize = fontColorList.length;

        // 颜色选择list
        GridView fontColorListView = (GridView) findViewById(R.id.font_color_list);
        fontColorListAdapter = new FontColorListViewAdapter(fontColorList, WriteDiaryActivity.this, "");
        fontColorListView.setAdapter(fontColorListAdapter);
        int colorLength = fontColorList.length;
        // 根据分辨率算出相应的间隔值
        DisplayMetrics dmf = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmf);
        // Color cells are 45 dp each; 24 colors at density 2.0 give 24 × 45 × 2 = 2160 px, again
        // in one row.
        int colorWidth = (int) (fontColorSize * 45 * dmf.density);

        android.widget.LinearLayout.LayoutParams colorParams = new android.widget.LinearLayout.LayoutParams(colorWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        fontColorListView.setLayoutParams(colorParams);// 将设置好的属性set回去
        fontColorListView.setNumColumns(colorLength);// 相当于咱得列数
        // A click stores the color for saving, marks it as selected in the adapter, and recolors
        // the body text at once. The default "#000000" is the first entry.
        fontColorListView.setOnItemClickListener((parent, view, position, id) -> {
            String name = fontColorList[position];
            diaryFontColor = name;
            fontColorListAdapter.fontColorName = name;
            fontColorListAdapter.notifyDataSetChanged();
            diaryContextText.setTextColor(Color.parseColor(diaryFontColor));
        });

        // 字体样本
        fontSampleText = (TextView) findViewById(R.id.font_sample_text);
        // 字体切换左
        final Button fontLeftButton = (Button) findViewById(R.id.font_left_button);
        // 字体切换右
        final Button fontRightButton = (Button) findViewById(R.id.font_right_button);
        // 初期不可更换
        fontLeftButton.setAlpha(0.5f);

        // The left button lowers fontStyle and dims itself on reaching 0, and any successful step
        // re-enables the right button. Alpha 0.5 only dims the button, which still receives
        // clicks, so the bound is checked here; a press at 0 changes nothing but the alpha.
        fontLeftButton.setOnClickListener(view -> {
            if (fontStyle <= 0) {
                fontLeftButton.setAlpha(0.5f);
            } else {
                fontStyle--;
                if (fontStyle == 0) {
                    fontLeftButton.setAlpha(0.5f);
                } else {
                    fontLeftButton.setAlpha(1f);
                }
                fontRightButton.setAlpha(1f);
                changeFont();
            }
        });

        // The upper bound is 6, so non-default styles run from 1 to 6. Reaching 6 dims the right
        // button, and any successful step re-enables the left one.
        fontRightButton.setOnClickListener(view -> {
            if (fontStyle >= 6) {
                fontRightButton.setAlpha(0.5f);
            } else {
                fontStyle++;
                if (fontStyle == 6) {
                    fontRightButton.setAlpha(0.5f);
                } else {
                    fontRightButton.setAlpha(1f);
                }
                fontLeftButton.setAlpha(1f);
                changeFont();
            }
            changeFont();
        });

        SeekBar sizeSeekBar = (SeekBar) findViewById(R.id.diary_seekBar);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives 15 sp and progress 10 gives 25 sp, since
                // TextView.setTextSize(float) takes sp units. Only the body text is resized, not
                // the sample.
                diaryFontSize = progress + 15;
                diaryContextText.setTextSize(diaryFontSize);
            }
        });

    }

    /*
     * 改变信纸
     */
    private void changeLetterPaper(int position) {
        // Picks the name from vipList or freeList according to lpVipFlag. The position stays in
        // range because the grid is showing that same array.
        String letterPaper = "";
        if (lpVipFlag) {
            letterPaper = vipList[position];
        } else {
            letterPaper = freeList[position];
        }
        //适配内存的bitmap对象id
        int imageR = ImageNameUtil.getDrawableId("com.melviro.orangediary", letterPaper.replace("small_",""));
        lpImage.setBackgroundResource(imageR);
        // Setting letterpaperName and notifying the adapter lets it highlight the chosen
        // thumbnail.
        lpListAdapter.letterpaperName = letterPaper;
        lpListAdapter.notifyDataSetChanged();
        lpName = letterPaper;
    }

    /*
     * 更改字体
     */
    private void changeFont() {
        // Style 0 uses Typeface.DEFAULT; any other style loads "fonts/cf" + fontStyle + ".ttf"
        // from assets, so 3 loads "fonts/cf3.ttf". The body and the sample get the same typeface,
        // and diaryFontStyle follows fontStyle only here.
        if (fontStyle == 0) {
            // 不显示vip标志
            vipFontImage.setVisibility(View.GONE);
            diaryContextText.setTypeface(Typeface.DEFAULT);
            fontSampleText.setTypeface(Typeface.DEFAULT);
            diaryFontStyle = fontStyle;
        } else {
            // 不显示vip标志
            vipFontImage.setVisibility(View.GONE);

            Typeface tf = Typeface.createFromAsset(WriteDiaryActivity.this.getAssets(),"fonts/cf" + fontStyle + ".ttf");
            diaryContextText.setTypeface(tf);
            fontSampleText.setTypeface(tf);
            diaryFontStyle = fontStyle;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK, so cancelling a sub-screen keeps the previous
        // selection, and data is read only in that case.
        if (requestCode == INT_DIARY_WEATHER) {
            if (resultCode == Activity.RESULT_OK) {
                // Returned names carry ".png", which is stripped to look up the drawable;
                // "write_weather1.png" becomes "write_weather1".
                faceName = data.getStringExtra("faceName");
                weatherName = data.getStringExtra("weatherName");
                paperName = data.getStringExtra("paperName");
                // 显示相应的天气头像
                int weatherImgId = ImageNameUtil.getDrawableId("com.melviro.orangediary", weatherName.replace(".png", ""));
                diaryWeatherImage.setImageResource(weatherImgId);
                // 显示相应的表情头像
                int faceImgId = ImageNameUtil.getDrawableId("com.melviro.orangediary", faceName.replace(".png", ""));
                diaryFaceImage.setImageResource(faceImgId);

                // An empty or missing sticker name clears the image by passing resource 0.
                if (paperName != null	&& paperName.length() > 0) {
                    // 显示相应的便签头像
                    int paperImgId = ImageNameUtil.getDrawableId("com.melviro.orangediary", paperName.replace(".png",""));
                    diaryPaperImage.setImageResource(paperImgId);
                } else {
                    diaryPaperImage.setImageResource(0);

                }
            }

        } else if (requestCode == INT_DIARY_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                photoName = data.getStringExtra("photoName");
                if (photoName != null && photoName.length() > 0) {
                    // Paths are comma separated; "a.jpg,b.jpg" shows a count of 2 and previews
                    // "a.jpg", the first path, through Bimp.getBitmap.
                    String [] paths = photoName.split(",");

                    // 显示照片数
                    diaryPhotoNum.setVisibility(View.VISIBLE);
                    diaryPhotoNum.setText("" + paths.length);

                    Bitmap bitmap = Bimp.getBitmap(paths[0]);
                    diaryPhotoImage.setImageBitmap(bitmap);

                } else {
                    // 隐藏照片数
                    diaryPhotoNum.setVisibility(View.GONE);

                    // An empty list hides the badge and clears the preview with resource 0.
                    diaryPhotoImage.setImageResource(0);
                }
            }

        } else if (requestCode == INT_DIARY_SOUND) {
            if (resultCode == Activity.RESULT_OK) {
                // soundTime keeps the duration string from the sound screen; submitDiary stores it
                // as soundCount.
                soundPath = data.getStringExtra("soundPath");
                soundTime = data.getStringExtra("soundTime");
                // 选择了音频 图标内的太阳绿
                if (soundPath != null && soundPath.length() > 0) {
                    diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_green_button);
                } else {
                    // 未选择音频 图标内的太阳橙
                    diarySoundButton.setBackgroundResource(R.mipmap.diary_sound_button);
                }
            }
        }else if (requestCode == INT_DIARY_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                tagName = data.getStringExtra("tagName");
                // 显示相应的标签名
                if (tagName != null && tagName.length() > 0) {
                    // The title doubles as the tag display; clearing the tag restores the default
                    // title text.
                    titleText.setText(tagName);
                } else {
                    titleText.setText(R.string.write_diary_title);
                }


            }
        }
    }

    /*
     * 记录保存完毕，关闭记录View
     */
    private void submitDiary() {
        // This is the same emptiness test goback uses: body text, photo list and sound path all
        // empty. Here it blocks saving with an alert whose button has no listener, so the button
        // only dismisses it.
        if(diaryContextText.length() <= 0 && photoName.length() <= 0 && soundPath.length() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
            builder.setTitle("保存提示");
            builder.setMessage("文字，照片，语音必须选择一项");
            builder.setPositiveButton("确定", null);
            // 显示对话框
            builder.show();

        } else {
            // 创建数据库操作工具类
            DBManager dbManager = new DBManager(this);

            // Fixed values mark a new local entry with delete, sync and remote id fields at "0",
            // category "10" and no location.
            Diary diary = new Diary();
            diary.userId = SystemHelper.getUserId(WriteDiaryActivity.this);
            diary.deleteFlag = "0";
            diary.synStatus = "0";
            diary.version = "0";//version
            diary.remoteId = "0";//diary_id
            diary.version = "";
            diary.context = diaryContextText.getText().toString(); // context
            diary.categoryId = "10"; // category_id
            diary.lat = "0.0"; // lat
            diary.lon = "0.0"; // lon
            diary.city = ""; // city
            diary.byteLength = "";// byte_length
            diary.imagePath = photoName;// image_path
            // Sound fields are filled only when a duration exists. A duration without a quote
            // character gets one appended, so "12" is stored as 12", while 12" stays as it is.
            if (soundTime != null && soundTime.length() > 0) {
                if (!soundTime.contains("\"")) {
                    diary.soundCount = soundTime + "\"";// sound_count
                } else {
                    diary.soundCount = soundTime;
                }
                diary.soundPath = soundPath;// sound_path
            }
            // Stored names differ from the drawable names: "write_weather1.png" becomes
            // "newweather1.png", "diary_mood1.png" becomes "diary-mood1.png", and underscores in
            // the sticker name become hyphens.
            diary.weather = weatherName.replace("write_", "new");// weather
            diary.diaryFace = faceName.replace("_","-");// diary_face
            diary.sticker = paperName.replace("_","-");// sticker
            diary.tagName = tagName; // tag_name
            // "small_letter_paper37" becomes "letter_paper37", then "letter-paper37", and finally
            // "letter-paper37.jpg".
            diary.letterPaper = lpName.replace("small_","").replace("_","-") + ".jpg"; // letter_paper
            // The style index is mapped by SystemHelper.getFontStyleIn, and the size is stored as
            // a decimal string, so 25 becomes "25".
            diary.fontStyle = SystemHelper.getFontStyleIn(diaryFontStyle); // font_style
            diary.fontColor = diaryFontColor; // font_color
            diary.fontSize = "" + diaryFontSize; // "" + fontSize

            // Every date field is derived from currentDate, so a time picked in the dialog drives
            // the stored dates, the sort time, and both the create and update times.
            diary.beikao1 = DateFormatHelper.getRetryFlag(currentDate); // 备考1
            diary.beikao2 = "0";// 备考2
            diary.beikao3 = "";// 备考3
            diary.createYmd = DateFormatHelper.getYYYYMMDD(currentDate);// create_ymd
            diary.createYm = DateFormatHelper.getYYYYMM(currentDate);// create_ym
            diary.createMd = DateFormatHelper.getMMDD(currentDate);// create_md
            diary.sortTime = DateFormatHelper.getSortTime(currentDate);// sort_time
            diary.createTime = DateFormatHelper.getYMDHMS(currentDate);// create_time
            diary.updateTime = DateFormatHelper.getYMDHMS(currentDate);// update_time
            // The diary row is written before its resources, and each Resource below is written
            // with diaryId "0".
            dbManager.addDiary(diary);


            // 保存音频
            if (soundPath != null && soundPath.length() > 0) {
                // One resource row for the recording, filed under "/audio/" with its up/down, sync
                // and delete flags and its error count all set to "0".
                Resource resource_sound = new Resource();
                resource_sound.diaryId = "0";
                resource_sound.resourcePath = soundPath;
                resource_sound.resourceRootPath = "/audio/";
                resource_sound.resourceUpDownFlag = "0";
                resource_sound.resourceSyncFlag = "0";
                resource_sound.errorCount = "0";
                resource_sound.deleteFlag = "0";
                dbManager.addResource(resource_sound);
            }
            // 保存图片
            if (photoName != null && photoName.length() > 0) {
                // One resource row is written per photo path, all under "/images/", so
                // "a.jpg,b.jpg" yields two rows.
                String [] paths = photoName.split(",");
                for (String tempPath : paths) {
                    Resource resource_image = new Resource();
                    resource_image.diaryId = "0";
                    resource_image.resourcePath = tempPath;
                    resource_image.resourceRootPath = "/images/";
                    resource_image.resourceUpDownFlag = "0";
                    resource_image.resourceSyncFlag = "0";
                    resource_image.errorCount = "0";
                    resource_image.deleteFlag = "0";
                    dbManager.addResource(resource_image);
                }
            }
            // The database is closed only after every insert; then RESULT_OK tells the caller a
            // diary was saved, just before the activity finishes.
            dbManager.closeDB();
            setResult(RESULT_OK);

            finish();
        }
    }

    /*
     * 返回按钮
     */
    private void goback() {
        // When nothing has been entered there is nothing to lose, so the screen closes at once.
        // Otherwise the user must confirm discarding, and the cancel button only dismisses the
        // dialog.
        if(diaryContextText.length() <= 0 && photoName.length() <= 0 && soundPath.length() <= 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(WriteDiaryActivity.this);
            builder.setTitle("删除提醒");
            builder.setMessage("您确定要删除这篇日记吗？");
            builder.setPositiveButton("确定", (dialog, which) -> {
                closeView();
            });
            builder.setNegativeButton("取消", null);
            // 显示对话框
            builder.show();
        }
    }

    /*
     * 关闭当前activity
     */
    private void closeView() {
        finish();
    }

    /**
     * The back key is routed through goback and consumed by returning true; other keys keep their
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only call through to the superclass.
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
