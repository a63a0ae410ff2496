/*
 * Home screen of the diary app. It shows four record counts for the current user, two write
 * buttons and a fixed six-entry list that opens other screens for a result. Every return from
 * those screens reloads the counts and may start an automatic sync. Until the "privacyRead"
 * preference is true, the write buttons and list entries 0 to 4 show the privacy dialog instead of
 * navigating. Accepting the dialog sets that flag and seeds default preferences, a user, six menus
 * and a sample diary. List entries 0 to 4 may first request the write-storage permission, and
 * clickPosition carries the clicked entry until the permission result arrives.
 */
package com.melviro.orangediary.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.HomepageListViewAdapter;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.commonDialog.PrivacyDialog;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.CustomMenu;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.view.entity.HomepageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class OrangeMainActivity extends BaseActivity {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the storage request.
     */
    private static final int REQUEST_STORAGE_PERMISSION_CODE = 900;
    /**
     * Header image that takes a button-specific colour when a write button is pressed and goes
     * back to colorTheme one second later.
     */
    private ImageView mainUpArea;
    /**
     * Read once in onCreate and later passed to Color.parseColor, so it must be a colour string
     * that method accepts.
     */
    private String colorTheme;
    private TextView momentCountText;
    private TextView diaryCountText;
    private TextView monthCountText;
    private TextView todayCountText;
    /**
     * Created here with the application context, then replaced in createBaseFile with one built on
     * this activity.
     */
    private DBManager dbManager;
    /**
     * Holds the tapped list position while the permission dialog is open, so a grant opens the
     * same screen.
     */
    private int clickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orange_main);

        dbManager = new DBManager(AppInit.getContextObject());

        mainUpArea = (ImageView) findViewById(R.id.mainUpImageView);
        colorTheme = SystemHelper.getThemeColor();

        momentCountText = (TextView) findViewById(R.id.momentCountNum);
        diaryCountText = (TextView) findViewById(R.id.diaryCountNum);
        monthCountText = (TextView) findViewById(R.id.monthCountNum);
        todayCountText = (TextView) findViewById(R.id.todayCountNum);
        // Counts are filled before the list and the privacy check, so they show even while the
        // privacy dialog is up.
        reloadRecodeCount();

        ImageButton writeMomentButton = (ImageButton) findViewById(R.id.writeMomentBtn);
        // writeButtonListener reads this tag through Integer.parseInt(getTag().toString()), so it
        // must stay a number that matches the 1001 branch.
        writeMomentButton.setTag(1001);
        writeMomentButton.setOnClickListener(writeButtonListener);
        ImageButton writeDiaryButton = (ImageButton) findViewById(R.id.writeDiaryBtn);
        // Must match the 1002 branch in writeButtonListener. Any other tag would only flash the
        // header and open nothing.
        writeDiaryButton.setTag(1002);
        writeDiaryButton.setOnClickListener(writeButtonListener);

        // The entry order returned by setData fixes the positions that itemClick and
        // gotoEachActivity switch on.
        List<HomepageEntity> list = setData();
        HomepageListViewAdapter adapter = new HomepageListViewAdapter(this, R.layout.item_homepage_list, list, colorTheme);

        ListView listView = (ListView) findViewById(R.id.homepage_listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            itemClick(position);
        });

        // First launch is detected only by the stored flag, so clearing app data shows the dialog
        // again.
        if (getPrivacyPermissionBool()) { //如果是首次进入app,就先展示隐私声明提交框
            showPrivacy();
        }
    }

    /**
     * Fills the four counters from separate DBManager queries. The month and today queries share
     * one Date, so both keys describe the same moment: the month key comes from getYM and the day
     * key from getYMD.
     */
    private void reloadRecodeCount(){
        String userId = SystemHelper.getUserId(this);

        int momentCount = dbManager.getAllMomentCount(userId);
        momentCountText.setText("" + momentCount);

        int diaryCount = dbManager.getAllDiaryCount(userId);
        diaryCountText.setText("" + diaryCount);

        Date date = new Date();
        String month = DateFormatHelper.getYM(date);
        int monthCount = dbManager.getThisMonthAllRecordCount(userId, month);
        monthCountText.setText("" + monthCount);

        String dateDD = DateFormatHelper.getYMD(date);
        int todayFootprint = dbManager.getTodayAllRecordCount(userId, dateDD);
        todayCountText.setText("" + todayFootprint);
    }

    /**
     * Builds six fixed entries in order: positions 0 to 5 are timeline, album, calendar, diaries,
     * search and settings. Reordering them also requires changing itemClick and gotoEachActivity.
     */
    private List<HomepageEntity> setData() {
        List<HomepageEntity> list = new ArrayList<HomepageEntity>();
        HomepageEntity timelineItem = new HomepageEntity();
        timelineItem.setTitleName("时间轴");
        timelineItem.setDetailName("轻轻拨动时间的轴线，重温美丽故事");
        timelineItem.setIconName(R.mipmap.orange_timeline_icon);

        HomepageEntity albumItem = new HomepageEntity();
        albumItem.setTitleName("相册");
        albumItem.setDetailName("一张张照片，让记忆不再泛黄");
        albumItem.setIconName(R.mipmap.orange_album_icon);

        HomepageEntity calendarItem = new HomepageEntity();
        calendarItem.setTitleName("日历与十年今日");
        calendarItem.setDetailName("你过去的每一天，都在这里");
        calendarItem.setIconName(R.mipmap.orange_calendar_icon);

        HomepageEntity diariesItem = new HomepageEntity();
        diariesItem.setTitleName("日记集");
        diariesItem.setDetailName("人生，只有一次，日记是你岁月的保险柜");
        diariesItem.setIconName(R.mipmap.orange_diaries_icon);

        HomepageEntity searchItem = new HomepageEntity();
        searchItem.setTitleName("搜索与标签");
        searchItem.setDetailName("给记录分类，让回忆变得更清晰");
        searchItem.setIconName(R.mipmap.orange_search_icon);

        HomepageEntity settingItem = new HomepageEntity();
        settingItem.setTitleName("设置");
        settingItem.setDetailName("登录青橙账号，永久保存日记到云端");
        settingItem.setIconName(R.mipmap.orange_setting_icon);

        list.add(timelineItem);
        list.add(albumItem);
        list.add(calendarItem);
        list.add(diariesItem);
        list.add(searchItem);
        list.add(settingItem);
        return list;
    }

    /**
     * Position 5 (settings) always opens, even before the privacy notice is accepted. Other
     * positions first require acceptance. They then open directly if "accessWrite" was stored, or
     * if the "maydiary" folder is absent from external storage. Only when that folder exists and
     * the permission is not held is the system permission dialog shown.
     */
    private void itemClick(int position) {
        if (position == 5) {
            gotoEachActivity(position);
        }else{
            if (getPrivacyPermissionBool()) { //如果首次登陆,隐私声明不通过,不予列表跳转
                showPrivacy();
            }else{
                if(PreferencesUtils.getBoolean(this, "accessWrite")) { //有存储权限
                    gotoEachActivity(position);
                }else{
                    String dirPath = Environment.getExternalStorageDirectory() + "/maydiary";
                    File file = new File(dirPath);
                    if (!file.exists()) {//不存在主文件
                        gotoEachActivity(position);
                    }else{//如果存在主文件,检查存储权限
                        // Saved before the request because onRequestPermissionsResult receives no
                        // position of its own.
                        clickPosition = position;
                        if (!checkStoragePermission()) {
                            requestStoragePermissions();
                        }else{
                            gotoEachActivity(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Request codes 101 to 105 and 107. onActivityResult reloads the counts after each of them. The
     * write buttons also use 101 and 102.
     */
    private void gotoEachActivity(int position) {
        // A position outside 0 to 5 starts nothing. Request codes are not checked in
        // onActivityResult, so their values only need to stay distinct for clarity.
        if (position == 0) {
            Intent intent = new Intent(OrangeMainActivity.this, TimelineActivity.class);
            startActivityForResult(intent, 101);
        } else if (position == 1) {
            Intent intent = new Intent(OrangeMainActivity.this, AlbumMainActivity.class);
            startActivityForResult(intent, 102);
        } else if (position == 2) {
            Intent intent = new Intent(OrangeMainActivity.this, CalendarActivity.class);
            startActivityForResult(intent, 103);
        } else if (position == 3) {
            Intent intent = new Intent();
            intent.putExtra("pageType", "Diaries");
            intent.setClass(OrangeMainActivity.this, DiariesActivity.class);
            startActivityForResult(intent, 104);
        } else if (position == 4) {
            Intent intent = new Intent(OrangeMainActivity.this, SearchActivity.class);
            startActivityForResult(intent, 105);
        } else if (position == 5) {
            Intent intent = new Intent(OrangeMainActivity.this, SettingActivity.class);
            startActivityForResult(intent, 107);
        }
    }

    /**
     * Run one second after a write-button press to undo the temporary header colour.
     */
    private void restoreMainUpAreaColor() {
        mainUpArea.setBackgroundColor(Color.parseColor(colorTheme));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every return reloads the counts: records can be written or deleted from any screen
        // started here.
        reloadRecodeCount();
        // The sync check runs after every return too, whatever the result code and even when data
        // is null.
        checkUnSyncRecode();
    }

    /**
     * 检查是否有没有同步的数据
     */
    private void checkUnSyncRecode(){
        //如果云端使用截止日期大于当前日期才有同步
        boolean growTime = TimeCompare();
        // No database query runs unless the cloud end date is still in the future.
        if(growTime){
            String userId = SystemHelper.getUserId(this);
            int countDiary = dbManager.queryDiaryCountBySynStatus(userId);
            int countPhoto = dbManager.queryPhotoCountBySynStatus(userId);
            int countReourec = dbManager.queryReourceCountBySynStatus();
            // Sync starts only when at least one of the three counts is positive, and all three
            // are passed on as they are.
            if(countDiary > 0 || countPhoto > 0 || countReourec > 0){
                SystemHelper.startAutoSync(countDiary, countPhoto, countReourec);
            }
        }

    }

    /**
     * Returns true only when the stored end date has exactly 8 characters, parses after "235959"
     * is appended, and lies after now. For example, "20991231" becomes "20991231235959", so the
     * whole last day counts as valid. A null date, a wrong length or an unparsable string gives
     * false.
     */
    private boolean TimeCompare(){
        boolean growTime = false;
        String cloudEndDate = SystemHelper.getCloudEndDate(this);
        if(cloudEndDate != null && cloudEndDate.length() == 8){
            Date specialDate = DateFormatHelper.StringToDate(cloudEndDate + "235959");
            Date nowDate = new Date();
            //如果截止日期大于当前日期
            if(specialDate != null){
                if(specialDate.getTime() > nowDate.getTime()){
                    growTime = true;
                }
            }
        }
        return growTime;
    }

    /**
     * Returns the inverse of the "privacyRead" preference: true means the notice has not been
     * accepted yet and the caller must show the dialog.
     */
    private boolean getPrivacyPermissionBool() {
        boolean privacyBool = false;
        boolean privacyRead = PreferencesUtils.getBoolean(this, "privacyRead");

        if (!privacyRead) {//尚未同意隐私声明
            privacyBool = true;
        } else {
            privacyBool = false;
        }

        return privacyBool;

    }

    /**
     * Shared by both write buttons, which differ only by the tag set in onCreate.
     */
    private final View.OnClickListener writeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (getPrivacyPermissionBool()) {//弹出隐私提示框 true就进入
                showPrivacy();
            }else{
                // The colour restore is scheduled before the tag is checked, so the header returns
                // to the theme colour one second later on either branch.
                new Handler().postDelayed(() -> restoreMainUpAreaColor(), 1000);

                int tag = Integer.parseInt(view.getTag().toString());

                if (tag == 1001) {//写点滴
                    String clickColor = SystemHelper.getMomentClickColor();
                    mainUpArea.setBackgroundColor(Color.parseColor(clickColor));

                    Intent intent = new Intent(OrangeMainActivity.this, WriteMomentActivity.class);
                    startActivityForResult(intent, 101);

                } else if (tag == 1002) {//写日记
                    String clickColor = SystemHelper.getDiaryClickColor();
                    mainUpArea.setBackgroundColor(Color.parseColor(clickColor));

                    Intent intent = new Intent(OrangeMainActivity.this, WriteDiaryActivity.class);
                    startActivityForResult(intent, 102);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and handed to dc2Exit, so super never sees it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            SystemHelper.dc2Exit(keyCode, event, this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * Builds and shows the privacy dialog. Both key strings must occur in the privacy_tips text,
     * because their indexOf results are used as span bounds.
     */
    private void showPrivacy() {
        PrivacyDialog dialog = new PrivacyDialog(this);
        TextView privacyTipsText = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView exitText = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView enterText = (TextView) dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tipsText = getResources().getString(R.string.privacy_tips);
        String keyStr1 = getResources().getString(R.string.privacy_tips_key1);
        String keyStr2 = getResources().getString(R.string.privacy_tips_key2);

        int keyIndex1 = tipsText.indexOf(keyStr1);
        int keyIndex2 = tipsText.indexOf(keyStr2);

        SpannableString styledText = new SpannableString(tipsText);//隐私声明
        // Each key is coloured and made clickable over the same range. The first key opens the
        // terms screen and the second opens the privacy screen.
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#008788")), keyIndex1, keyIndex1 + keyStr1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#008788")), keyIndex2, keyIndex2 + keyStr2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(OrangeMainActivity.this, OrangeTermsActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true); //显示下划线
            }
        }, keyIndex1, keyIndex1 + keyStr1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(OrangeMainActivity.this, OrangePrivacy.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true); //显示下划线
            }
        }, keyIndex2, keyIndex2 + keyStr2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod lets the ClickableSpans receive taps, and a highlight colour of 0
        // hides the press highlight.
        privacyTipsText.setHighlightColor(0);
        privacyTipsText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTipsText.setText(styledText);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        // The dialog takes 80% of the screen width; for example, 1080 px becomes 864 px.
        lp.width = (int) (width * 0.8);// 设置宽度
        dialog.getWindow().setAttributes(lp);

        // Exit only closes the dialog and leaves the flag unset, so the next guarded action shows
        // it again.
        exitText.setOnClickListener(v -> dialog.dismiss());
        enterText.setOnClickListener(v -> {
            dialog.dismiss();
            // The flag is stored before seeding, and the dialog is only shown while it is unset,
            // so seeding happens once per acceptance.
            PreferencesUtils.putBoolean(this, "privacyRead", true);
            createBaseFile();
        });
    }

    /**
     * Seeds first-run data. Account preferences are cleared, sync and reminder switches are set to
     * "Y", and a device id is derived from the current time. It then adds a user, six quick menus
     * under userId "100" and one sample diary under userId "0".
     */
    public void createBaseFile() {
        Date writeTime = new Date();
        PreferencesUtils.putString(this, "email", "");
        PreferencesUtils.putString(this, "password", "");
        PreferencesUtils.putString(this, "vipInfo", "N");
        PreferencesUtils.putString(this, "autoSync", "Y");
        PreferencesUtils.putString(this, "wifiSync", "Y");
        PreferencesUtils.putString(this, "tixingFlag", "Y");
        PreferencesUtils.putString(this, "deviceId", DateFormatHelper.getRetryFlag(writeTime));
        dbManager = new DBManager(this);
        dbManager.addUser();

        //菜单信息
        String[] menuArray = new String[]{"放学了", "去上学", "下班了", "去上班", "我醒了", "去睡觉"};
        // Paired with menuArray by index; the loop bound of 6 must match both array lengths.
        String[] imagePathArray = new String[]{"custom-menu6.png", "custom-menu5.png", "custom-menu4.png", "custom-menu3.png", "custom-menu2.png", "custom-menu1.png"};
        for (int i = 0; i < 6; i++) {
            CustomMenu customMenu = new CustomMenu();
            customMenu.userId = "100";
            customMenu.menuImage = imagePathArray[i];
            customMenu.menuName = menuArray[i];
            customMenu.remoteId = "0";
            customMenu.version = "0";
            customMenu.syncFlag = "0";
            customMenu.deleteFlag = "0";
            dbManager.addMenu(customMenu);
        }

        Diary pianDairy = new Diary();
        pianDairy.userId = "0";
        pianDairy.context = "青橙日记是一款精美的图文编辑工具，用于记录生活点滴和日记，笔记，文章等。记点滴主要用于记录生活的某一个片段或零碎的瞬间，可以插入图片、声音、地点、朋友等。点滴简单易用，让你轻松记录生活的每一个美好瞬间。";
        pianDairy.sceneImg = "custom_menu_idear.png";
        pianDairy.categoryId = "1";
        pianDairy.synStatus = "1";
        pianDairy.version = "0";
        pianDairy.remoteId = "-1";
        pianDairy.byteLength = "100";
        pianDairy.imagePath = "";
        pianDairy.friend = "李雷，韩梅梅";
        pianDairy.addressName = "北京市朝阳区故宫博物院";
        pianDairy.weather = "newweather1.png";
        pianDairy.diaryFace = "diary-mood1.png";
        pianDairy.tagName = "";
        pianDairy.lat = "0";
        pianDairy.lon = "0";
        // Every date field is derived from the same writeTime, so they stay consistent with each
        // other.
        pianDairy.createYmd = DateFormatHelper.getYYYYMMDD(writeTime);
        pianDairy.createYm = DateFormatHelper.getYYYYMM(writeTime);
        pianDairy.createMd = DateFormatHelper.getMMDD(writeTime);
        pianDairy.sortTime = DateFormatHelper.getSortTime(writeTime);
        pianDairy.deleteFlag = "0";
        pianDairy.createTime = DateFormatHelper.getYMDHMS(writeTime);
        pianDairy.updateTime = DateFormatHelper.getYMDHMS(writeTime);
        dbManager.addDiary(pianDairy);
    }

    private void requestStoragePermissions() {
        String[] ps = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(ps, REQUEST_STORAGE_PERMISSION_CODE);
    }

    private boolean checkStoragePermission() {
        // Checked against the application context; only the granted result counts as true.
        int check = ContextCompat.checkSelfPermission(AppInit.getContextObject(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return check == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults (a cancelled request) counts as a denial. A grant is remembered in
        // "accessWrite", so later taps skip the check.
        if (requestCode == REQUEST_STORAGE_PERMISSION_CODE) {//SD卡读写权限
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PreferencesUtils.putBoolean(this, "accessWrite", true);
                gotoEachActivity(clickPosition);
            }else { //授权失败
                Toast.makeText(this, "您尚未授予存储的权限", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
