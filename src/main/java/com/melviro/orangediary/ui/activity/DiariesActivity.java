/*
 * Shows a user's diary entries as a list grouped under month headers, reading rows through
 * DBManager and turning each Diary into a DiariesEntity for DiariesListViewAdapter. onCreate picks
 * a mode from the pageType extra: a paged full list that grows through onLoadMore, or only the
 * entries of the day given by todayYmd. diariesEntityList is shared by the adapter, the item click
 * handler and onActivityResult, so it is edited in place and followed by notifyDataSetChanged.
 * Tapping a row opens DiaryDetailActivity with request code 101; result codes 10001 and 10002 then
 * remove or rebuild the entry at the remembered diaryIndex.
 */
package com.melviro.orangediary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.DiariesListViewAdapter;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.view.entity.DiariesEntity;
import com.melviro.orangediary.widget.xlist.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiariesActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView listView;
	private ImageView warningImage;
	private TextView warningText;

	/**
	 * Pattern for android.text.format.DateFormat used by getRefreshTime; kk is the hour counted 1
	 * to 24, followed by minutes and seconds.
	 */
	private static final String DATE_FORMAT = "MM-dd kk:mm:ss";

	/**
	 * Holds both month header entities (isData N) and diary entities (isData Y) in display order.
	 * The adapter is built with this reference, so after onCreate the list is only changed in
	 * place, never reassigned.
	 */
	private List<DiariesEntity> diariesEntityList = new ArrayList<>();
	private DiariesListViewAdapter diariesListViewAdapter;
	private DBManager dbManager;
	private String userId;
	private String pageType;
	private String todayYmd;
	/**
	 * Position in diariesEntityList of the last tapped row; onActivityResult removes or rebuilds
	 * the entry at this index.
	 */
	private int diaryIndex = 0;
	/**
	 * Id of the last tapped diary, kept so a 10002 result can re-read that diary from the
	 * database.
	 */
	private int clickDiaryId = 0;
	private final String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diaries);
		TextView titleText = (TextView)findViewById(R.id.header_title_text);
		titleText.setText(R.string.diary_list_title);
		ImageView bgImage = (ImageView)findViewById(R.id.header_bg_image);
		String themeColor = SystemHelper.getThemeColor();
		// Color.parseColor throws on a string it cannot parse, so the theme color must be a form
		// such as #RRGGBB.
		bgImage.setBackgroundColor(Color.parseColor(themeColor));
		Button backButton = (Button)findViewById(R.id.header_goback_button);
		backButton.setOnClickListener(view -> goback());
		Button nextButton = (Button)findViewById(R.id.header_confirm_button);
		nextButton.setVisibility(View.GONE);
		warningImage = (ImageView)findViewById(R.id.diarylist_warning1);
		warningText = (TextView)findViewById(R.id.diarylist_warning2);
		//获取配置userid
		userId = SystemHelper.getUserId(this);
		// Opened here and closed in onDestroy; every query in this screen goes through this
		// instance.
		dbManager = new DBManager(this);
		listView = (XListView) findViewById(R.id.list);
		Intent intent = getIntent();
		pageType = intent.getStringExtra("pageType");
		todayYmd = intent.getStringExtra("todayYmd");
		// Pull-load is switched on before loading because getDiariesData switches it off again
		// when it gets fewer than 20 rows or none; reversing the order would leave load-more
		// active on a finished list. Any other pageType loads the first page without changing
		// either pull setting.
		if(pageType.equals("Diaries")){
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			// The first page begins from the key "999999"; onLoadMore passes the createYm of the
			// last entry for the following pages.
			diariesEntityList = getDiariesData("999999");
		}else if(pageType.equals("TodayDiaries")){
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			diariesEntityList = getTodayDiariesData();
		}else{
			diariesEntityList = getDiariesData("999999");
		}
		showWarning();
		int themeColorInt = Color.parseColor(themeColor);
		diariesListViewAdapter = new DiariesListViewAdapter(this,
				android.R.layout.simple_expandable_list_item_1, diariesEntityList,themeColorInt);
		listView.setAdapter(diariesListViewAdapter);
		listView.setXListViewListener(this);
		// position 0 is the list header, so entries start at 1
		listView.setOnItemClickListener((parent, view, position, id) -> {
			diaryIndex = position - 1;
			DiariesEntity entity = diariesEntityList
					.get(diaryIndex);
			// Month header rows are in the same list, so the tapped entry may be a header; its id
			// is taken as stored.
			clickDiaryId = entity.get_id();
			Intent detailIntent = new Intent();
			detailIntent.setClass(DiariesActivity.this,
					DiaryDetailActivity.class);
			detailIntent.putExtra("diaryId", entity.get_id());
			// Request code 101 is the only one onActivityResult handles.
			startActivityForResult(detailIntent, 101);
		});
	}

	private void showWarning(){
		// Null or empty shows the no-diary warning; otherwise both views become INVISIBLE, which
		// keeps their layout space.
		if(diariesEntityList==null || diariesEntityList.size()==0){
			warningImage.setVisibility(View.VISIBLE);
			warningText.setVisibility(View.VISIBLE);
		}else{
			warningImage.setVisibility(View.INVISIBLE);
			warningText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds one page of entities: DBManager supplies an end year-month bound for beginYm, then
	 * the diaries in that range, which are walked in the returned order. A header entity is
	 * inserted whenever createYm differs from the previous row's, carrying the formatted year and
	 * month and that month's total from queryDiarySum. The first diary of each createYmd is
	 * flagged isFirst Y with the calendar icon.
	 */
	private List<DiariesEntity> getDiariesData(String beginYm) {
		List<DiariesEntity> resultDiariesEntityList = new ArrayList<DiariesEntity>();
		String endYm = dbManager.queryDiaryEndYM(beginYm, userId);

		List<Diary> diaryList = dbManager.queryDiaryByCreateYM(
				beginYm, endYm, userId);
		if (diaryList != null && diaryList.size() > 0) {
			// Fewer than 20 rows is taken as the last page, so load-more is turned off.
			if(diaryList.size() < 20){
				listView.setPullLoadEnable(false);
			}
			// Starting from empty strings means the first row of every call gets a header and the
			// isFirst flag, because each page starts its comparison afresh.
			String lastCreateYm = "";
			String lastCreateYmd = "";
			for (int i = 0; i < diaryList.size(); i++) {
				DiariesEntity entity = new DiariesEntity();
				Diary diary = diaryList.get(i);
				Date time = DateFormatHelper.StrToDate(diary.updateTime);
				String createYm = diary.createYm;
				String createYmd = diary.createYmd;
				if (!lastCreateYm.equals(createYm)) {
					DiariesEntity ymEntity = new DiariesEntity();
					ymEntity.setIsData("N");
					ymEntity.setShowYM(DateFormatHelper.getYY(time)
							+ "年"
							+ DateFormatHelper
							.getMMNoZero(time) + "月");
					int sumByCreateYM = dbManager.queryDiarySum(
							createYm, userId);
					ymEntity.setSumInfo(sumByCreateYM + "篇日记");
					resultDiariesEntityList.add(ymEntity);
				}
				if (!lastCreateYmd.equals(createYmd)) {
					entity.setIsFirst("Y");
					entity.setCalendarInt(getCalendarInt());
				} else {
					entity.setIsFirst("N");
				}
				entity.setCreateYm(createYm);
				entity.setIsData("Y");
				entity.set_id(diary._id);
				// Day-of-week number to label: 2 gives Monday's label through 7 giving Saturday's;
				// any other value, including 1, gives Sunday's.
				switch (DateFormatHelper.getDayOfWeek(time)) {
					case 2:
						entity.setShowWeek("星期一");
						break;
					case 3:
						entity.setShowWeek("星期二");
						break;
					case 4:
						entity.setShowWeek("星期三");
						break;
					case 5:
						entity.setShowWeek("星期四");
						break;
					case 6:
						entity.setShowWeek("星期五");
						break;
					case 7:
						entity.setShowWeek("星期六");
						break;
					default:
						entity.setShowWeek("星期日");
						break;
				}
				entity.setShowDay(DateFormatHelper.getddNoZero(time));
				// Missing or empty weather, and any file name not listed, show the sunny label;
				// newweather2.png to newweather7.png select the other labels.
				if (diary.weather == null || diary.weather.equals("")) {
					entity.setWeatherName("晴");
				} else {
					switch(diary.weather){
						case "newweather2.png":
							entity.setWeatherName("多云");
							break;
						case "newweather3.png":
							entity.setWeatherName("阴");
							break;
						case "newweather4.png":
							entity.setWeatherName("雨");
							break;
						case "newweather5.png":
							entity.setWeatherName("雷雨");
							break;
						case "newweather6.png":
							entity.setWeatherName("雪");
							break;
						case "newweather7.png":
							entity.setWeatherName("雾霾");
							break;
						default:
							entity.setWeatherName("晴");
							break;
					}
				}
				// Display time is month, 月, day, 日, two spaces, then hour and minute.
				entity.setShowTime(DateFormatHelper.getMM(time)
						+ "月"
						+ DateFormatHelper.getdd(time)
						+ "日  "
						+ DateFormatHelper.getHHmm(time));
				entity.setTagName(diary.tagName);
				entity.setContext(diary.context);

				// Icon file names become drawable names by turning '-' into '_' (hyphens are not
				// allowed in Android resource names) and dropping '.png', e.g. 'newweather3.png'
				// looks up 'newweather3'; 0 is stored when there is no file name.
				if(diary.weather!=null && diary.weather.length()>0){
					int weatherRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.weather.replace("-","_").replace(".png",""));
					entity.setWeather(weatherRes);
				}else{
					entity.setWeather(0);
				}
				if(diary.sticker!=null && diary.sticker.length()>0){
					int stickerRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.sticker.replace("-","_").replace(".png",""));
					entity.setSticker(stickerRes);
				}else{
					entity.setSticker(0);
				}
				if(diary.diaryFace!=null && diary.diaryFace.length()>0){
					int diaryFaceRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.diaryFace.replace("-","_").replace(".png",""));
					entity.setDiaryFace(diaryFaceRes);
				}else{
					entity.setDiaryFace(0);
				}
				if(diary.imagePath!=null && diary.imagePath.length()>0 ){
					String[] imageArr = diary.imagePath.split(",");
					String imageName = imageArr[0];
					String imagePath = SystemHelper.getFileExistsPathByName(imageName);
					File imageFile = new File(imagePath);
					if(imageFile.exists()){
						entity.setImagePath(imageUrlPath + imageName);
					}else{
						String cloudPath = ConstentCommon.OSS_USER_PATH+userId+"/"+imageName+ "?x-oss-process=style/diaryListCommon320";
						entity.setImagePath(cloudPath);
					}

				}
				entity.setSoundPath(diary.soundPath);
				resultDiariesEntityList.add(entity);

				// Remembered so the next row can tell whether it starts a new month or a new day.
				lastCreateYm = createYm;
				lastCreateYmd = createYmd;
			}
		}else{
			listView.setPullLoadEnable(false);
		}
		return resultDiariesEntityList;
	}

	/**
	 * Icon drawn beside the first diary of each day.
	 */
	private Integer  getCalendarInt(){
		return R.mipmap.diary_list_calendar;
	}

	/**
	 * 获取当天日记的数据，参考getDiariesData
	 */
	private List<DiariesEntity> getTodayDiariesData() {
		List<DiariesEntity> resultDiariesEntityList = new ArrayList<>();
		// Re-reads the user id into a local that shadows the field. The rest follows
		// getDiariesData, but the rows come from queryDiaryByCreateYMD for todayYmd and there is
		// no 20-row page check.
		String userId = SystemHelper.getUserId(this);
		List<Diary> diaryList = dbManager.queryDiaryByCreateYMD(todayYmd, userId);
		if (diaryList != null && diaryList.size() > 0) {
			String lastCreateYm = "";
			String lastCreateYmd = "";
			for (int i = 0; i < diaryList.size(); i++) {
				DiariesEntity entity = new DiariesEntity();
				Diary diary = diaryList.get(i);
				Date time = DateFormatHelper.StrToDate(diary.updateTime);
				String createYm = diary.createYm;
				String createYmd = diary.createYmd;
				if (!lastCreateYm.equals(createYm)) {
					DiariesEntity ymEntity = new DiariesEntity();
					ymEntity.setIsData("N");
					ymEntity.setShowYM(DateFormatHelper.getYY(time)
							+ "年"
							+ DateFormatHelper
							.getMMNoZero(time) + "月");
					int sumByCreateYM = dbManager.queryDiarySum(
							createYm, userId);
					ymEntity.setSumInfo(sumByCreateYM + "篇日记");
					resultDiariesEntityList.add(ymEntity);
				}
				if (!lastCreateYmd.equals(createYmd)) {
					entity.setIsFirst("Y");
					entity.setCalendarInt(getCalendarInt());
				} else {
					entity.setIsFirst("N");
				}
				entity.setCreateYm(createYm);
				entity.setIsData("Y");
				entity.set_id(diary._id);
				// Subtracting 1 first yields the same labels as getDiariesData: 2 becomes 1 for
				// Monday's, 7 becomes 6 for Saturday's, and 1 becomes 0, falling to Sunday's.
				switch (DateFormatHelper.getDayOfWeek(time) - 1) {
					case 1:
						entity.setShowWeek("星期一");
						break;
					case 2:
						entity.setShowWeek("星期二");
						break;
					case 3:
						entity.setShowWeek("星期三");
						break;
					case 4:
						entity.setShowWeek("星期四");
						break;
					case 5:
						entity.setShowWeek("星期五");
						break;
					case 6:
						entity.setShowWeek("星期六");
						break;
					default:
						entity.setShowWeek("星期日");
						break;
				}
				entity.setShowDay(DateFormatHelper.getddNoZero(time));
				if (diary.weather == null || diary.weather.equals("")) {
					entity.setWeatherName("晴");
				} else {
					switch(diary.weather){
						case "newweather2.png":
							entity.setWeatherName("多云");
							break;
						case "newweather3.png":
							entity.setWeatherName("阴");
							break;
						case "newweather4.png":
							entity.setWeatherName("雨");
							break;
						case "newweather5.png":
							entity.setWeatherName("雷雨");
							break;
						case "newweather6.png":
							entity.setWeatherName("雪");
							break;
						case "newweather7.png":
							entity.setWeatherName("雾霾");
							break;
						default:
							entity.setWeatherName("晴");
							break;
					}
				}
				entity.setShowTime(DateFormatHelper.getMM(time)
						+ "月"
						+ DateFormatHelper.getdd(time)
						+ "日  "
						+ DateFormatHelper.getHHmm(time));
				entity.setTagName(diary.tagName);
				entity.setContext(diary.context);

				if(diary.weather!=null && diary.weather.length()>0){
					int weatherRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.weather.replace("-","_").replace(".png",""));
					entity.setWeather(weatherRes);
				}else{
					entity.setWeather(0);
				}
				if(diary.sticker!=null && diary.sticker.length()>0){
					int stickerRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.sticker.replace("-","_").replace(".png",""));
					entity.setSticker(stickerRes);
				}else{
					entity.setSticker(0);
				}
				if(diary.diaryFace!=null && diary.diaryFace.length()>0){
					int diaryFaceRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.diaryFace.replace("-","_").replace(".png",""));
					entity.setDiaryFace(diaryFaceRes);
				}else{
					entity.setDiaryFace(0);
				}
				if(diary.imagePath!=null && diary.imagePath.length()>0 ){
					String[] imageArr = diary.imagePath.split(",");
					String imageName = imageArr[0];
					String imagePath = SystemHelper.getFileExistsPathByName(imageName);
					File imageFile = new File(imagePath);
					if(imageFile.exists()){
						entity.setImagePath(imageUrlPath + imageName);
					}else{
						String cloudPath = ConstentCommon.OSS_USER_PATH+userId+"/"+imageName+ "?x-oss-process=style/diaryListCommon320";
						entity.setImagePath(cloudPath);
					}

				}
				entity.setSoundPath(diary.soundPath);
				resultDiariesEntityList.add(entity);

				lastCreateYm = createYm;
				lastCreateYmd = createYmd;
			}
		}else {
			// No rows for the day, so load-more stays off.
			listView.setPullLoadEnable(false);
		}
		return resultDiariesEntityList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the detail screen are handled. 10001 removes the tapped row; 10002
		// re-reads the diary by clickDiaryId and refreshes that row; any other code only re-checks
		// the empty-list warning, which matters after a removal empties the list.
		if(requestCode == 101){
			if(resultCode == 10001){
				diariesEntityList.remove(diaryIndex);
				diariesListViewAdapter.notifyDataSetChanged();
				Toast.makeText(this,"日记删除成功",Toast.LENGTH_SHORT).show();
			}else if(resultCode == 10002){
				Diary diary = dbManager.queryDiaryById(clickDiaryId);
				DiariesEntity entity = getDiaryEntity(diary);
				diariesEntityList.set(diaryIndex,entity);
				diariesListViewAdapter.notifyDataSetChanged();
			}
			showWarning();
		}
	}

	/**
	 * Updates the entity already at diaryIndex rather than creating one, so fields set at load
	 * time and not touched here (isData, isFirst, calendar icon) are kept; onActivityResult then
	 * sets the same object back. Date text, weather, icons, tag, text, sound and image are
	 * recomputed from the freshly read Diary.
	 */
	private DiariesEntity getDiaryEntity(Diary diary){
		DiariesEntity resultEntity = diariesEntityList.get(diaryIndex);
		Date time = DateFormatHelper.StrToDate(diary.updateTime);

		resultEntity.setCreateYm(diary.createYm);
		switch (DateFormatHelper.getDayOfWeek(time) - 1) {
			case 1:
				resultEntity.setShowWeek("星期一");
				break;
			case 2:
				resultEntity.setShowWeek("星期二");
				break;
			case 3:
				resultEntity.setShowWeek("星期三");
				break;
			case 4:
				resultEntity.setShowWeek("星期四");
				break;
			case 5:
				resultEntity.setShowWeek("星期五");
				break;
			case 6:
				resultEntity.setShowWeek("星期六");
				break;
			default:
				resultEntity.setShowWeek("星期日");
				break;
		}
		resultEntity.setShowDay(DateFormatHelper.getddNoZero(time));
		if (diary.weather == null || diary.weather.equals("")) {
			resultEntity.setWeatherName("晴");
		} else {
			switch(diary.weather){
				case "newweather2.png":
					resultEntity.setWeatherName("多云");
					break;
				case "newweather3.png":
					resultEntity.setWeatherName("阴");
					break;
				case "newweather4.png":
					resultEntity.setWeatherName("雨");
					break;
				case "newweather5.png":
					resultEntity.setWeatherName("雷雨");
					break;
				case "newweather6.png":
					resultEntity.setWeatherName("雪");
					break;
				case "newweather7.png":
					resultEntity.setWeatherName("雾霾");
					break;
				default:
					resultEntity.setWeatherName("晴");
					break;
			}
		}
		resultEntity.setShowTime(DateFormatHelper.getMM(time)
				+ "月"
				+ DateFormatHelper.getdd(time)
				+ "日  "
				+ DateFormatHelper.getHHmm(time));
		resultEntity.setTagName(diary.tagName);

		resultEntity.setSoundPath(diary.soundPath);
		if(diary.weather!=null && diary.weather.length()>0){
			int weatherRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.weather.replace("-","_").replace(".png",""));
			resultEntity.setWeather(weatherRes);
		}else{
			resultEntity.setWeather(0);
		}
		if(diary.sticker!=null && diary.sticker.length()>0){
			int stickerRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.sticker.replace("-","_").replace(".png",""));
			resultEntity.setSticker(stickerRes);
		}else{
			resultEntity.setSticker(0);
		}
		if(diary.diaryFace!=null && diary.diaryFace.length()>0){
			int diaryFaceRes = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.diaryFace.replace("-","_").replace(".png",""));
			resultEntity.setDiaryFace(diaryFaceRes);
		}else{
			resultEntity.setDiaryFace(0);
		}
		resultEntity.setContext(diary.context);
		// Cleared first so a diary whose images were all removed stops showing the old one.
		resultEntity.setImagePath(null);
		if(diary.imagePath!=null && diary.imagePath.length()>0){
			String[] imgArr = diary.imagePath.split(",");
			// A string of only commas splits to an empty array, e.g. ",".split(",") has length 0,
			// so this check keeps imgArr[0] from throwing.
			if(imgArr.length>0){
				if(new File(SystemHelper.getFileExistsPathByName(imgArr[0])).exists()){
					resultEntity.setImagePath(imageUrlPath + imgArr[0]);
				}else{
					resultEntity.setImagePath(ConstentCommon.OSS_USER_PATH+userId+"/"+imgArr[0]+ "?x-oss-process=style/diaryListCommon320");
				}
			}
		}
		return resultEntity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate; the null check covers an onCreate that failed
		// before creating it.
		if (null != dbManager) {
			dbManager.closeDB();
		}
	}

	/**
	 * No-op: pull-to-refresh is switched off for the Diaries and TodayDiaries pages.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Only the paged Diaries mode loads more. The next page starts from the createYm of the
		// last entry, which needs a non-empty list; getDiariesData turns pull-load off when it
		// finds no rows. An empty page turns load-more off; otherwise the rows are appended to the
		// shared list, the refresh time set and stopLoadMore called.
		if(pageType.equals("Diaries")){
			DiariesEntity lastEntity = diariesEntityList.get(diariesEntityList.size()-1);
			List<DiariesEntity> moreDiariesEntityList = getDiariesData(lastEntity.getCreateYm());
			if(moreDiariesEntityList.size() == 0){
				listView.setPullLoadEnable(false);
			}else{
				diariesEntityList.addAll(moreDiariesEntityList);
				diariesListViewAdapter.notifyDataSetChanged();
				getRefreshTime();
				listView.stopLoadMore();
			}
		}
	}

	/**
	 * Formats the current time with DATE_FORMAT and hands it to the list as its refresh time.
	 */
	private void getRefreshTime(){
		Date date = new Date();
		CharSequence csq = DateFormat.format(DATE_FORMAT, date);
		String refreshTime = csq.toString();
		listView.setRefreshTime(refreshTime);
	}

	private void goback(){
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button closes the screen, like the header back button.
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
}
