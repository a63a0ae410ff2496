/*
 * Shows one calendar day (month and day from the launching intent) across the intent's year and
 * the nine years before it, one list row per stored entry or a placeholder row for an empty year.
 * onCreate reads the date extras, fills tenYearsDiaryList through getTenYearsDiary and only then
 * binds that same list to the adapter. Tapping a row with text or an image opens the diary or
 * moment detail screen for a result. A changed or deleted entry rebuilds the list in place and
 * sets result 10002 for the caller. The DBManager opened in onCreate is closed in onDestroy.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.TenYearsDiaryListViewAdapter;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.view.entity.DiariesEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TenYearsDiaryActivity extends BaseActivity {

	private DBManager dbManager;

	/**
	 * Final so the adapter and this activity share one list instance; getTenYearsDiary clears and
	 * refills it, and notifyDataSetChanged is then enough to redraw.
	 */
	private final ArrayList<DiariesEntity> tenYearsDiaryList = new ArrayList<>();
	private TenYearsDiaryListViewAdapter tenYearsListViewAdapter;
	private String currYear = "";// 当前所在年
	private String currMonth = "";// 当前所在月
	private String currDay = "";// 当前所在号

	/**
	 * Stays 0 until a detail screen reports a change, then becomes 10002, which goback and
	 * onActivityResult pass to setResult.
	 */
	private int returnCode = 0;

	//图片本地缓存路径
	private final String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ten_years_diary);

		// The year extra must be a decimal integer string, or Integer.parseInt in getTenYearsDiary
		// throws.
		currYear = getIntent().getStringExtra("year");
		currMonth = getIntent().getStringExtra("month");
		currDay = getIntent().getStringExtra("day");

		TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
		headerTitleText.setText(currMonth + "月" + currDay + "日");
		ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
		//用户自定义的背景色
		headerBgImage.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));

		//返回按钮
		Button headerGobackButton = (Button) findViewById(R.id.header_goback_button);
		headerGobackButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		//确定按钮
		Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
		headerConfirmButton.setVisibility(View.GONE);

		dbManager = new DBManager(this);

		// Must run before the adapter is created so the first draw already has rows.
		getTenYearsDiary();

		ListView tenYearsListView = (ListView) findViewById(R.id.ten_years_diary_list);
		tenYearsListViewAdapter = new TenYearsDiaryListViewAdapter(tenYearsDiaryList, TenYearsDiaryActivity.this);
		tenYearsListView.setAdapter(tenYearsListViewAdapter);
		tenYearsListView.setOnItemClickListener((parent, view, position, id) -> {
            DiariesEntity diariesEntity = tenYearsDiaryList.get(position);
            // && binds tighter than ||, so a row opens when it has text or an image; placeholder
            // rows for empty years have neither and ignore taps.
            if (diariesEntity.context != null && diariesEntity.context.length() > 0 || (diariesEntity.imagePath != null && diariesEntity.imagePath.length() > 0)) {
                Intent intent = new Intent();
                // Category "10" opens the diary detail with request 101; any other category opens
                // the moment detail with 102, which onActivityResult uses to pick its toast text.
                if (diariesEntity.getCategoryId().equals("10")) {// 日记
                    intent.setClass(TenYearsDiaryActivity.this, DiaryDetailActivity.class);
                    intent.putExtra("diaryId", diariesEntity.get_id());
                    startActivityForResult(intent, 101);
                } else {// 点滴
                    intent.setClass(TenYearsDiaryActivity.this, MomentDetailActivity.class);
                    intent.putExtra("momentId", diariesEntity.get_id());
                    startActivityForResult(intent, 102);
                }
            }
        });
	}

	/**
	 * 获取十年日记本
	 */
	private void getTenYearsDiary() {

		// Clearing first keeps a refresh from onActivityResult from appending a second set of
		// rows.
		if (tenYearsDiaryList.size() > 0) {
			tenYearsDiaryList.clear();
		}

		// 当前年及之前的九年
		String[] yearDates = new String[10];
		// Example: currYear "2020" gives yearDates "2020" down to "2011", newest first, which is
		// also the row order.
		int year = Integer.parseInt(currYear);
		for (int i = 0; i < 10; i++) {
			yearDates[i] = String.valueOf(year - i);
		}

		String userId = SystemHelper.getUserId(TenYearsDiaryActivity.this);
		for (int i = 0; i < 10; i++) {
			// 查询某年的当前月日
			String searchYear = yearDates[i];
			Calendar calendar = Calendar.getInstance();
			// With month "03" and day "05" for 2020, this is "2020-03-05" for the weekday lookup,
			// while the database key on the query line is "20200305".
			String showWeekDate = searchYear + "-" + currMonth + "-" + currDay;// 某年的当前月日
			calendar.setTime(DateFormatHelper.getYMDDate(showWeekDate));
			// 显示某年的当前月日为星期几
			String weekName = DateFormatHelper.getWeek(calendar);
			List<Diary> tenYearsDiaryEntities = dbManager.queryTenYearsDiary(userId, searchYear + currMonth + currDay);
			// A year with no entries still gets one row carrying only the year, weekday and date
			// key, so the list always covers all ten years.
			if (tenYearsDiaryEntities.size() == 0) {
                DiariesEntity diaryEntity = new DiariesEntity();
                diaryEntity.setShowDay(searchYear);
                diaryEntity.setShowWeek(weekName);
                diaryEntity.setCreateYmd(searchYear + currMonth + currDay);
				tenYearsDiaryList.add(diaryEntity);
			}
			for (int j = 0; j < tenYearsDiaryEntities.size(); j++) {
				DiariesEntity diaryEntity = new DiariesEntity();
				Diary diary = tenYearsDiaryEntities.get(j);
				diaryEntity.set_id(diary._id);
				// The row time is the HH:mm part of the last update time, not of creation.
				diaryEntity.setShowTime(DateFormatHelper.getHHmm(DateFormatHelper.StrToDate(diary.updateTime)));
				diaryEntity.setTagName(diary.tagName);
				diaryEntity.setContext(diary.context);

				// 只显示第一张图片
				if (diary.imagePath != null && diary.imagePath.length() > 0) {
					// imagePath holds comma-separated names; only the first one is shown.
					String[] imagePathList = diary.imagePath.split(",");
					String localPath = SystemHelper.getFileExistsPathByName(imagePathList[0]);
					File localFile = new File(localPath);
					// 本地有图，使用本地图片，如果本地被删除访问网络图片
					if (localFile.exists()) {
                        diaryEntity.setImagePath(imageUrlPath + imagePathList[0]);
					} else {
                        diaryEntity.setImagePath(ConstentCommon.OSS_USER_PATH + userId + "/" + imagePathList[0] + "?x-oss-process=style/diaryListCommon320");
					}
				}

				diaryEntity.setSoundPath(diary.soundPath);
				diaryEntity.setCategoryId(diary.categoryId);
                diaryEntity.setFriend(diary.friend);
                diaryEntity.setAddressName(diary.addressName);

				if (diary.weather != null && diary.weather.length() > 0) {
					String weatherUrl = diary.weather;
					// A stored name such as "a-b.png" becomes "a_b" and is looked up as a drawable
					// name in the app package; weather, sticker and face all use this rule.
					String weatherName = weatherUrl.replace("-", "_");
					weatherName = weatherName.replace(".png", "");
					int weatherInt = ImageNameUtil.getDrawableId("com.melviro.orangediary", weatherName);
                    diaryEntity.setWeather(weatherInt);
				} else {
                    // An entry with no weather falls back to a default icon.
                    diaryEntity.setWeather(R.mipmap.newweather1);
				}

				if (diary.sticker != null && diary.sticker.length() > 0) {
					String stickerUrl = diary.sticker;
					String stickerName = stickerUrl.replace("-", "_");
					stickerName = stickerName.replace(".png", "");
					int stickerInt = ImageNameUtil.getDrawableId("com.melviro.orangediary", stickerName);
                    diaryEntity.setSticker(stickerInt);
				} else {
                    // 0 is passed when the entry has no sticker.
                    diaryEntity.setSticker(0);
				}

				if (diary.diaryFace != null && diary.diaryFace.length() > 0) {
					String diaryFaceUrl = diary.diaryFace;
					String diaryFaceName = diaryFaceUrl.replace("-", "_");
					diaryFaceName = diaryFaceName.replace(".png", "");
					int diaryFaceInt = ImageNameUtil.getDrawableId("com.melviro.orangediary", diaryFaceName);
                    diaryEntity.setDiaryFace(diaryFaceInt);
                } else {
                    // An entry with no face falls back to a gray face icon.
                    diaryEntity.setDiaryFace(R.mipmap.diary_face_gray);
                }

                diaryEntity.setShowWeek(weekName);// 年月日是星期几
                diaryEntity.setShowDay(searchYear);// 年
                // Real rows take createYmd from the stored entry, whereas placeholders build it
                // from the searched year, month and day.
                diaryEntity.setCreateYmd(diary.createYmd);
				tenYearsDiaryList.add(diaryEntity);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从日记详情返回
		if (requestCode == 101) {
			// 日记变化了
			if (resultCode == 10001) {
				returnCode = 10002;

				getTenYearsDiary();
				tenYearsListViewAdapter.notifyDataSetChanged();
				Toast.makeText(this, "日记删除成功", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 10002) {
				returnCode = 10002;

				getTenYearsDiary();
				tenYearsListViewAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 102) {
			// 点滴变化了
			if (resultCode == 10001) {
				returnCode = 10002;

				getTenYearsDiary();
				tenYearsListViewAdapter.notifyDataSetChanged();
				Toast.makeText(this, "点滴删除成功", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 10002) {
				returnCode = 10002;

				getTenYearsDiary();
				tenYearsListViewAdapter.notifyDataSetChanged();
			}
		}
		// Set here, so the Back key and the home item report the change as goback does.
		setResult(returnCode);
	}

	/**
	 * Reports returnCode so the caller knows whether anything changed while this screen was open.
	 */
	private void goback() {
		setResult(returnCode);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// No setResult here; the caller gets whatever result was last set, which
			// onActivityResult keeps up to date.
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

		// 释放数据库连接
		if (dbManager != null) {
			// Null check covers onDestroy running when onCreate failed before DBManager was
			// created.
			dbManager.closeDB();
		}
	}
}
