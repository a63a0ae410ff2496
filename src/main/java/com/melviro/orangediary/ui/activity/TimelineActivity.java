/*
 * Builds and shows a paged timeline of the current user's diary records, read through DBManager
 * and grouped under one header row per day, in an XListView with pull-to-load-more.
 * getTimelineData turns each page of Diary rows into TimelineEntity rows that carry "Y"/"N" flags,
 * icons and image URLs for TimelineListViewAdapter, and onLoadMore appends further pages to the
 * same list. Tapping a row opens a moment, album or day-diaries screen. diaryIndex and
 * clickDiaryId remember the tapped row, so onActivityResult can remove that row or rebuild it in
 * place through getDiaryEntity. The database is closed in onDestroy.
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
import com.melviro.orangediary.adapter.TimelineListViewAdapter;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.ImageNameUtil;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.view.entity.TimelineEntity;
import com.melviro.orangediary.widget.xlist.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Pattern for the time label that getRefreshTime puts on the list after each appended page.
     */
    private static final String DATE_FORMAT = "MM-dd kk:mm:ss";

    private XListView listView;

    private String userId;
    /**
     * Backs the adapter, so rows are only ever added, removed or replaced in this list and then
     * announced with notifyDataSetChanged. Header rows and data rows share it, and diaryIndex
     * indexes into it.
     */
    private List<TimelineEntity> timelineEntityList = new ArrayList<TimelineEntity>();
    private TimelineListViewAdapter timelineListViewAdapter;

    /**
     * Prefix for images found on local storage; the first image name of a record is appended to
     * form a file URL.
     */
    private final String imageUrlPath = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";
    private DBManager dbManager;

    /**
     * Index into timelineEntityList and record id of the last tapped data row. Both are set on
     * click and read back in onActivityResult.
     */
    private int diaryIndex = 0;
    private int clickDiaryId = 0;//因为有分页，这个值还是存在的


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.timeline);

        TextView headerTitleText = (TextView) findViewById(R.id.header_title_text);
        headerTitleText.setText(R.string.timeline_title);
        ImageView headerBgImage = (ImageView) findViewById(R.id.header_bg_image);
        String bgColor = SystemHelper.getThemeColor();
        headerBgImage.setBackgroundColor(Color.parseColor(bgColor));
        Button headerGobackButton = (Button) findViewById(R.id.header_goback_button);
        headerGobackButton.setOnClickListener(v -> goback());
        Button headerConfirmButton = (Button) findViewById(R.id.header_confirm_button);
        headerConfirmButton.setVisibility(View.GONE);

        // userId, dbManager and listView must all be set before the first getTimelineData call,
        // since that method reads each of them.
        userId = SystemHelper.getUserId(this);
        dbManager = new DBManager(this);
        listView = (XListView) findViewById(R.id.list);
        // Load-more starts enabled; getTimelineData turns it off straight away when the first page
        // holds fewer than 20 records.
        listView.setPullLoadEnable(true);  //在没有更多内容可加载时调用。会让load more变为灰色。
        listView.setPullRefreshEnable(false);  //因为没有置顶

        // First page; onLoadMore later passes the last row's createYmd as the start key for each
        // further page.
        timelineEntityList = getTimelineData("99999999");//取得初始化数据
        timelineListViewAdapter = new TimelineListViewAdapter(this,
                android.R.layout.simple_expandable_list_item_1,
                timelineEntityList);
        // Icons and text colours are handed to the adapter as fields after it is constructed and
        // before it is attached to the list.
        timelineListViewAdapter.playSound = getPlaySoundImage();
        timelineListViewAdapter.stopSound = getStopSoundImage();

        timelineListViewAdapter.contextColor = getContextColor();
        timelineListViewAdapter.detailColor = getDetailColor();

        listView.setAdapter(timelineListViewAdapter);
        listView.setXListViewListener(this);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions run one ahead of the index into timelineEntityList, so 1 is
            // subtracted before every lookup.
            TimelineEntity temp = timelineEntityList.get(position - 1);
            // "Y" marks a record row and "N" a day header row.
            if (temp.getIsData().equals("Y")) {
                // Category "11" rows are albums; the cover comes from local storage when the file
                // exists, otherwise from the remote URL with the albumCover375 style.
                if (temp.categoryId.equals("11")) {
                    diaryIndex = position - 1;
                    clickDiaryId = temp.get_id();
                    String loc = SystemHelper.getFileExistsPathByName(temp.getAlbumPath());
                    File f = new File(loc);
                    String imagePath = "";
                    if (f.exists()) {
                        imagePath = SystemHelper.getLocalImagePathByName(temp.getAlbumPath());
                    } else {
                        imagePath = SystemHelper.getAliyunImagePathByName(temp.getAlbumPath(), "albumCover375");
                    }
                    Intent intent = new Intent(TimelineActivity.this, AlbumDetailActivity.class);
                    intent.putExtra("_id", temp.get_id());
                    intent.putExtra("albumName", temp.getAlbumName());
                    intent.putExtra("albumDetail", temp.getAlbumDetail());
                    intent.putExtra("albumPath", imagePath);
                    intent.putExtra("serId", temp.getSerId());
                    // Request code 102 is handled in onActivityResult, where RESULT_OK removes the
                    // row and any other result re-reads the record.
                    startActivityForResult(intent, 102);//AlbumDetail页面返回，需要通知本页面增加选择项
                } else {
                    diaryIndex = position - 1;
                    clickDiaryId = temp.get_id();
                    Intent intent = new Intent();
                    intent.setClass(TimelineActivity.this, MomentDetailActivity.class);
                    intent.putExtra("momentId", temp.get_id());
                    // Request code 101 lets onActivityResult handle result 10001 (row deleted) and
                    // 10002 (row edited).
                    startActivityForResult(intent, 101);
                }
            } else {
                // A header opens that day's diaries only when the day has at least one diary, that
                // is when diarySum was above zero while the page was built.
                if (temp.getHasDiary().equals("Y")) {
                    Intent intent = new Intent();
                    intent.setClass(TimelineActivity.this, DiariesActivity.class);
                    intent.putExtra("pageType", "TodayDiaries");
                    intent.putExtra("todayYmd", temp.getCreateYmd());
                    startActivity(intent);
                }
            }

        });

    }

    /**
     *  取得下拉的数据
     * @param startYmd
     * @return
     */
    private List<TimelineEntity> getTimelineData(String startYmd) {
        // Rows come out in query order, with a header inserted before the first record of each new
        // createYmd.
        List<TimelineEntity> result = new ArrayList<TimelineEntity>();
        // The page runs from startYmd to the end date that DBManager works out for this user.
        String endYmd = dbManager.queryDiaryEndYMD(startYmd, userId);
        List<Diary> diaryList = dbManager.queryDiaryByCreateYMD(startYmd, endYmd, userId);
        if (diaryList != null && diaryList.size() > 0) {
            // A page of fewer than 20 records is taken to be the last one, so load-more is
            // switched off.
            if(diaryList.size()<20)
                listView.setPullLoadEnable(false);
            // Starts empty so the first record always produces a header.
            String lastYmd = "";
            for (int i = 0; i < diaryList.size(); i++) {
                TimelineEntity timelineEntity = new TimelineEntity();
                Diary temp = diaryList.get(i);
                Date d;
                // The header's month and day come from this record's updateTime when it is set,
                // otherwise from its createTime.
                if (temp.updateTime == null) {
                    d = DateFormatHelper.StrToDate(temp.createTime);
                } else {
                    d = DateFormatHelper.StrToDate(temp.updateTime);
                }
                String monthYmd = temp.createYmd;
                // A header is added before the category "10" check below, so a day whose records
                // on this page are all category "10" still gets a header with no record rows under
                // it.
                if (!lastYmd.equals(monthYmd)) {
                    TimelineEntity dayHeader = new TimelineEntity();
                    dayHeader.setMonthImageInt(getMonthImage());

                    dayHeader.setIsData("N");
                    dayHeader.setCreateYmd(monthYmd);
                    dayHeader.setShowMM(DateFormatHelper.getMMNoZero(d) + "月");
                    dayHeader.setShowDay(DateFormatHelper.getddNoZero(d));
                    // Counts cover the whole day in the database, not just the records on this
                    // page.
                    int diarySum = dbManager.queryDiarySumByYmd(monthYmd, userId);
                    int momentSum = dbManager.queryMomentSumByYmd(monthYmd, userId);
                    dayHeader.setSumDiaryInfo1(diarySum + "篇日记");
                    dayHeader.setSumMomentInfo(momentSum + "则生活点滴");
                    if (diarySum > 0) {
                        // The drawable name is built from the latest diary's letter paper file
                        // name, e.g. "paper-01.jpg" becomes "small_paper_01".
                        Diary tempdiary = dbManager.queryLastDiaryByCreateYMD(monthYmd, userId);
                        dayHeader.setHasDiary("Y");
                        dayHeader.setLetterPaper(ImageNameUtil.getDrawableId("com.melviro.orangediary", "small_" + tempdiary.letterPaper.replace("-", "_").replace(".jpg", "")));
                        dayHeader.setDiaryContext(tempdiary.context);
                        dayHeader.setSumDiaryInfo2("×  "+diarySum);
                    } else {
                        dayHeader.setHasDiary("N");
                    }
                    result.add(dayHeader);
                    lastYmd = monthYmd;
                }
                timelineEntity.set_id(temp._id);

                // Category "10" records get no row of their own.
                if (!temp.categoryId.equals("10")) {
                    timelineEntity.setIsData("Y");
                    //老逻辑中2是照片，1是灵感
                    if (temp.categoryId != null && temp.categoryId.equals("2")) {
                        timelineEntity.setHasSceneName("N");
                        timelineEntity.setSceneImg(R.mipmap.custom_menu_photo);
                    } else if (temp.categoryId != null && temp.categoryId.equals("1")) {
                        timelineEntity.setHasSceneName("N");
                        timelineEntity.setSceneImg(R.mipmap.custom_menu_idear);
                    } else if (temp.categoryId != null && temp.categoryId.equals("11")) {
                        timelineEntity.setHasSceneName("N");
                        timelineEntity.setSceneImg(R.mipmap.custom_menu_album);
                    } else {
                        if (temp.sceneName != null && !temp.sceneName.equals("")) {
                            timelineEntity.setHasSceneName("Y");
                            timelineEntity.setSceneName(temp.sceneName);
                        } else {
                            timelineEntity.setHasSceneName("N");
                        }
                        if (temp.sceneImg != null && !temp.sceneImg.equals("")) {
                            // The scene image file name is mapped to a drawable, e.g. "rain-2.png"
                            // becomes "rain_2".
                            timelineEntity.setSceneImg(ImageNameUtil.getDrawableId("com.melviro.orangediary", temp.sceneImg.replace("-", "_").replace(".png", "")));
                        }
                    }
                    // imagePath is a comma-separated list, and only the first name is used for the
                    // thumbnail. The full list is also kept in imagePaths. hasImage is "1" for a
                    // local file, "2" for the remote copy with the timeline283 style, and "0" when
                    // there is no image.
                    if (temp.imagePath != null && !temp.imagePath.equals("")) {
                        String[] tempimage = temp.imagePath.split(",");
                        String loc = SystemHelper.getFileExistsPathByName(tempimage[0]);
                        File f = new File(loc);
                        if (f.exists()) {
                            timelineEntity.setImagePath(imageUrlPath + tempimage[0]);
                            timelineEntity.setHasImage("1");
                        } else {
                            timelineEntity.setImagePath(ConstentCommon.OSS_USER_PATH + userId + "/" + tempimage[0] + "?x-oss-process=style/timeline283");
                            timelineEntity.setHasImage("2");
                        }
                        timelineEntity.setImagePaths(temp.imagePath);
                    } else {
                        timelineEntity.setHasImage("0");
                    }
                    if (temp.context != null && temp.context.length() != 0) {
                        timelineEntity.setHasContext("Y");
                        timelineEntity.setContext(temp.context);
                    } else {
                        timelineEntity.setHasContext("N");
                    }
                    if (temp.friend == null || temp.friend.equals("")) {
                        timelineEntity.setHasFriend("N");
                    } else {
                        timelineEntity.setHasFriend("Y");
                        timelineEntity.setFriend("我和：" + temp.friend);
                    }
                    if (temp.addressName == null || temp.addressName.equals("")) {
                        timelineEntity.setHasAddress("N");
                    } else {
                        timelineEntity.setHasAddress("Y");
                        timelineEntity.setAddressName("我在：" + temp.addressName);
                    }
                    // hasFa is "Y" when either a friend or an address line will be shown.
                    if (timelineEntity.getHasFriend().equals("N") && timelineEntity.getHasAddress().equals("N")) {
                        timelineEntity.setHasFa("N");
                    } else {
                        timelineEntity.setHasFa("Y");
                    }
                    if (temp.diaryFace == null || temp.diaryFace.equals("")) {
                        timelineEntity.setHasDiaryFace("N");
                    } else {
                        timelineEntity.setDiaryFace(ImageNameUtil.getDrawableId("com.melviro.orangediary", "timeline_" + temp.diaryFace.replace("-", "_").replace(".png", "")));
                        timelineEntity.setHasDiaryFace("Y");
                    }
                    if (temp.soundPath == null || temp.soundPath.equals("")) {
                        timelineEntity.setHasSound("N");
                    } else {
                        timelineEntity.setHasSound("Y");
                        timelineEntity.setSoundCount(temp.soundCount);
                        timelineEntity.setSoundPath(temp.soundPath);
                    }
                    // With no image, text, friend, address, face or sound, the row shows no alert
                    // icon.
                    if (timelineEntity.getHasImage().equals("0")
                            && timelineEntity.getHasContext().equals("N")
                            && timelineEntity.getHasFa().equals("N")
                            && timelineEntity.getHasDiaryFace().equals("N")
                            && timelineEntity.getHasSound().equals("N")) {
                        timelineEntity.setHasAlert("N");
                    } else {
                        timelineEntity.setHasAlert("Y");
                        // A line icon (1 or 2) needs some body content (image, text, friend or
                        // address) together with a face or a sound. For example, an image alone
                        // with no scene name yields getAlert(3), the left icon without a line.
                        if ((!timelineEntity.getHasImage().equals("0")
                                || timelineEntity.getHasContext().equals("Y")
                                || timelineEntity.getHasFa().equals("Y"))
                                && (timelineEntity.getHasDiaryFace().equals("Y")
                                || timelineEntity.getHasSound().equals("Y"))) {
                            // A scene name picks the "up" variant (2 or 4) over the "left" one (1
                            // or 3).
                            if (timelineEntity.getHasSceneName().equals("Y")) {
                                timelineEntity.setAlertTypeInt(getAlert(2));
                            } else {
                                timelineEntity.setAlertTypeInt(getAlert(1));
                            }
                        } else {
                            if (timelineEntity.getHasSceneName().equals("Y")) {
                                timelineEntity.setAlertTypeInt(getAlert(4));
                            } else {
                                timelineEntity.setAlertTypeInt(getAlert(3));
                            }
                        }
                    }
                    // Album rows overwrite the flags set above. The album's name, description,
                    // cover and serId are stored in the diary's context, sceneName, imagePath and
                    // sceneImg columns, and album rows never show an alert icon.
                    if (temp.categoryId.equals("11")) {
                        timelineEntity.setIsData("Y");
                        timelineEntity.setHasSceneName("Y");
                        timelineEntity.setSceneName("创建相册【" + temp.context + "】");
                        timelineEntity.setSceneImg(R.mipmap.custom_menu_album);
                        timelineEntity.setAlbumName(temp.context);
                        timelineEntity.setAlbumDetail(temp.sceneName);
                        timelineEntity.setAlbumPath(temp.imagePath);
                        timelineEntity.setSerId(temp.sceneImg);
                        timelineEntity.setHasAlert("N");
                    }

                    timelineEntity.setCategoryId(temp.categoryId);
                    timelineEntity.setCreateYmd(monthYmd);
                    result.add(timelineEntity);
                }
            }
        } else
            listView.setPullLoadEnable(false);
        return result;
    }

    /**
     * 文字颜色
     */
    private int getContextColor() {
        // Colours for the main text and the detail text that the adapter applies to rows.
        return Color.parseColor("#333333");
    }

    private int getDetailColor() {
        return Color.parseColor("#666666");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The DBManager opened in onCreate is closed here, once the screen is gone.
        if (dbManager != null) {
            dbManager.closeDB();
        }
    }


    @Override
    public void onLoadMore() {
        // The next page starts from the createYmd of the last row currently in the list.
        TimelineEntity last = timelineEntityList.get(timelineEntityList.size() - 1);
        List<TimelineEntity> newItems = getTimelineData(last.getCreateYmd());
        // When nothing more comes back, load-more is switched off instead of updating the list.
        if(newItems.size() == 0){
            listView.setPullLoadEnable(false);
        }
        else {
            timelineEntityList.addAll(newItems);
            timelineListViewAdapter.notifyDataSetChanged();
            getRefreshTime();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onRefresh() {
    }

    private void getRefreshTime() {
        Date date = new Date();
        CharSequence dateString = DateFormat.format(DATE_FORMAT, date);
        listView.setRefreshTime(dateString.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {//返回详细页面
            if (resultCode == 10001) {//如果删除记录，那么直接删除记录就行了。
                // Only the tapped row is removed; the day header's counts are left as they were.
                timelineEntityList.remove(diaryIndex);
                timelineListViewAdapter.notifyDataSetChanged();
                Toast.makeText(TimelineActivity.this, "点滴删除成功", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 10002) {//编辑了详细页面
                // The record is read again by its id and its row is rebuilt in place at the same
                // index.
                Diary moment = dbManager.queryMomentById(clickDiaryId);
                timelineEntityList.set(diaryIndex, getDiaryEntity(moment));
                timelineListViewAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 102) {//在相册详细页面新增了项目
            // RESULT_OK means the album was deleted; any other return refreshes the row.
            if (resultCode == RESULT_OK) {
                timelineEntityList.remove(diaryIndex);
            } else {
                Diary moment = dbManager.queryMomentById(clickDiaryId);
                timelineEntityList.set(diaryIndex, getDiaryEntity(moment));
            }
            timelineListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 用最新的数据刷新当前点击的条目
     */
    private TimelineEntity getDiaryEntity(Diary temp) {
        // Updates the existing entity at diaryIndex in place and returns that same object. Fields
        // not touched below, such as createYmd and categoryId, keep their values.
        TimelineEntity timelineEntity = timelineEntityList.get(diaryIndex);
        if (temp.sceneName != null && !temp.sceneName.equals("")) {
            timelineEntity.setHasSceneName("Y");
            timelineEntity.setSceneName(temp.sceneName);
        } else {
            timelineEntity.setHasSceneName("N");
        }
        if (temp.sceneImg != null && !temp.sceneImg.equals("")) {
            timelineEntity.setSceneImg(ImageNameUtil.getDrawableId("com.melviro.orangediary", temp.sceneImg.replace("-", "_").replace(".png", "")));
        } else {
            // Without a sceneImg, category "2" gets the photo icon and every other category gets
            // the idea icon. This is simpler than the category-first choice in getTimelineData.
            if (temp.categoryId != null && temp.categoryId.equals("2")) {
                timelineEntity.setSceneImg(R.mipmap.custom_menu_photo);
            } else {
                timelineEntity.setSceneImg(R.mipmap.custom_menu_idear);
            }
        }
        if (temp.imagePath != null && !temp.imagePath.equals("")) {
            String[] tempimage = temp.imagePath.split(",");
            // As in getTimelineData: "1" for a local file, "2" for the remote copy, "0" for none.
            if (new File(SystemHelper.getFileExistsPathByName(tempimage[0])).exists()) {
                timelineEntity.setImagePath(imageUrlPath + tempimage[0]);
                timelineEntity.setHasImage("1");
            } else {
                timelineEntity.setImagePath(ConstentCommon.OSS_USER_PATH + userId + "/" + tempimage[0] + "?x-oss-process=style/timeline283");
                timelineEntity.setHasImage("2");
            }
            timelineEntity.setImagePaths(temp.imagePath);
        } else {
            timelineEntity.setHasImage("0");
        }
        if (temp.context != null && !temp.context.equals("")) {
            timelineEntity.setHasContext("Y");
            timelineEntity.setContext(temp.context);
        } else {
            timelineEntity.setHasContext("N");
        }
        if (temp.friend == null || temp.friend.equals("")) {
            timelineEntity.setHasFriend("N");
        } else {
            timelineEntity.setHasFriend("Y");
            timelineEntity.setFriend("我和：" + temp.friend);
        }
        if (temp.addressName == null || temp.addressName.equals("")) {
            timelineEntity.setHasAddress("N");
        } else {
            timelineEntity.setHasAddress("Y");
            timelineEntity.setAddressName("我在：" + temp.addressName);
        }
        if (timelineEntity.getHasFriend().equals("N") && timelineEntity.getHasAddress().equals("N")) {
            timelineEntity.setHasFa("N");
        } else {
            timelineEntity.setHasFa("Y");
        }
        if (temp.diaryFace == null || temp.diaryFace.equals("")) {
            timelineEntity.setHasDiaryFace("N");
        } else {
            timelineEntity.setDiaryFace(ImageNameUtil.getDrawableId("com.melviro.orangediary", "timeline_" + temp.diaryFace.replace("-", "_").replace(".png", "")));
            timelineEntity.setHasDiaryFace("Y");
        }
        if (temp.soundPath == null || temp.soundPath.equals("")) {
            timelineEntity.setHasSound("N");
        } else {
            timelineEntity.setHasSound("Y");
            timelineEntity.setSoundCount(temp.soundCount);
            timelineEntity.setSoundPath(temp.soundPath);
        }
        if (timelineEntity.getHasImage().equals("0")
                && timelineEntity.getHasContext().equals("N")
                && timelineEntity.getHasFa().equals("N")
                && timelineEntity.getHasDiaryFace().equals("N")
                && timelineEntity.getHasSound().equals("N")) {
            timelineEntity.setHasAlert("N");
        } else {
            timelineEntity.setHasAlert("Y");
            if ((!timelineEntity.getHasImage().equals("0")
                    || timelineEntity.getHasContext().equals("Y")
                    || timelineEntity.getHasFa().equals("Y"))
                    && (timelineEntity.getHasDiaryFace().equals("Y")
                    || timelineEntity.getHasSound().equals("Y"))) {
                if (timelineEntity.getHasSceneName().equals("Y")) {
                    timelineEntity.setAlertTypeInt(getAlert(2));
                } else {
                    timelineEntity.setAlertTypeInt(getAlert(1));
                }
            } else {
                if (timelineEntity.getHasSceneName().equals("Y")) {
                    timelineEntity.setAlertTypeInt(getAlert(4));
                } else {
                    timelineEntity.setAlertTypeInt(getAlert(3));
                }
            }
        }
        // Album records get the same overrides as in getTimelineData.
        if (temp.categoryId.equals("11")) {
            timelineEntity.setIsData("Y");
            timelineEntity.setHasSceneName("Y");
            timelineEntity.setSceneName("创建相册【" + temp.context + "】");
            timelineEntity.setSceneImg(R.mipmap.custom_menu_album);
            timelineEntity.setAlbumName(temp.context);
            timelineEntity.setAlbumDetail(temp.sceneName);
            timelineEntity.setAlbumPath(temp.imagePath);
            timelineEntity.setSerId(temp.sceneImg);
            timelineEntity.setHasAlert("N");
        }

        return timelineEntity;
    }

    private void goback() {
        TimelineActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The action-bar home button closes the screen, the same as the header back button.
        if (itemId == android.R.id.home) {
            TimelineActivity.this.finish();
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
        // Called on every pause so the adapter can end its current playback before the screen
        // leaves the foreground.
        timelineListViewAdapter.playNowComplete();
    }

    /**
     * 按类型取得提示图标：1、2为带线的图标，3、4为不带线的图标
     *
     * @param i
     * @return
     */
    private int getAlert(int i) {
        // Types 1 and 2 map to the line icons and 3 to the left icon without a line; any other
        // value falls through to the up icon without a line.
        return i == 1 ? R.mipmap.alert_left_line1 :
                i == 2 ? R.mipmap.alert_up_line1 :
                        i == 3 ? R.mipmap.alert_left_no_line1 :
                                R.mipmap.alert_up_no_line1;
    }

    /**
     * 日期条目用图
     */
    private int getMonthImage() {
        // Icon shown on every day header row.
        return R.mipmap.timeline_date_icon;
    }

    private int getPlaySoundImage() {
        return R.mipmap.sound_play1;
    }

    private int getStopSoundImage() {
        return R.mipmap.sound_stop1;
    }

}
