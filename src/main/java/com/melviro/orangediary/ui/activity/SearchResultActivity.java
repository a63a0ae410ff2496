/*
 * Shows the diaries that match a keyword or a tag, grouped under month header rows, in a
 * pull-to-load list. The starting intent picks the query kind through "pageType", and
 * getSearchResultData turns each batch of Diary rows into DiariesEntity rows. onCreate loads the
 * first batch, and onLoadMore appends further batches, starting from the last row's month. Tapping
 * a row opens its detail page with request 101, and onActivityResult then deletes or rebuilds that
 * one row in place. The row list, the adapter and the tapped index are shared by these steps, so
 * they must stay in step with each other.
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
import com.melviro.orangediary.adapter.SearchResultListViewAdapter;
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

/**
 * Also acts as the list's own pull listener, so onLoadMore and onRefresh are called by the
 * XListView after setXListViewListener.
 */
public class SearchResultActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Pattern for the "last refreshed" label: kk is the 1–24 hour, so a load at midnight shows as
     * 24:00:00.
     */
    private static final String DATE_FORMAT = "MM-dd kk:mm:ss";

    private XListView listView;
    private SearchResultListViewAdapter searchResultListViewAdapter;
    /**
     * Holds both month header rows (isData "N") and diary rows (isData "Y"), in display order; the
     * adapter shows this same list, so it is changed in place and then the adapter is notified.
     */
    private List<DiariesEntity> searchResultEntityList = new ArrayList<DiariesEntity>();
    private DBManager dbManager;
    private String userId;
    private String keyword;
    private String tagName;
    private String pageType;
    /**
     * Index of the tapped row within searchResultEntityList, which counts header rows too;
     * onActivityResult uses it to remove or replace that row.
     */
    private int diaryIndex = 0;
    /**
     * Database id of the tapped diary, used to reread it after an edit.
     */
    private int clickDiaryId = 0;
    private final String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        setContentView(R.layout.search_result);

        // 接收 intent 参数
        Intent myIntent = getIntent();
        // pageType must be "KeywordSearch" or "TagSearch" for any query to run; a missing extra
        // makes the equals calls in getSearchResultData throw.
        pageType = myIntent.getStringExtra("pageType");
        keyword = myIntent.getStringExtra("keyword");
        tagName = myIntent.getStringExtra("tagName");

        userId = SystemHelper.getUserId(this);

        // 设置标题
        TextView headerText = (TextView) findViewById(R.id.header_title_text);
        // A non-empty keyword wins over the tag name; with neither, the title keeps its layout
        // text.
        if (keyword != null && keyword.length() > 0) {
            headerText.setText(keyword);
        } else if (tagName != null && tagName.length() > 0) {
            headerText.setText(tagName);
        }

        // 设置顶栏背景色
        ImageView header_bg_image = (ImageView) findViewById(R.id.header_bg_image);
        header_bg_image.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        // 返回按钮
        Button gotoBackBtn = (Button) findViewById(R.id.header_goback_button);
        gotoBackBtn.setOnClickListener((view) ->  {
            goback();
        });
        // 不显示确定按钮
        Button confirmBtn = (Button) findViewById(R.id.header_confirm_button);
        confirmBtn.setVisibility(View.GONE);
        // 数据库管理类
        dbManager = new DBManager(this);

        // 列表设置
        listView = (XListView) findViewById(R.id.list);
        listView.setPullLoadEnable(true);
        // Only loading more at the bottom is offered; onRefresh is left empty to match.
        listView.setPullRefreshEnable(false); // 不需要下拉刷新

        // 获取查询结果数据
        searchResultEntityList = getSearchResultData("999999");

        // Both colours are fixed for the adapter's lifetime, so a theme change shows only after
        // the screen is recreated.
        int detailColor = getDetailColor();
        int contextColor = getContextColor();

        searchResultListViewAdapter = new SearchResultListViewAdapter(this,
            android.R.layout.simple_expandable_list_item_1, searchResultEntityList, detailColor, contextColor);

        listView.setAdapter(searchResultListViewAdapter);
        listView.setXListViewListener(this);

        // The XListView puts a header view at position 0, so list position 1 is index 0 of
        // searchResultEntityList; header rows are counted as well.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            DiariesEntity diaryEntity = searchResultEntityList.get(position - 1);
            // 记录点了哪个日记
            diaryIndex = position - 1;
            clickDiaryId = diaryEntity.get_id();
            Intent intent = new Intent();
            // 根据日记或者心情分发到不同页面
            if (diaryEntity.getCategoryId().equals("10")) {
                intent.setClass(this, DiaryDetailActivity.class);
                intent.putExtra("diaryId", diaryEntity.get_id());
            } else {
                intent.setClass(this, MomentDetailActivity.class);
                intent.putExtra("momentId", diaryEntity.get_id());
            }
            // Request code 101 ties the answer back to onActivityResult.
            this.startActivityForResult(intent, 101);
        });
    }

    /**
     * 获取日记搜索结果
     * @param startYM YM
     * @return 搜索结果
     */
    private List<DiariesEntity> getSearchResultData(String startYM) {
        // Rows are appended in query order, and a month header is put in front of the first diary
        // of each new createYm.
        List<DiariesEntity> resultList = new ArrayList<>();
        List<Diary> diaryList = new ArrayList<>();

        // The end month is queried first, then all matching diaries from startYM to that end month
        // in one call, so one batch covers whole months.
        if (pageType.equals("KeywordSearch")) {
            // 查询关键词搜索结果
            String endYM = dbManager.queryDiaryEndYMForKwSearch(startYM, userId, keyword);
            diaryList = dbManager.queryDiaryByCreateYMForKwSearch(startYM, endYM, userId, keyword);
        } else if (pageType.equals("TagSearch")) {
            // 查询标签搜索结果
            String endYM = dbManager.queryDiaryEndYMForTagSearch(startYM, userId, tagName);
            diaryList = dbManager.queryDiaryByCreateYMForTagSearch(startYM, endYM, userId, tagName);
        }

        // Reset on each call, so the first diary of every batch starts a new header and is marked
        // as first of its day.
        String beforYM = "";
        String beforYMD = "";
        String showYM = "";
        String showDay = "";
        if (diaryList != null && diaryList.size() > 0) {
            // A batch of fewer than 20 diaries is taken as the last one; for example, 12 results
            // turn pull-to-load off at once.
            if (diaryList.size() < 20) {
                listView.setPullLoadEnable(false);
            }

            for (int i = 0; i < diaryList.size(); i++) {
                // 日记实体
                DiariesEntity diariesEntity = new DiariesEntity();
                Diary diary = diaryList.get(i);
                Date date = DateFormatHelper.StrToDate(diary.updateTime);

                String tempYM = diary.createYm;
                String tempYMD = diary.createYmd;
                // Example: three diaries in one month give one header row then three diary rows,
                // four entries in all.
                if (!beforYM.equals(tempYM)) {
                    // 年月信息列
                    DiariesEntity diaryYMEntity = new DiariesEntity();
                    diaryYMEntity.setIsData("N");
                    // The header text is built from the diary's update time, while grouping uses
                    // createYm.
                    showYM = DateFormatHelper.getYY(date) + "年" + DateFormatHelper.getMMNoZero(date) + "月";
                    diaryYMEntity.setShowYM(showYM);

                    // 查询月统计 DB
                    int sumInfoCount = 0;
                    // The count is a separate query per month, so it covers every match in that
                    // month, not just those in this batch.
                    if (pageType.equals("KeywordSearch")) {
                        sumInfoCount = dbManager.queryDiarySumForKwSearch(tempYM,userId,keyword);
                    } else if (pageType.equals("TagSearch")) {
                        sumInfoCount = dbManager.queryDiarySumForTagSearch(tempYM,userId,tagName);
                    }
                    String sumInfo = sumInfoCount + "条记录";
                    diaryYMEntity.setSumInfo(sumInfo);
                    resultList.add(diaryYMEntity);
                }

                // Only the first diary of each createYmd is marked "Y" and gets the theme colour
                // for its day badge; later diaries of the same day are "N".
                if (!beforYMD.equals(tempYMD)) {
                    diariesEntity.setIsFirst("Y");

                    diariesEntity.setCalendarInt(getCalendarColor());
                } else {
                    diariesEntity.setIsFirst("N");
                }

                // Updated after both checks so the next diary is compared with this one.
                beforYM = tempYM;
                beforYMD = tempYMD;

                diariesEntity.setCreateYm(tempYM);
                diariesEntity.setIsData("Y");
                diariesEntity.set_id(diary._id);
                int dayOfWeek = DateFormatHelper.getDayOfWeek(date);
                // Values 2 to 7 give Monday to Saturday; any other value, including 1, falls to
                // Sunday.
                switch (dayOfWeek) {
                    case 2:
                        diariesEntity.setShowWeek("星期一");
                        break;
                    case 3:
                        diariesEntity.setShowWeek("星期二");
                        break;
                    case 4:
                        diariesEntity.setShowWeek("星期三");
                        break;
                    case 5:
                        diariesEntity.setShowWeek("星期四");
                        break;
                    case 6:
                        diariesEntity.setShowWeek("星期五");
                        break;
                    case 7:
                        diariesEntity.setShowWeek("星期六");
                        break;
                    default:
                        diariesEntity.setShowWeek("星期日");
                        break;
                }

                showDay = DateFormatHelper.getddNoZero(date);
                diariesEntity.setShowDay(showDay);

                String weatherName = diary.weather;
                if (weatherName == null || weatherName.equals("")) {
                    diariesEntity.setWeatherName("晴");
                }
                // A null name is switched on as "" so the switch cannot throw; unknown or empty
                // names end as sunny through the default branch.
                switch (weatherName == null ? "" : weatherName) {
                    case "newweather2.png":
                        diariesEntity.setWeatherName("多云");
                        break;
                    case "newweather3.png":
                        diariesEntity.setWeatherName("阴");
                        break;
                    case "newweather4.png":
                        diariesEntity.setWeatherName("雨");
                        break;
                    case "newweather5.png":
                        diariesEntity.setWeatherName("雷雨");
                        break;
                    case "newweather6.png":
                        diariesEntity.setWeatherName("雪");
                        break;
                    case "newweather7.png":
                        diariesEntity.setWeatherName("雾霾");
                        break;
                    default:
                        diariesEntity.setWeatherName("晴");
                        break;
                }

                // Month and day labels, two spaces, then hour and minute.
                String showTime = DateFormatHelper.getMM(date)
                    + "月"
                    + DateFormatHelper.getdd(date)
                    + "日  "
                    + DateFormatHelper.getHHmm(date);
                diariesEntity.setShowTime(showTime);
                diariesEntity.setTagName(diary.tagName);
                diariesEntity.setContext(diary.context);

                // 设置图片
                if (diary.imagePath != null && diary.imagePath.length() > 0) {
                    // Only the first of the comma-separated image names is shown in the list.
                    String[] systemImages = diary.imagePath.split(",");

                    // A local copy is preferred; without one, the image is loaded from the user's
                    // remote folder with a list-size style.
                    File imageFile = new File(SystemHelper.getFileExistsPathByName(systemImages[0]));
                    if (imageFile.exists()) {
                        diariesEntity.setImagePath(imageUrlPath + systemImages[0]);
                    } else {
                        diariesEntity.setImagePath(ConstentCommon.OSS_USER_PATH + userId + "/" + systemImages[0] + "?x-oss-process=style/diaryListCommon320");
                    }
                }

                diariesEntity.setSoundPath(diary.soundPath);
                diariesEntity.setCategoryId(diary.categoryId);
                diariesEntity.setFriend(diary.friend);
                diariesEntity.setAddressName(diary.addressName);

                // 天气
                if (diary.weather != null && diary.weather.length() > 0) {
                    // The stored file name becomes a drawable name: hyphens become underscores and
                    // ".png" is dropped, so "a-b.png" looks up "a_b"; 0 stands for no icon.
                    diariesEntity.setWeather(ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.weather.replace("-", "_").replace(".png", "")));
                } else {
                    diariesEntity.setWeather(0);
                }
                // 贴纸
                if (diary.sticker != null && diary.sticker.length() > 0) {
                    int stickerId = ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.sticker.replace("-", "_").replace(".png", ""));
                    diariesEntity.setSticker(stickerId);
                } else {
                    diariesEntity.setSticker(0);
                }
                // 表情
                if (diary.diaryFace != null && diary.diaryFace.length() > 0) {
                    diariesEntity.setDiaryFace(ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.diaryFace.replace("-", "_").replace(".png", "")));
                } else {
                    diariesEntity.setDiaryFace(0);
                }

                // Added after its header, if any, so headers always sit above their first diary.
                resultList.add(diariesEntity);
            }
        } else {
            // 没有更多数据了
            listView.setPullLoadEnable(false);
        }

        // An empty list also turns off pull-to-load, which onLoadMore relies on to stop.
        return resultList;
    }

    /**
     * 获取天数显示背景
     */
    private Integer getCalendarColor() {
        // Read fresh on each call, so every first-of-day row takes the theme colour current at
        // build time.
        return Color.parseColor(SystemHelper.getThemeColor());
    }

    /**
     * 获取主题色
     * @return 颜色
     */
    private int getContextColor() {
        // Same theme colour, handed to the adapter once in onCreate.
        return Color.parseColor(SystemHelper.getThemeColor());
    }

    /**
     * 日记详情页返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 means the diary was deleted and 10002 means it was edited; other results leave the
        // list unchanged.
        if (requestCode == 101) {
            if (resultCode == 10001) {
                // Only the diary row is removed; its month header and the header's count stay as
                // they were.
                searchResultEntityList.remove(diaryIndex);
                searchResultListViewAdapter.notifyDataSetChanged();
                Toast.makeText(SearchResultActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 10002) {
                // The diary is reread by clickDiaryId, so the row shows what was saved, not what
                // was shown before.
                Diary diary = dbManager.queryDiaryById(clickDiaryId);
                searchResultEntityList.set(diaryIndex, getDiaryEntity(diary));
                searchResultListViewAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 获取日记列表的日记实体
     * @param diary diary
     * @return 日记实体
     */
    private DiariesEntity getDiaryEntity(Diary diary) {
        // The existing row object is changed in place and returned, so the set call in
        // onActivityResult stores the same object; isFirst, isData, categoryId and the calendar
        // colour keep their old values.
        DiariesEntity diaryEntity = searchResultEntityList.get(diaryIndex);
        Date date = DateFormatHelper.StrToDate(diary.updateTime);
        diaryEntity.setCreateYm(diary.createYm);

        // getDayOfWeek counts from 1 as Sunday, so minus one counts from 1 as Monday.
        int dayOfWeek = DateFormatHelper.getDayOfWeek(date) - 1;
        // Example: a Wednesday gives 4 from getDayOfWeek, minus one is 3, which shows as 星期三.
        switch (dayOfWeek) {
            case 1:
                diaryEntity.setShowWeek("星期一");
                break;
            case 2:
                diaryEntity.setShowWeek("星期二");
                break;
            case 3:
                diaryEntity.setShowWeek("星期三");
                break;
            case 4:
                diaryEntity.setShowWeek("星期四");
                break;
            case 5:
                diaryEntity.setShowWeek("星期五");
                break;
            case 6:
                diaryEntity.setShowWeek("星期六");
                break;
            default:
                diaryEntity.setShowWeek("星期日");
                break;
        }
        diaryEntity.setShowDay(DateFormatHelper.getddNoZero(date));

        String weatherName = diary.weather;
        if (weatherName == null || weatherName.equals("")) {
            diaryEntity.setWeatherName("晴");
        }
        switch (weatherName == null ? "" : weatherName) {
            case "newweather2.png":
                diaryEntity.setWeatherName("多云");
                break;
            case "newweather3.png":
                diaryEntity.setWeatherName("阴");
                break;
            case "newweather4.png":
                diaryEntity.setWeatherName("雨");
                break;
            case "newweather5.png":
                diaryEntity.setWeatherName("雷雨");
                break;
            case "newweather6.png":
                diaryEntity.setWeatherName("雪");
                break;
            case "newweather7.png":
                diaryEntity.setWeatherName("雾霾");
                break;
            default:
                diaryEntity.setWeatherName("晴");
                break;
        }

        String showTime = DateFormatHelper.getMM(date)
            + "月"
            + DateFormatHelper.getdd(date)
            + "日  "
            + DateFormatHelper.getHHmm(date);
        diaryEntity.setShowTime(showTime);
        diaryEntity.setTagName(diary.tagName);
        diaryEntity.setSoundPath(diary.soundPath);
        diaryEntity.setFriend(diary.friend);
        diaryEntity.setAddressName(diary.addressName);
        diaryEntity.setContext(diary.context);

        // 天气
        if (diary.weather != null && diary.weather.length() > 0) {
            diaryEntity.setWeather(ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.weather.replace("-", "_").replace(".png", "")));
        } else {
            diaryEntity.setWeather(0);
        }
        // 贴纸
        if (diary.sticker != null && diary.sticker.length() > 0) {
            diaryEntity.setSticker(ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.sticker.replace("-", "_").replace(".png", "")));
        } else {
            diaryEntity.setSticker(0);
        }
        // 表情
        if (diary.diaryFace != null && diary.diaryFace.length() > 0) {
            diaryEntity.setDiaryFace(ImageNameUtil.getDrawableId("com.melviro.orangediary", diary.diaryFace.replace("-", "_").replace(".png", "")));
        } else {
            diaryEntity.setDiaryFace(0);
        }

        // When the edited diary has no images, the row's picture is cleared.
        diaryEntity.setImagePath(null);
        if (diary.imagePath != null && diary.imagePath.length() > 0) {
            String[] systemImages = diary.imagePath.split(",");

            // Same local-then-remote choice as in getSearchResultData.
            File imageFile = new File(SystemHelper.getFileExistsPathByName(systemImages[0]));
            if (imageFile.exists()) {
                diaryEntity.setImagePath(imageUrlPath + systemImages[0]);
            } else {
                diaryEntity.setImagePath(ConstentCommon.OSS_USER_PATH + userId + "/" + systemImages[0] + "?x-oss-process=style/diaryListCommon320");
            }
        }

        return diaryEntity;
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The last row's createYm is where the next query starts; this needs at least one row, and
        // after onCreate a non-empty list always ends with a diary row, never a header.
        String startYM = searchResultEntityList.get(searchResultEntityList.size() - 1).getCreateYm();
        List<DiariesEntity> diaryList = getSearchResultData(startYM);

        // An empty batch only turns pull-to-load off, leaving the footer as it is.
        if (diaryList.size() == 0) {
            listView.setPullLoadEnable(false);
        } else {
            searchResultEntityList.addAll(diaryList);
            searchResultListViewAdapter.notifyDataSetChanged();

            // Updates the list's time label before the footer's loading state is ended.
            getRefreshTime();
            listView.stopLoadMore();
        }

    }

    /**
     * 获取刷新时间
     */
    private void getRefreshTime() {
        // Formats the current time with DATE_FORMAT.
        listView.setRefreshTime(DateFormat.format(DATE_FORMAT, new Date()).toString());
    }

    /**
     * 返回上个页面
     */
    private void goback(){
        this.finish();
    }

    /**
     * 返回上个页面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the action bar's home arrow the same way as the back button.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed only here, when the activity is destroyed, so it stays open
        // across pause and resume.
        if (dbManager!= null) {
            dbManager.closeDB();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 设置正文字体颜色
     */
    private int getDetailColor() {
        // The adapter passes this to setTextColor, so it is the colour itself, not its id.
        return getResources().getColor(R.color.gray_color);
    }
}
