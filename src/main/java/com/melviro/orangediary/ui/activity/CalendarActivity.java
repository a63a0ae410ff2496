/*
 * Shows a month calendar grid and, below it, the diary records of the selected day. currentYear,
 * currentMonth and currentDay hold the selected date that getSearchResultData loads.
 * currentMonthCount is the month offset from today that updateCalendar uses to rebuild the grid's
 * 42 dates and its days with entries. Tapping a cell in the shown month changes the selection,
 * reloads the list and sets the adapter's calSelect. Tapping a record opens its detail screen, and
 * results from the detail and ten-years screens reload the list. manager is opened in onCreate and
 * closed in onDestroy.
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
import android.widget.ListView;
import android.widget.TextView;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.CalendarGridViewAdapter;
import com.melviro.orangediary.adapter.CalendarRecodeListViewAdapter;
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
import java.util.Date;
import java.util.List;

/**
 * 日历视图
 */

public class CalendarActivity extends Activity {
	private TextView mYearMonthText; //顶部年月显示
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private ArrayList<Date> titles = new ArrayList<>();
	private CalendarGridViewAdapter currentGridAdapter;
	/**
	 * Month offset from today's month: 0 is this month and -1 the previous one; only the arrow
	 * buttons change it.
	 */
	private int currentMonthCount = 0;
	/**
	 * Final and refilled in place by getSearchResultData, so the list adapter built on it never
	 * needs replacing.
	 */
	private final ArrayList<DiariesEntity> searchResultEntityList = new ArrayList<>();
	private CalendarRecodeListViewAdapter currentListAdapter;
	private final String imageUrlPath= "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";
	private TextView tenYearsTextView;
	private DBManager manager;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.calendar_main);

		((TextView)findViewById(R.id.header_title_text)).setText(R.string.calendar_title);
		((ImageView)findViewById(R.id.header_bg_image)).setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
    	Button goBackButton = (Button) findViewById(R.id.header_goback_button);
    	goBackButton.setOnClickListener(v -> goback());
    	Button addRecodeButton = (Button)findViewById(R.id.header_confirm_button);
    	addRecodeButton.setVisibility(View.GONE);

		ImageView goImg = (ImageView) findViewById(R.id.ten_year_go_img);
		goImg.setOnClickListener(v -> gotoTenYearsView());
		tenYearsTextView = (TextView) findViewById(R.id.ten_year_ymd_text);
		tenYearsTextView.setOnClickListener(v -> gotoTenYearsView());

		ImageView left_img = (ImageView) findViewById(R.id.left_img);
		left_img.setOnClickListener(v -> {
			// Only the offset moves: currentYear, currentMonth and currentDay stay the selected
			// date, which the day's list reloads. The shown month comes from the offset in
			// updateCalendar.
			currentMonthCount--;
			updateCalendar();
		});

		ImageView right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setOnClickListener(v -> {
			currentMonthCount++;
			updateCalendar();
		});

		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added here; the grid adapter gets the zero-based
		// value back as currentMonth-1.
		currentMonth = calendar.get(Calendar.MONTH)+1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);


		mYearMonthText = (TextView) findViewById(R.id.day_message);
		mYearMonthText.setText(currentYear+"年"+currentMonth+"月");
		tenYearsTextView.setText(currentYear+"年"+currentMonth+"月"+currentDay+"日");

		String userId = SystemHelper.getUserId(this);
		manager = new DBManager(this);
		// The query key is the year followed by a two-digit month, for example month 3 becomes
		// "03".
		List<Integer> monthList = manager.queryDiaryByYM(currentYear + getMonthStr(currentMonth), userId);
		// getDates moves calendar to the grid's first cell and then past its last cell, so
		// calendar is not reused afterwards.
		titles = getDates(calendar);
		GridView calendarGridView = (GridView) findViewById(R.id.calendar_gridview);
		currentGridAdapter = new CalendarGridViewAdapter(this, titles, currentMonth-1);
		currentGridAdapter.diaryDays = monthList;
		calendarGridView.setAdapter(currentGridAdapter);
		calendarGridView.setOnItemClickListener((parent, view, position, id) -> {
			Calendar calSelected = Calendar.getInstance();
			calSelected.setTime(titles.get(position));
			// 判断是否是同一个月;只有同一个月能点击
			if (calSelected.get(Calendar.MONTH) == currentGridAdapter.iMonthViewCurrentMonth) {
				currentYear = calSelected.get(Calendar.YEAR);
				currentMonth = calSelected.get(Calendar.MONTH) + 1;
				currentDay = calSelected.get(Calendar.DAY_OF_MONTH);

				String ymd = currentYear + "年" + currentMonth + "月" + currentDay + "日";
				tenYearsTextView.setText(ymd);
				getSearchResultData();
				// getSearchResultData refills the same list, so notifying the adapter is enough to
				// redraw it.
				currentListAdapter.notifyDataSetChanged();
				currentGridAdapter.calSelect = calSelected;
				currentGridAdapter.notifyDataSetChanged();
			}
		});

		// Fills the list for today's date before the list adapter is created.
		getSearchResultData();
		ListView calendarListView = (ListView) findViewById(R.id.calendar_listview);
		currentListAdapter = new CalendarRecodeListViewAdapter(searchResultEntityList, this);
		calendarListView.setAdapter(currentListAdapter);
		calendarListView.setOnItemClickListener((parent, view, position, id) -> {
			DiariesEntity diariesEntity = searchResultEntityList.get(position);
			Intent intent = new Intent();
			// categoryId "10" opens the diary detail screen; every other value opens the moment
			// detail screen.
			if (diariesEntity.getCategoryId().equals("10")) {
				intent.setClass(CalendarActivity.this, DiaryDetailActivity.class);
				intent.putExtra("diaryId", diariesEntity.get_id());
			} else {
				intent.setClass(CalendarActivity.this, MomentDetailActivity.class);
				intent.putExtra("momentId", diariesEntity.get_id());
			}
			startActivityForResult(intent, 103);
		});
	}

	private void gotoTenYearsView() {
		Intent intent = new Intent();
		intent.setClass(CalendarActivity.this, TenYearsDiaryActivity.class);
		// The date shown in the label is the one selected in the grid.
		Calendar calSelect = currentGridAdapter.calSelect;
		// Month and day are zero-padded strings, for example day 5 becomes "05".
		intent.putExtra("year", "" + calSelect.get(Calendar.YEAR));
		intent.putExtra("month", getMonthStr(calSelect.get(Calendar.MONTH) + 1));
		intent.putExtra("day", getDayStr(calSelect.get(Calendar.DAY_OF_MONTH)));
		startActivityForResult(intent, 104);
	}

	private void getSearchResultData() {
		if (searchResultEntityList.size() > 0) {
			searchResultEntityList.clear();
		}
		String userId = SystemHelper.getUserId(this);
		// createDate is year + two-digit month + two-digit day, the form queryRecodeByCreateYMD is
		// given.
		String createDate = currentYear + getMonthStr(currentMonth) + getDayStr(currentDay);
		// Appending "000000" gives midnight of that day, which is parsed only to find the weekday
		// shared by every record.
		String createTime = createDate + "000000";
		Date date = DateFormatHelper.StringToDate(createTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String weekDay = DateFormatHelper.getWeek(calendar);
		List<Diary> diaries = manager.queryRecodeByCreateYMD(createDate, userId);
		for (int i = 0; i < diaries.size(); i++) {
			DiariesEntity entity = new DiariesEntity();
			Diary diary = diaries.get(i);
			entity.set_id(diary._id);
			String time = diary.updateTime;
			// Each record shows only the hour and minute of its updateTime.
			entity.setShowTime(DateFormatHelper.getHHmm(DateFormatHelper.StrToDate(time)));
			entity.setTagName(diary.tagName);
			entity.setContext(diary.context);
			if (null != diary.imagePath && diary.imagePath.length() > 0) {
				// Only the first comma-separated image is shown; a local copy is preferred,
				// otherwise a remote path under ConstentCommon.OSS_USER_PATH is used.
				String[] imgs = diary.imagePath.split(",");
				boolean fileExists = new File(SystemHelper.getFileExistsPathByName(imgs[0])).exists();
				if (fileExists) {
					entity.setImagePath(imageUrlPath + imgs[0]);
				} else {
					entity.setImagePath(ConstentCommon.OSS_USER_PATH + userId + "/" + imgs[0] + "?x-oss-process=style/diaryListCommon320");
				}
			}
			entity.setSoundPath(diary.soundPath);
			entity.setCategoryId(diary.categoryId);
			entity.setFriend(diary.friend);
			entity.setAddressName(diary.addressName);
			if (null != diary.weather && diary.weather.length() > 0) {
				// Stored names become resource names by replacing "-" with "_" and dropping
				// ".png", so "sun-1.png" becomes "sun_1".
				int weatherDrawableId = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.weather.replace("-", "_").replace(".png", ""));
				entity.setWeather(weatherDrawableId);
			} else {
				// Fallbacks when a field is empty: a default weather icon, 0 for no sticker, and a
				// grey face icon.
				entity.setWeather(R.mipmap.newweather1);
			}
			if (null != diary.sticker && diary.sticker.length() > 0) {
				int stickerDrawableId = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.sticker.replace("-", "_").replace(".png", ""));
				entity.setSticker(stickerDrawableId);
			} else {
				entity.setSticker(0);
			}
			if (null != diary.diaryFace && diary.diaryFace.length() > 0) {
				int diaryFaceDrawableId = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.diaryFace.replace("-", "_").replace(".png", ""));
				entity.setDiaryFace(diaryFaceDrawableId);
			} else {
				entity.setDiaryFace(R.mipmap.diary_face_gray);
			}
			entity.setShowWeek(weekDay);
			entity.setShowDay(currentDay + "");
			searchResultEntityList.add(entity);
		}
	}


	private void updateCalendar() {
        // Starts from today each time, so the offset is absolute rather than added to the last
        // month shown.
        Calendar calendar = Calendar.getInstance();
		if (currentMonthCount != 0) {
			// Adding months also moves the year, so an offset of -1 in January shows December of
			// the year before.
			calendar.add(Calendar.MONTH, currentMonthCount);
		}
		int showMonth = calendar.get(Calendar.MONTH)+1;
		mYearMonthText.setText(calendar.get(Calendar.YEAR) + "年" + showMonth + "月");
		String userId = SystemHelper.getUserId(this);
		List<Integer> monthList = manager.queryDiaryByYM(calendar.get(Calendar.YEAR) + getMonthStr(showMonth), userId);
		titles = getDates(calendar);
		// The adapter expects a zero-based month, matching what the grid click listener compares.
		currentGridAdapter.iMonthViewCurrentMonth = showMonth - 1;
		currentGridAdapter.diaryDays = monthList;
		currentGridAdapter.titles = titles;
		currentGridAdapter.notifyDataSetChanged();
    }

	/**
	 * Pads to two digits: 3 becomes "03" and 11 stays "11".
	 */
	private String getMonthStr(int month) {
		String targetMonth;
		if (month < 10) {
			targetMonth = "0" + month;
		} else {
			targetMonth = "" + month;
		}
		return targetMonth;
	}

	private String getDayStr(int day) {
		String targetDay;
		if (day < 10) {
			targetDay = "0" + day;
		} else {
			targetDay = "" + day;
		}
		return targetDay;
	}

	/**
	 * Returns six weeks of dates with Sunday in the first column, and changes the Calendar it is
	 * given. DAY_OF_WEEK runs from Sunday (1) to Saturday (7). If the 1st is a Wednesday (4), the
	 * code steps back 2 days to Monday and 1 more to Sunday, so the first three cells belong to
	 * the previous month. If the 1st is a Sunday, the value becomes 6, so the first row is the
	 * whole week before.
	 */
	private ArrayList<Date> getDates(Calendar calendar) {
		calendar.set(Calendar.DATE, 1);// 当前月的第一天
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int daysSinceMonday = dayOfWeek - 2;
		if (daysSinceMonday < 0) {
			daysSinceMonday = 6;
		}
		calendar.add(Calendar.DATE, -daysSinceMonday);
		calendar.add(Calendar.DATE, -1);// 从周一再退一天到周日,作为首列

		ArrayList<Date> dates = new ArrayList<Date>();
		for (int i = 1; i <= 42; i++) {
			Date date = calendar.getTime();
			dates.add(date);
			calendar.add(Calendar.DATE, 1);
		}
		return dates;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for request 101 or 102 rebuilds the grid for the current offset.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				updateCalendar();
			}
		} else if (requestCode == 102) {
			if (resultCode == RESULT_OK) {
				updateCalendar();
			}
		} else if (requestCode == 103) {
			// Result codes 10001 (deleted) and 10002 (changed) from the detail screens reload the
			// day's list. Requests 101 and 102 refresh the month grid instead.
			if (resultCode == 10001 || resultCode == 10002) {
				getSearchResultData();
				currentListAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 104) {
			// From the ten-years screen, only 10002 reloads the selected day's list.
			if (resultCode == 10002) {
				getSearchResultData();
				currentListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void goback(){
		CalendarActivity.this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId())
	    {
	        case android.R.id.home:
	            this.finish();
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
