/*
 * Builds and runs the settings screen: a ten-row list of spacer rows and tappable entries, and a
 * cloud upgrade banner above it. The detail text of the rows comes from the login state and from
 * unsynced counts in the local database. Taps open other screens with request codes 9001 to 9004.
 * onActivityResult maps each returned code back to a refresh of the banner, the account row (index
 * 1) or the backup row (index 2), so the order of settingList and these codes must stay in step.
 * After a login, any pending order saved in preferences under "orderNum" is posted to the server
 * to finish the upgrade.
 */
package com.melviro.orangediary.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.adapter.SettingListViewAdapter;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.IconButton;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.CommonResultEntity;
import com.melviro.orangediary.view.entity.SettingEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

public class SettingActivity extends BaseActivity {
    /**
     * Backs the adapter. setListData fills it once, and later code changes rows in place by index,
     * then calls notifyDataSetChanged so the ListView redraws.
     */
    private final List<SettingEntity> settingList = new ArrayList<>();
    private SettingListViewAdapter settingListViewAdapter;
    /**
     * Always 0, and handed back to the calling screen on every exit through goback.
     */
    private final int resultCode = 0;
    private DBManager dbManager;
    /**
     * Read once in onCreate and used only by setListData; resetListVew reads the user id from
     * SystemHelper again instead.
     */
    private String userId;
    private TextView upgradeText;
    private IconButton upgradeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes first; the screen draws its own
        // header from the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_main);
        // userId and dbManager must be set before setListData runs, because it queries unsynced
        // counts with them.
        userId = SystemHelper.getUserId(AppInit.getContextObject());
        dbManager = new DBManager(AppInit.getContextObject());

        TextView title = findViewById(R.id.header_title_text);
        title.setText(R.string.setting_title);
        ImageView headerBg = findViewById(R.id.header_bg_image);
        headerBg.setBackgroundColor(Color.parseColor(SystemHelper.getThemeColor()));
        Button goBackBtn = findViewById(R.id.header_goback_button);
        goBackBtn.setOnClickListener(v -> {
            setResult(resultCode);
            goback();
        });
        Button confirmBtn = findViewById(R.id.header_confirm_button);
        // The shared header's confirm button has no use on this screen.
        confirmBtn.setVisibility(View.GONE);

        upgradeText = findViewById(R.id.resgist_text);
        upgradeBtn = findViewById(R.id.setting_upgrade_btn);
        // Sets the banner text from the stored cloud end date before the user can tap the button.
        resetUpgradeView();
        upgradeBtn.setOnClickListener(v -> upgradeOrangeCloud());

        setListData();
        final ListView listView = findViewById(R.id.setting_listview);
        // The adapter gets the same list object, so the in-place edits in onActivityResult and
        // resetListVew show up once notifyDataSetChanged is called.
        settingListViewAdapter = new SettingListViewAdapter(SettingActivity.this, android.R.layout.simple_expandable_list_item_1, settingList);
        listView.setAdapter(settingListViewAdapter);

        // position is the raw row index, spacer rows included; itemClick does nothing for the
        // spacers at 0, 3 and 6.
        listView.setOnItemClickListener((adapterView, view, position, id) ->
                itemClick(position)
        );
    }

    /**
     * Picks renewal or first-upgrade wording. An end date of exactly eight characters counts as an
     * existing cloud plan, and its formatted date goes into the message. Null or any other length
     * falls back to the plain upgrade prompt. Runs on open, after upgrade and account results, on
     * logout and after a successful server upgrade.
     */
    private void resetUpgradeView() {
        String cloudEndDate = SystemHelper.getCloudEndDate(SettingActivity.this);
        if (cloudEndDate != null && cloudEndDate.length() == 8) {
            String showText = "云服务将于" + DateFormatHelper.getYMDByString(cloudEndDate) + "过期，现在续期更优惠";
            upgradeText.setText(showText);
            upgradeBtn.setText(R.string.goonCloudVipBtn);
        } else {
            upgradeText.setText(R.string.upgradeVipInfo);
            upgradeBtn.setText(R.string.upgradeToVipAccount);
        }
    }

    /**
     * Rows with isData "N" are spacers or notices without an icon, and "Y" rows are entries with
     * an icon and detail text. The insertion order at the end fixes the indexes that itemClick and
     * onActivityResult depend on.
     */
    private void setListData() {
        String email = SystemHelper.getEmail(AppInit.getContextObject());

        SettingEntity adword1 = new SettingEntity();
        adword1.setIsData("N");
        adword1.setSettingName("");

        SettingEntity item1 = new SettingEntity();
        item1.setIsData("Y");
        item1.setSettingName("账号");
        item1.setIconName(R.mipmap.setting_account);

        SettingEntity item2 = new SettingEntity();
        item2.setIsData("Y");
        item2.setSettingName("云备份");
        item2.setIconName(R.mipmap.setting_cloud);

        // Here a user counts as logged in only when both the email and userId are non-empty;
        // otherwise both rows show logged-out text.
        if(email!=null && email.length()>0 && userId!=null && userId.length()>0) {
            int unSyncDiaryCount = dbManager.getUnSyncDiaryCount(userId);
            int unSyncPhotoCount = dbManager.getUnSyncPhotoCount(userId);
            // Unlike the two counts above, the resource count is queried without the user id.
            int unSyncResourceCount = dbManager.getUnSyncResourceCount();
            item1.setDetailName(email);
            // Diary and photo counts are added together, and the resource count is shown only when
            // both are zero. For example, 3 diaries and 2 photos show 5 items; 0 and 0 with 4
            // resources show 4 images.
            if (unSyncDiaryCount > 0 || unSyncPhotoCount > 0) {
                item2.setDetailName("未备份：" + (unSyncDiaryCount + unSyncPhotoCount) + "条 ");
            } else if (unSyncResourceCount > 0) {
                item2.setDetailName("未备份图片：" + unSyncResourceCount + "张 ");
            } else {
                item2.setDetailName("备份完成");
            }
        } else{
            item1.setDetailName("未登录");
            item2.setDetailName("无法备份，未登录账号");
        }

        SettingEntity adword2 = new SettingEntity();
        adword2.setIsData("N");
        adword2.setSettingName("重要提示：未能备份的日记会因卸载、更换手机而丢失！");

        SettingEntity item4 = new SettingEntity();
        item4.setIsData("Y");
        item4.setSettingName("隐私密码（指纹或面容解锁）");
        item4.setIconName(R.mipmap.setting_password);
        item4.setDetailName("");

        SettingEntity item5 = new SettingEntity();
        item5.setIsData("Y");
        item5.setSettingName("提醒设置");
        item5.setIconName(R.mipmap.setting_tixing);
        item5.setDetailName("");

        SettingEntity adword3 = new SettingEntity();
        adword3.setIsData("N");
        adword3.setSettingName("");

        SettingEntity item7 = new SettingEntity();
        item7.setIsData("Y");
        item7.setSettingName("意见反馈");
        item7.setIconName(R.mipmap.setting_feedback);
        item7.setDetailName("");

        SettingEntity item8 = new SettingEntity();
        item8.setIsData("Y");
        item8.setSettingName("给青橙日记评价");
        item8.setIconName(R.mipmap.setting_review);
        item8.setDetailName("");

        SettingEntity item9 = new SettingEntity();
        item9.setIsData("Y");
        item9.setSettingName("关于青橙日记");
        item9.setIconName(R.mipmap.setting_about);
        item9.setDetailName("");

        // Resulting positions: 0 spacer, 1 account, 2 cloud backup, 3 notice, 4 privacy password,
        // 5 reminders, 6 spacer, 7 feedback, 8 review, 9 about.
        settingList.add(adword1);
        settingList.add(item1);
        settingList.add(item2);
        settingList.add(adword2);
        settingList.add(item4);
        settingList.add(item5);
        settingList.add(adword3);
        settingList.add(item7);
        settingList.add(item8);
        settingList.add(item9);
    }

    private void itemClick(int position) {
        // The email is read again on each tap, so a login made during this session counts. Here
        // login needs more than six characters, a stricter test than the non-empty check in
        // setListData.
        String email = SystemHelper.getEmail(SettingActivity.this);
        if (position == 1) {
            // When logged in, opens the account manager (9002); otherwise opens login (9003).
            if(email!=null && email.length()>6 ){
                Intent mIntent = new Intent(SettingActivity.this, AccountManagerActivity.class);
                startActivityForResult(mIntent,9002);
            } else{
                Intent mIntent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivityForResult(mIntent,9003);
            }
        }else if (position == 2) {
            if(email!=null && email.length()>6){
                Intent mIntent = new Intent(SettingActivity.this, SyncDiaryActivity.class);
                startActivityForResult(mIntent, 9004);
            } else{
                // When not logged in, asks the user to log in first. Accepting starts login with
                // the same code 9003, so its return is handled the same way as a direct login.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("提示");
                builder.setMessage("请先登录青橙账号，再进行云备份");
                builder.setPositiveButton("去登录", (dialog, which) -> {
                    Intent mIntent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(mIntent, 9003);
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        }else if (position == 4) {
            if(email!=null && email.length()>6 ){
                Intent mIntent = new Intent(SettingActivity.this, PasscodeSettingActivity.class);
                startActivity(mIntent);
            } else{
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle("提示");
                builder.setMessage("请在登录青橙账号后，再设置隐私密码");
                builder.setPositiveButton("去登录", (dialog, which) -> {
                    Intent mIntent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(mIntent, 9003);
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        } else if (position == 5) {
            // Reminders, feedback and about open with no login check, and their results are not
            // read.
            Intent mIntent = new Intent(SettingActivity.this, TixingActivity.class);
            startActivity(mIntent);
        }else if (position == 7) {
            Intent mIntent = new Intent(SettingActivity.this, FeedbackActivity.class);
            startActivity(mIntent);
        } else if (position == 8) {
            Uri uri = Uri.parse("market://details?id=com.melviro.orangediary");
            Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The market URI opens the store page for the app's package. NEW_TASK starts the store
            // in its own task instead of on top of this screen.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } else if (position == 9) {
            Intent mIntent = new Intent(SettingActivity.this, AboutMayDiaryActivity.class);
            startActivity(mIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the upgrade screen: 90010 means the plan changed, so the banner is redrawn;
        // 90011 means a login is needed first, so login opens.
        if (requestCode == 9001) {
            if (resultCode == 90010) {
                resetUpgradeView();
            } else if (resultCode == 90011) {
                Intent mIntent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivityForResult(mIntent, 9003);
            }
        } else if (requestCode == 9003) {
            // Login is judged by the stored email, not by resultCode. Only 10002 carries the
            // undownloadCount extra; a missing or empty value becomes "0".
            String username = SystemHelper.getEmail(SettingActivity.this);
            if (username != null && username.length() > 0) {
                String undownloadCount = "0";
                if (resultCode == 10002) {
                    undownloadCount = Objects.requireNonNull(data.getExtras()).getString("undownloadCount");
                    if (undownloadCount == null || undownloadCount.length() <= 0) {
                        undownloadCount = "0";
                    }
                }
                resetListVew(username, undownloadCount);

                // A purchase saved before the user logged in is now sent to the server; with no
                // pending order, only the banner is refreshed.
                String orderNum = PreferencesUtils.getString(SettingActivity.this, "orderNum");
                if(orderNum!=null && orderNum.length()>0){
                    upgradeCloud(orderNum);
                } else {
                    resetUpgradeView();
                }
            } else {
                // Login returned 10002 but stored no email, so the user is told to log in again.
                if (resultCode == 10002) {
                    Toast.makeText(SettingActivity.this, "账号存在问题，请重新登录", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 9002) {
            // Account manager results: 101 logs out, 102 puts a changed email into row 1 when it
            // is longer than six characters, 103 redraws the banner.
            if (resultCode == 101) {
                //退出登录
                logoutAccount();
            }else if (resultCode == 102) {
                String username = SystemHelper.getEmail(SettingActivity.this);
                if(username!=null && username.length()>6) {
                    SettingEntity item1 = settingList.get(1);
                    item1.setDetailName(username);
                    settingListViewAdapter.notifyDataSetChanged();
                }
            }else if (resultCode == 103) {
                resetUpgradeView();
            }
        } else if (requestCode == 9004) {
            // A finished sync marks row 2 as complete without querying the database again.
            if (resultCode == RESULT_OK) {
                SettingEntity item2 = settingList.get(2);
                item2.setDetailName("备份完成");
                settingListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    private void resetListVew(String username, String undownloadCount) {
        // A name longer than six characters counts as logged in. The undownloaded count takes
        // priority and is shown with the unsynced diary count. For example, "5" and 2 show both
        // numbers, while "0" and 2 show only the unsynced count. Only diaries are counted here,
        // not photos. undownloadCount must parse as an int.
        if (username != null && username.length() > 6) {
            SettingEntity item1 = settingList.get(1);
            item1.setDetailName(username);
            int unSyncDiaryCount = dbManager.getUnSyncDiaryCount(SystemHelper.getUserId(this));
            int undownloadNum = Integer.parseInt(undownloadCount);
            String detail;
            if (undownloadNum > 0) {
                detail = "未备份：" + unSyncDiaryCount + "条    未下载：" + undownloadNum + "条";
            } else if (unSyncDiaryCount > 0) {
                detail = "未备份：" + unSyncDiaryCount + "条 ";
            } else {
                detail = "备份完成";
            }
            SettingEntity item2 = settingList.get(2);
            item2.setDetailName(detail);
        } else {
            SettingEntity item1 = settingList.get(1);
            item1.setDetailName("未登录");
            SettingEntity item2 = settingList.get(2);
            item2.setDetailName("无法备份");
        }
        settingListViewAdapter.notifyDataSetChanged();
    }

    private void logoutAccount() {
        // The banner is redrawn from the stored end date. The empty name sends resetListVew into
        // its logged-out branch.
        resetUpgradeView();
        resetListVew("", "0");
    }

    private void upgradeOrangeCloud() {
        // The result comes back in onActivityResult as request code 9001.
        Intent mIntent = new Intent(SettingActivity.this, UpgradeCloudActivity.class);
        startActivityForResult(mIntent, 9001);
    }

    // The stored value has the form "orderNum,cloudServiceType"
    private void upgradeCloud(String orderNum) {
        // Splits on the comma: the first part is the order number and the second is the service
        // type. For example, "A,2" gives order "A" and type "2". An empty first part sends no
        // request.
        String[] order = orderNum.split(",");
        if (order[0] != null && order[0].length() > 0) {
            orderNum = order[0];
            String cloudServiceType = order[1];

            realUpgradeCloud(cloudServiceType, orderNum);
        }
    }

    private void realUpgradeCloud(String cloudServiceType, String orderNum) {
        // Shown before the request goes out, and dismissed in every callback branch so it never
        // stays on screen.
        final ProgressDialog proDialog = ProgressDialog.show(SettingActivity.this, "", "升级中...");
        final String apiUrl = ConstentServerInfo.SERVER_URL + "u/trade/upgradeCloud";
        // Starts from the common parameters in SystemHelper and adds the service type, a fixed
        // payment channel and the order number.
        Map<String, String> paramMap = SystemHelper.getCommonParam(this);
        paramMap.put("cloudServiceType", cloudServiceType);
        paramMap.put("channel", "alipay");
        paramMap.put("orderNum", orderNum);

        // The callbacks work with dialogs, toasts and the banner views directly.
        OkHttpUtils.post().url(apiUrl).params(paramMap)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                proDialog.dismiss();
                Toast.makeText(SettingActivity.this, "网络异常，升级失败。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                CommonResultEntity commonResultEntity = JsonUtil.json2Object(response, CommonResultEntity.class);
                // Result "0" means success. The stored order is cleared so the next login does not
                // send it again.
                if ("0".equals(commonResultEntity.getResult())) {
                    proDialog.dismiss();
                    PreferencesUtils.putString(SettingActivity.this, "orderNum", "");
                    // Only an eventId with exactly two comma-separated parts updates the end date,
                    // using the first part. Any other shape still reports success but leaves the
                    // stored date and the banner as they were.
                    String[] eventDate = commonResultEntity.getEventId().split(",");
                    if (eventDate.length == 2) {
                        SystemHelper.setCloudEndDate(SettingActivity.this, eventDate[0]);
                        resetUpgradeView();
                    }
                    showAlert(SettingActivity.this, "升级成功");
                } else if ("6".equals(commonResultEntity.getResult())) {
                    proDialog.dismiss();
                    PreferencesUtils.putString(SettingActivity.this, "orderNum", "");
                    showAlert(SettingActivity.this, "此订单已经为其他账号升级成功");
                } else {
                    proDialog.dismiss();
                    Toast.makeText(SettingActivity.this, "服务器异常，升级失败。", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Static helper that shows a message with one button and no dismiss handling.
     */
    private static void showAlert(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).setOnDismissListener(null).show();
    }

    /**
     * Shared exit for the header button, the action bar home button and the hardware back key, so
     * the caller always gets resultCode.
     */
    private void goback() {
        setResult(resultCode);
        finish();
    }

    /** ActionBar上的按钮响应事件 **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button leaves the same way as back; all other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            goback();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 捕捉返回事件按钮 **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is caught so the result is set before finish; other keys keep their default
        // behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    }
}
