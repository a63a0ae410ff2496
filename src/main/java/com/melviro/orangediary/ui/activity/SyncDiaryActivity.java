/*
 * Drives the cloud backup screen for one signed-in user's diaries, photos and image files. On
 * creation it asks the server for sync status, then shows counts, subscription state and the last
 * backup time. A tap on the sync button runs one chain of asynchronous steps, each started from
 * the previous step's callback. First diary pages and then photo pages are downloaded and merged
 * into the local database, and the server's sync version is saved. Local diaries and photo records
 * are then uploaded, and pending resource files are put to OSS. The chain shares the counters and
 * version kept in fields, and any failure ends it with a toast and hides the up/down indicators.
 */
package com.melviro.orangediary.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.DateFormatHelper;
import com.melviro.orangediary.common.PreferencesUtils;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.AliyunTokenEntity;
import com.melviro.orangediary.view.entity.DownloadDataEntity;
import com.melviro.orangediary.view.entity.DownloadPhotoEntity;
import com.melviro.orangediary.view.entity.QuerySyncInfoEntity;
import com.melviro.orangediary.view.entity.RemoteDiaryEntity;
import com.melviro.orangediary.view.entity.RemotePhotoEntity;
import com.melviro.orangediary.view.entity.UploadDataEmvListEntity;
import com.melviro.orangediary.view.entity.UploadDataResult;
import com.melviro.orangediary.view.entity.UploadDiary;
import com.melviro.orangediary.view.entity.UploadPhoto;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity keeps sync state in fields between callbacks, so the later steps of a run read
 * values written by getSyncInfo or by earlier steps.
 */
public class SyncDiaryActivity extends BaseActivity {
    
    /**
     * Opened in onCreate and closed in onDestroy; every merge, count and sync-flag update in the
     * chain goes through this one instance.
     */
    private DBManager dbManager;
    /**
     * Page size returned by the server; it is sent as downloadStep and compared with each page's
     * length, for both diary and photo downloads.
     */
    private int onePageMaxDiary;
    private String userId;
    /**
     * Pending download counts reported by the server; a value above zero starts the matching
     * download phase in syncData and dealDownloadDiary.
     */
    private int unDownloadDiaryCount;
    private int unDownloaddPhotoCount;
    /**
     * Local pending count, computed in resetSyncNumCount as unsynced diaries plus unsynced photo
     * rows, and lowered by 300 after each successful diary upload round.
     */
    private int unUploadDiaryCount;
    /**
     * Number of resource rows whose sync flag still needs upload; syncResource only fetches an OSS
     * token when this is above zero.
     */
    private int unUploadPhotoCount;
    /**
     * Remaining image quota from the server; only read in resetRemainTextView to choose between
     * the expiry text and the quota-exhausted text.
     */
    private int remainPhotoNum;
    /**
     * Days left on the cloud service: above zero means active, zero means expired, and -1 is set
     * when the server's leftDays value has no comma.
     */
    private int remainDays;
    /**
     * Limits used only when remainDays is negative, to block a sync whose pending uploads or
     * downloads exceed them.
     */
    private int maxUpDiaryCount;
    private int maxDownDiaryCount;
    
    /**
     * Server sync version from getSyncInfo; saved locally once downloads finish and stamped on
     * every uploaded diary and photo.
     */
    private String version;
    private String cloudEndTime;
    
    private TextView textBackupDetail;
    private TextView imageBackupDetail;
    private TextView leftDaysText;
    private TextView endTimeText;
    private TextView lastSyncTimeText;
    private Button syncDiaryButton;
    private Button upgradeCloudButton;
    private ImageView upGray;
    private ImageView downGray;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android rejects the
        // feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sync_diary);
        
        TextView titleText = (TextView)findViewById(R.id.header_title_text);
        titleText.setText(R.string.sync_cloud_title);
        
        ImageView headerBgImage = (ImageView)findViewById(R.id.header_bg_image);
        String backgroundColor = SystemHelper.getThemeColor();
		headerBgImage.setBackgroundColor(Color.parseColor(backgroundColor));
        
        Button backButton = (Button)findViewById(R.id.header_goback_button);
        backButton.setOnClickListener(view -> goback());
        
        Button editButton = (Button)findViewById(R.id.header_confirm_button);
        editButton.setVisibility(View.GONE);
        
        // userId is read before any database query because every count, lookup and new record in
        // this screen is scoped to it.
        userId = SystemHelper.getUserId(this);
        dbManager = new DBManager(this);

        textBackupDetail = (TextView)findViewById(R.id.sync_manager_text_backup_detail);
        imageBackupDetail = (TextView)findViewById(R.id.sync_manager_image_backup_detail);
        leftDaysText = (TextView)findViewById(R.id.sync_manager_left_days_text);
        endTimeText = (TextView)findViewById(R.id.sync_manager_end_time_text);
        lastSyncTimeText = (TextView)findViewById(R.id.sync_manager_last_sync_time_text);
        syncDiaryButton = (Button)findViewById(R.id.sync_manager_sync_button);
        upgradeCloudButton = (Button)findViewById(R.id.sync_manager_buy_cloud_button);
        upGray = (ImageView)findViewById(R.id.sync_manager_up_gray);
        downGray = (ImageView)findViewById(R.id.sync_manager_down_gray);
        // The sync indicators stay hidden until syncData shows them.
        upGray.setVisibility(View.GONE);
        downGray.setVisibility(View.GONE);
       
        // The button always goes through syncDataForVerify, which decides from the loaded quota
        // state whether a sync may start.
        syncDiaryButton.setOnClickListener(view -> syncDataForVerify());
        
        upgradeCloudButton.setOnClickListener(view -> {
            Intent i = new Intent(SyncDiaryActivity.this,UpgradeCloudActivity.class);
            // Request code 9001 is matched in onActivityResult to refresh the expiry text after an
            // upgrade.
            startActivityForResult(i, 9001);
        });
        
        // getSyncInfo fills the counters and quota fields; until its response arrives those fields
        // keep their default zero values.
        getSyncInfo();
    }
    
    //获取服务端的同步信息
    public void getSyncInfo()
    {
        // Shown before the request and dismissed in every response branch and in onError, so it
        // never outlives the request.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "同步信息获取中...");
        Map<String,String> map = SystemHelper.getCommonParam(this);      
        String clientVersion = SystemHelper.getSyncVersion(this);
        
        // The locally saved sync version is sent so the server can report how much is pending
        // since that version.
        map.put("clientVersion",clientVersion);
        String url = ConstentServerInfo.SERVER_URL + "u/datasyn/synRequestCommon";
        
        PostFormBuilder postBuilder = OkHttpUtils.post().url(url);
           
        // A result of "0" means success; "9" and "100" both produce the expired-login toast; any
        // other value shows the server's own message.
        postBuilder.params(map).build()
        .execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                resetViewFornetError();
                proDialog.dismiss();
                Toast.makeText(SyncDiaryActivity.this, "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onResponse(String response, int id)
            {
                QuerySyncInfoEntity result = JsonUtil.json2Object(response, QuerySyncInfoEntity.class);
                
                if("0".equals(result.getResult()))
                {                  
                    version = result.getVersion();
                    // Server numbers arrive as strings and are parsed here; getUnDownloadDiary and
                    // getUnDownloadPhoto are already integers.
                    onePageMaxDiary = Integer.parseInt(result.getDownloadStep());
                    unDownloadDiaryCount = result.getUnDownloadDiary();
                    unDownloaddPhotoCount = result.getUnDownloadPhoto();
                    remainPhotoNum = Integer.parseInt(result.getLeftPicNum());
                    maxUpDiaryCount = Integer.parseInt(result.getMaxUpEntry());
                    maxDownDiaryCount = Integer.parseInt(result.getMaxDownEntry());
                    
                    //剩余天数
                    String[] days = result.getLeftDays().split(",");
                    // leftDays holds the day count and the end time separated by a comma; for
                    // "45,X" remainDays becomes 45 and cloudEndTime becomes X, which is also
                    // stored through SystemHelper for onActivityResult.
                    if(days.length > 1){
                        remainDays = Integer.parseInt(days[0]);
                        cloudEndTime = days[1];
                        SystemHelper.setCloudEndDate(SyncDiaryActivity.this, cloudEndTime);
                    }else{
                        // Without a comma there is no active service, which every later quota
                        // check treats as the free tier.
                        remainDays = -1;
                        cloudEndTime = "";
                    }
                    
                    //显示同步信息
                    displaySyncInfo();
                    
                    proDialog.dismiss();
                }
                else if("9".equals(result.getResult()))
                {
                    proDialog.dismiss();
                    Toast.makeText(SyncDiaryActivity.this, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                }
                else if("100".equals(result.getResult())){
                    proDialog.dismiss();
                    Toast.makeText(SyncDiaryActivity.this, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    proDialog.dismiss();
                    Toast.makeText(SyncDiaryActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    //当查询失败时，重置界面信息
    private void resetViewFornetError()
    {
        // Clears the quota and status text and hides the sync button, so no sync can start without
        // loaded server state.
        leftDaysText.setText("");
        endTimeText.setText("");
        textBackupDetail.setText("查询失败");
        imageBackupDetail.setText("查询失败");
        lastSyncTimeText.setText("");
        syncDiaryButton.setText("网络异常，无法备份");
        syncDiaryButton.setVisibility(View.INVISIBLE);
        
    }
    
    //显示同步信息
    private void displaySyncInfo()
    {
        // resetSyncNumCount has to run before resetSyncBtnText, because the button state depends
        // on the local counts it recomputes.
        resetRemainTextView();
        resetSyncNumCount();
        resetSyncBtnText();
        resetLastSyncTime();
    }
    
    //重置显示文字框
    private void resetRemainTextView()
    {
        // With days left, the expiry date is shown only if image quota remains; with no quota the
        // text says images stop but text backup continues.
        if(remainDays > 0){
            if(remainPhotoNum > 0){
                String remainDate1 = DateFormatHelper.getYMDByString(cloudEndTime);
                leftDaysText.setText("云备份还剩" + remainDays + "天");
                endTimeText.setText("将于" + remainDate1 + "到期");
            }else{
                leftDaysText.setText("图片备份额度用尽");             
                endTimeText.setText("图片无法备份，文字可继续备份");
            }
            upgradeCloudButton.setText("现在续期更优惠");          
        }else if(remainDays == 0){
            String remainDate1 = DateFormatHelper.getYMDByString(cloudEndTime);
            leftDaysText.setText("云备份失败");
            endTimeText.setText("服务已于" + remainDate1 + "过期");
            upgradeCloudButton.setText("现在续期更优惠");         
        }else{
            leftDaysText.setText("云备份失败");
            endTimeText.setText("您尚未开通云备份服务，图片无法备份");
            upgradeCloudButton.setText("开通云备份服务");
        }
    }
    
    //重置需要备份的数据的条数
    private void resetSyncNumCount()
    {
        // Diary and photo rows are summed into one count, so the text and the upload gating treat
        // both kinds of record together.
        unUploadDiaryCount = dbManager.queryDiaryCountBySynStatus(userId) + dbManager.queryPhotoCountBySynStatus(userId);
        // Four cases come from the pending download and upload counts; for example, 3 to upload
        // and 5 to download shows both numbers on one line.
        if(unDownloadDiaryCount > 0)
        {
            if(unUploadDiaryCount > 0){
                //有待上传和待下载的日志
                String text = "待上传：" + unUploadDiaryCount + " 待下载：" + unDownloadDiaryCount;
                textBackupDetail.setText(text);
            }else{
                //有待下载；没有待上传日志
                String text = unDownloadDiaryCount + "篇日记待下载";
                textBackupDetail.setText(text);
            } 
        }else{
            //没有待下载
            if(unUploadDiaryCount > 0){
                //有待上传
                String text = unUploadDiaryCount + "篇日记待上传";
                textBackupDetail.setText(text);
            }else{
                //没有待上传
                textBackupDetail.setTextColor(getResources().getColor(R.color.gray_color));
                textBackupDetail.setText("已完成");
            }
        }
        
        // Counts resource rows still to be put to OSS; this number alone decides whether
        // syncResource fetches a token.
        unUploadPhotoCount = dbManager.queryResourceBySyncFlag().size();
        if(unUploadPhotoCount > 0)
        {
            String text = unUploadPhotoCount + "张图片未备份";
            imageBackupDetail.setText(text);
        }else{
            imageBackupDetail.setTextColor(getResources().getColor(R.color.gray_color));
            imageBackupDetail.setText("已完成");
        }
    }
    
    //重置显示上次备份时间
    private void resetLastSyncTime()
    {
        String lastSyncTime = PreferencesUtils.getString(this, "lastSyncTime", "");
        // An empty or missing stored time shows the red warning that unbacked diaries are lost on
        // uninstall.
        if(lastSyncTime == null || lastSyncTime.length() <= 0)
        {
            //显示文字为红色
            lastSyncTimeText.setTextColor(Color.parseColor("#CC3333"));
            lastSyncTimeText.setText("尚未备份，没有备份的日记将在卸载后丢失，且无法找回");
        }else{
            lastSyncTimeText.setText("上次备份时间：" + lastSyncTime);
        }
    }
    
    private void resetSyncBtnText()
    {
        //根据是否有备份需求设置按钮
        if(unDownloadDiaryCount <= 0 && unUploadDiaryCount <= 0 && unUploadPhotoCount <= 0)
        {
            // The button turns gray only when nothing is pending in any of the three counters, but
            // clicks still reach syncDataForVerify.
            syncDiaryButton.setBackgroundResource(R.color.gray_color);
            syncDiaryButton.setText("已完成");
        }
        else
        {
            syncDiaryButton.setBackgroundResource(R.color.orange_theme_color);
            syncDiaryButton.setText("立即备份");
        }
    }
    
    //同步前数据校验
    private void syncDataForVerify()
    {
        // With an active service, a sync starts only when something is pending in any of the three
        // counters.
        if(remainDays > 0){
            if(unDownloadDiaryCount > 0 || unUploadDiaryCount > 0 || unUploadPhotoCount > 0){
                syncData();
            }else{
                Toast.makeText(SyncDiaryActivity.this, "没有需要备份的数据", 11).show();
            }
        }else if(remainDays == 0){
            Toast.makeText(SyncDiaryActivity.this, "云服务已过期，续期后继续备份", 11).show();
        }else{
            // Without a service, the sync is allowed only within the free limits; for example,
            // maxUpDiaryCount 50 with 60 pending uploads shows the quota toast.
            if(unDownloadDiaryCount > maxDownDiaryCount || unUploadDiaryCount > maxUpDiaryCount){
                Toast.makeText(SyncDiaryActivity.this, "免费备份额度已用尽，开通云服务后继续备份", 11).show();
            }else{
                syncData();
            }
        }
    }
    
    //同步数据
    public void syncData() {
        //显示上传下载同步标识
    	showUpDownImageView();
    	
    	// Replaced later by textBackupComplete, photoBackupComplete or left as is if the chain
    	// stops with a toast.
    	textBackupDetail.setText("数据同步中...");
    	  	
    	// Downloads run before uploads, starting from id "0" as the first page cursor.
    	if(unDownloadDiaryCount > 0)
    	{
    		downloadDiaryData("0");
    	}
    	else if(unDownloaddPhotoCount > 0)
    	{
    		// Reached only when no diaries are pending download, so photo paging starts at once.
    		downloadPhotoData("0");
		}
        else
    	{       	
            //保存version
    		SystemHelper.setSyncVersion(version, SyncDiaryActivity.this);	
            // With nothing to download, the version is saved at once; when no rows are pending
            // upload, the chain jumps to resource upload without the photo record step.
            if(unUploadDiaryCount > 0){
                uploadDiaryData();
            }else{
                syncResource();
            }   
        }
    }
    
    //获取服务端日记数据
    private void downloadDiaryData(final String diary_id)
    {
        // Each page request carries the last seen diary id as its cursor, plus the page size from
        // getSyncInfo.
        Map<String,String> map = SystemHelper.getCommonParam(this);
        String clientVersion = SystemHelper.getSyncVersion(this);
        
        map.put("clientVersion", clientVersion);
        map.put("downloadStep", "" + onePageMaxDiary);
        map.put("diaryId", diary_id);
        
        String url = ConstentServerInfo.SERVER_URL + "u/datasyn/downloadDiaryData";
        PostFormBuilder postBuilder = OkHttpUtils.post().url(url);
        
        postBuilder.params(map).addHeader("contentType", "utf-8").build()
                .execute(new StringCallback()
        {
            @Override
            public void onResponse(String response, int id)
            {        
                DownloadDataEntity result = JsonUtil.json2Object(response, DownloadDataEntity.class);
                
                if("0".equals(result.getResult()))
                {
                    // The merge runs before paging, so each page is stored before the next request
                    // uses its last id.
                    String diary_id = addDownloadedDiary(result.getDiaryList());
                    // The page length includes skipped entries, so paging compares the full server
                    // page with onePageMaxDiary.
                    long pageSize = result.getDiaryList().size();
                    dealDownloadDiary(diary_id,pageSize);
                }
                else
                {
                    //隐藏上传下载同步标识
                    hiddenUpDownImageView();
                    syncError(result.getMessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                //隐藏上传下载同步标识
                hiddenUpDownImageView();
                syncError(e.getMessage());
            }
        });
    }
    
    /**
     * Requests another page only when the cursor moved from "0" and the page was full; with a step
     * of 20, a full page ending at id 57 requests the next page from 57, while a page of 13 ends
     * diary paging.
     */
    private void dealDownloadDiary(String diary_id, long pageSize)
    {
        //有剩余
    	if(!"0".equals(diary_id) && pageSize == onePageMaxDiary)
    	{
    		downloadDiaryData(diary_id);
    	}
        else
        {
            //还有下一类型
            if(unDownloaddPhotoCount > 0)
            {
                // Diary paging is done, so photo paging starts from cursor "0" if the server
                // reported pending photos.
                downloadPhotoData("0");
            }
            else
            {
                //保存version
                SystemHelper.setSyncVersion(version, SyncDiaryActivity.this);
                //已经完成下载，上传数据
                if(unUploadDiaryCount > 0){
                    uploadDiaryData();
                }else{
                    uploadPhotoData();
                }
            }
        }
    }
    
    /**
     * Merges one page of server diaries into the local database and returns the id of the last
     * diary that was not skipped, or "0" for a null list or a page where every entry was skipped.
     */
    private String addDownloadedDiary(List<RemoteDiaryEntity> diaries)
    {        
        if(diaries != null)
        {
            String diary_id = "0";
            for(RemoteDiaryEntity diary : diaries)
            {
            	 // Server diaries with category id "12" are skipped: they are not stored and do
            	 // not move the paging cursor.
            	 if(diary != null && diary.getCategory_id().equals("12")){
                     continue;
                 }
                 //判断日记是否已经存在
                 Diary localDiary = dbManager.queryDiaryByRemoteId(Integer.parseInt(String.valueOf(diary.getDiary_id())), Integer.parseInt(userId));
                 // A match on remote id and user id with a nonzero local _id counts as an existing
                 // local diary.
                 if(localDiary != null && localDiary._id != 0)
                 {
                     //已同步的日记直接用远程数据更新
                     if(localDiary.synStatus.equals("1")){
                         dbManager.updateDiaryByRemoteId(diary);
                     }
                     else
                     {
                         //本地日记另存为无远程id的日记，再用远程数据更新
                         localDiary.remoteId = "0";
                         dbManager.addDiary(localDiary);
                         dbManager.updateDiaryByRemoteId(diary);
                     }
                 }
                 else
                 {
                     // A new local diary is built from the server record and marked synced, with
                     // the server's version and remote id.
                     Diary newDiary = new Diary();
                     
                     newDiary.userId = userId;
                     newDiary.synStatus = "1";
                     newDiary.version = diary.getVersion();
                     newDiary.remoteId = String.valueOf(diary.getDiary_id());
                     newDiary.addressName = diary.getAddress_name();
                     
                     newDiary.tagName = diary.getTag_name();
                     newDiary.diaryFace = diary.getDiary_face();
                     newDiary.sceneName = diary.getScene_name();
                     newDiary.sceneImg = diary.getScene_img();
                     newDiary.categoryId = diary.getCategory_id();
                     newDiary.city = diary.getCity();
                     newDiary.context = diary.getContext();
                     newDiary.createYmd = diary.getClient_create_ymd();
                     newDiary.createYm = diary.getClient_create_ym();
                     // createMd keeps everything after the first four characters of the creation
                     // date string; an eight-character value keeps its last four.
                     newDiary.createMd = diary.getClient_create_ymd().substring(4);
                     newDiary.fontStyle = diary.getFont_style();
                     newDiary.fontColor = diary.getFont_color();
                     newDiary.fontSize = diary.getFont_size();
                     newDiary.friend = diary.getFriend();
                     newDiary.imagePath = diary.getImage_path();
                     newDiary.lat = String.valueOf(diary.getLat());
                     newDiary.lon = String.valueOf(diary.getLon());
                     newDiary.letterPaper = diary.getLatter_paper();
                     newDiary.sortTime =diary.getClient_sort_time();
                     newDiary.soundPath = diary.getSound_path();
                     newDiary.soundCount =diary.getSound_count();
                     newDiary.sticker = diary.getSticker();
                     newDiary.weather = diary.getWeather();
                     newDiary.byteLength = String.valueOf(diary.getByte_length());
                     newDiary.deleteFlag =diary.getClient_delete_flag();
                     // beikao2 is set to "1" for every downloaded diary; the same value is set on
                     // downloaded photos.
                     newDiary.beikao2 = "1";
                     newDiary.createTime = diary.getClient_create_time();
                     newDiary.updateTime = diary.getClient_update_time();
                     
                     dbManager.addDiary(newDiary);                 
                 }
                 // Updated after each stored or updated diary, so the returned cursor is the id of
                 // the last processed entry.
                 diary_id = diary.getDiary_id() + "";
            }
            return diary_id;
        }
        // A null list returns "0", and dealDownloadDiary treats that as no further pages.
        return "0";
    }
    
    //获取服务端图片信息
    private void downloadPhotoData(final String photo_id)
    {
        // Mirrors downloadDiaryData, using photoId as the cursor and the same page step.
        Map<String,String> map = SystemHelper.getCommonParam(this);
        String clientVersion = SystemHelper.getSyncVersion(this);
        
        map.put("clientVersion",clientVersion);
        map.put("downloadStep", "" + onePageMaxDiary);
        map.put("photoId", photo_id);
        
        String url = ConstentServerInfo.SERVER_URL + "u/datasyn/downloadPhotoData";
        PostFormBuilder postBuilder = OkHttpUtils.post().url(url);
           
        postBuilder.params(map).addHeader("contentType", "utf-8").build()
                .execute(new StringCallback()
        {
            @Override
            public void onResponse(String response, int id)
            {
                DownloadPhotoEntity result = JsonUtil.json2Object(response, DownloadPhotoEntity.class);
                if("0".equals(result.getResult()))
                {
                    // The page is merged before dealDownloadPhoto decides on another request,
                    // matching the diary flow.
                    String photo_id = addDownloaddPhoto(result.getPhotoList());
                    long pageSize = result.getPhotoList().size();
                    dealDownloadPhoto(photo_id,pageSize);
                }
                else
                {
                    //隐藏上传下载同步标识
                    hiddenUpDownImageView();
                    syncError(result.getMessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                //隐藏上传下载同步标识
                hiddenUpDownImageView();
                syncError(e.getMessage());
            }
        });
    }
    
    /**
     * Same page rule as diaries; once photo paging ends, the server version is saved and the
     * upload phase starts.
     */
    private void dealDownloadPhoto(String photo_id, long pageSize)
    {
        //有剩余
    	if(!photo_id.equals("0") && pageSize == onePageMaxDiary)
    	{
    		downloadPhotoData(photo_id);
    	}
    	else
    	{
            //保存version
            SystemHelper.setSyncVersion(version, SyncDiaryActivity.this);
            //已经完成下载，上传数据
            if(unUploadDiaryCount > 0){
                uploadDiaryData();
            }else{
                // With no local rows pending, photo record upload runs next and passes on to
                // resource upload if it too finds nothing.
                uploadPhotoData();
            }
                
    	}
    }
    
    //添加下载的图片信息到数据库
    private String addDownloaddPhoto(List<RemotePhotoEntity> photos)
    {        
        // An empty or null list returns "0", which stops photo paging.
        if(photos != null && photos.size() > 0)
        {
            String photo_id = "0";
            for(RemotePhotoEntity photo : photos)
            {
                //判断是否已经存在
                Photo localPhoto = dbManager.queryPhotoByRemoteId(Integer.parseInt(String.valueOf(photo.getPhoto_id())), Integer.parseInt(userId));
                // Existing photos are matched by remote id and user id; syncFlag "1" takes the
                // remote data directly.
                if(localPhoto != null && localPhoto._id != 0)
                {
                    //已同步的图片直接用远程数据更新
                    if(localPhoto.syncFlag.equals("1")){
                        dbManager.updatePhotoByRemoteId(photo);
                    }
                    else
                    {                      
                        //本地图片另存为无远程id的图片，再用远程数据更新
                        localPhoto.remoteId = "0";
                        dbManager.addPhoto(localPhoto);
                        dbManager.updatePhotoByRemoteId(photo);
                    }
                }
                else
                {
                    // New photos get empty address and creation date, since the server record does
                    // not fill them here.
                    Photo newPhoto = new Photo();
                    newPhoto.serId = photo.getSeq_id();
                    newPhoto.remoteId = String.valueOf(photo.getPhoto_id());
                    newPhoto.userId = userId;
                    newPhoto.syncFlag = "1";
                    newPhoto.version = photo.getVersion();

                    newPhoto.photoName = photo.getPhoto_name();
                    newPhoto.photoDetail = photo.getPhoto_context();
                    newPhoto.photoAddress = "";
                    newPhoto.createYmd = "";
                    newPhoto.beikao2 = "1";

                    newPhoto.deleteFlag = photo.getClient_delete_flag();
                    newPhoto.createTime = photo.getClient_create_time();
                    newPhoto.updateTime = photo.getClient_update_time();
                    
                    dbManager.addPhoto(newPhoto);
                }
                // The cursor ends on the last photo in the page, because no entry is skipped here.
                photo_id = photo.getPhoto_id() + ""; 
            }
            return photo_id;
        }
        return "0";
    }
    
    //上传同步日记数据到服务端
    private void uploadDiaryData()
    {
        // The query is called with "300"; after each successful upload round the pending count
        // drops by the same amount.
        List<Diary> uploadDiaries = dbManager.queryDiaryBySynStatus(userId,"300");
        // When no diary rows come back, the chain moves on to photo records, so an empty result
        // never stops the sync.
        if(uploadDiaries != null && uploadDiaries.size() > 0)
        {
            List<UploadDiary> diaryList = convertDiaryForServer(uploadDiaries);
            String diaryJson = JsonUtil.Object2Json(diaryList);
            
            uploadDiaryToServer(diaryJson);
        }
        else
        {
            //上传图片
            uploadPhotoData();
        }
    }
    
    /**
     * Maps local diaries to the upload model; clientId carries the local _id so the server
     * response can pair it with the new remote id.
     */
    private List<UploadDiary> convertDiaryForServer(List<Diary> uploadDiaries)
    {
        List<UploadDiary> uploadDiaryList = new ArrayList<UploadDiary>();
        for(int i = 0; i < uploadDiaries.size(); i++)
        {
            Diary d = uploadDiaries.get(i);
            UploadDiary ud = new UploadDiary();
            
            ud.setClientId("" + d._id);            
            // An empty or null remoteId marks a diary the server has not seen yet.
            ud.setDiaryId(d.remoteId);
            ud.setMomentCount("");
            ud.setClientDeleteFlag(d.deleteFlag);
            ud.setClientCreateTime(d.createTime);
            ud.setClientUpdateTime(d.updateTime);
            ud.setAddressName(d.addressName);
            ud.setTagId("");
            ud.setTagName(d.tagName);
            ud.setDiaryFace(d.diaryFace);
            ud.setDiaryCount("");
            ud.setSceneName(d.sceneName);
            ud.setSceneImg(d.sceneImg);
            ud.setCategoryId(d.categoryId);
            ud.setCity(d.city);
            ud.setContext(d.context);
            ud.setClientCreateYm(d.createYm);
            ud.setClientCreateYmd(d.createYmd);
            ud.setClientDiaryAutoFlag("");
            ud.setFontColor(d.fontColor);
            ud.setFontStyle(d.fontStyle);
            ud.setFontSize(d.fontSize);
            ud.setFriend(d.friend);
            ud.setRetryFlag(d.beikao3);
            ud.setImagePath(d.imagePath);
            ud.setLat(d.lat);
            ud.setLon(d.lon);
            ud.setLatterPaper(d.letterPaper);
            ud.setClientSortTime(d.sortTime);
            ud.setSoundCount(d.soundCount);
            ud.setSoundPath(d.soundPath);
            ud.setSticker(d.sticker);
            ud.setWeather(d.weather);
            ud.setBeikao01("2");
            ud.setBeikao02(d.beikao1);
            // Every uploaded diary carries the version saved from getSyncInfo, not the diary's own
            // version field.
            ud.setVersion(version);
            ud.setSynStatus("1");

            uploadDiaryList.add(ud);
            
            // Diaries with no remote id also get beikao1 written through updateDiaryRetryFlag
            // while the upload list is built.
            if(d.remoteId == null || d.remoteId.length() == 0)
            {
                dbManager.updateDiaryRetryFlag("" + d._id, d.beikao1);
            }
        }
        
        return uploadDiaryList;
    }
    
    /**
     * Used for both manual form posts, whose bodies are built by hand rather than through
     * OkHttpUtils.
     */
    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    //上传日记到服务端
    private void uploadDiaryToServer(String diaryJson)
    {
        Map<String, String> map = SystemHelper.getCommonParam(this);
        
        map.put("diaryInfo", diaryJson);

        // Every key and value is joined with a trailing ampersand and values are URI-encoded; the
        // map {a:"1", b:"x y"} becomes "a=1&b=x%20y&".
        StringBuilder urlParams = new StringBuilder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            urlParams.append(key).append("=").append(Uri.encode(value))
                    .append("&");
        }
        
        // Posting the encoded string keeps the large diaryInfo JSON as one form field.
        RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, urlParams.toString());

        Request request = new Request.Builder()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/uploadDiaryData50")
                .post(body)
                .build();
        
        // Plain OkHttp enqueue calls back on a worker thread, which is why every UI change reached
        // from here goes through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        client.cookieJar();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //隐藏上传下载同步标识
                hiddenUpDownImageView();
                syncError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole response and can be read only once.
                String resultText = response.body().string();
                
                UploadDataResult result = JsonUtil.json2Object(resultText, UploadDataResult.class);
                
                // On "0", each emvList entry pairs a local client id with the server's new id.
                if("0".equals(result.getResult()))
                {
                    ArrayList<UploadDataEmvListEntity> emvList = result.getEmvList();
                    for(int i = 0; i < emvList.size(); i++){
                        UploadDataEmvListEntity emvListEntity = emvList.get(i);
                        String oldId = emvListEntity.getClientId();
                        String newId = emvListEntity.getEventId();
                        
                        // Each pair is passed with the current sync version so the local diary is
                        // tied to its remote id and marked synced.
                        dbManager.updateDiaryBySynStatus(oldId, newId, version);
                    }
                    
                    // Another round starts while the count stays positive; 650 pending gives 350,
                    // then 50, then -250, so three upload rounds run before photos.
                    unUploadDiaryCount = unUploadDiaryCount - 300;
                    if(unUploadDiaryCount > 0)
                    {
                        //上传数据
                        uploadDiaryData();
                    }
                    else
                    {
            			//暂无待上传日记，上传图片
            			uploadPhotoData();
                    }
                }
                else
                {
                    //隐藏上传下载同步标识
                    hiddenUpDownImageView();
                    syncError(result.getMessage());
                }
            }
        });
    }
    
    //上传日记图片信息数据
    private void uploadPhotoData()
    {
        // Photo rows pending upload; an empty result goes straight to resource upload.
        List<Photo> uploadPhotos = dbManager.queryPhotoBySynStatus(userId);
        if(uploadPhotos != null && uploadPhotos.size() > 0)
        {
            List<UploadPhoto> uploadPhotoList = convertPhotoForServer(uploadPhotos);
            String photoJson = JsonUtil.Object2Json(uploadPhotoList);
            
            uploadPhoto(photoJson);
        }
        else
        {
        	//上传资源数据
            syncResource();
        }
    }
    
    /**
     * Builds the photo upload model; clientId again carries the local _id for matching the
     * server's reply.
     */
    private List<UploadPhoto> convertPhotoForServer(List<Photo> uploadPhotos)
    {
        List<UploadPhoto> uploadPhotoList = new ArrayList<UploadPhoto>();
        for(int i = 0; i < uploadPhotos.size(); i++)
        {
            Photo p = uploadPhotos.get(i);
            UploadPhoto up = new UploadPhoto();

            // Address and coordinates are sent as fixed placeholder values, and the diary id is
            // always empty.
            up.setClientId(String.valueOf(p._id));
            up.setPhotoId(p.remoteId);
            up.setDiaryId("");
            up.setSeqId(p.serId);
            up.setPhotoName(p.photoName);
            up.setPhotoContext(p.photoDetail);
            up.setPhotoYmd(p.createYmd);
            up.setAddressName("");
            up.setAddresslat("0");
            up.setAddresslon("0");
            up.setByteLength(p.byteLength);
            up.setBeikao01("2");
            up.setBeikao02(p.beikao1);
            up.setRetryFlag(p.beikao3);
            up.setClientDeleteFlag(p.deleteFlag);
            up.setClientCreateTime(p.createTime);
            up.setClientUpdateTime(p.updateTime);
            up.setSynStatus("1");
            up.setVersion(version);

            uploadPhotoList.add(up);
            
            // Photos without a remote id get beikao1 written through updatePhotoRetryFlag, as done
            // for diaries.
            if(p.remoteId == null || p.remoteId.length() == 0)
            {
                dbManager.updatePhotoRetryFlag("" + p._id, p.beikao1);
            }
        }
        
        return uploadPhotoList;
    }
    
    //上传日记图片到服务端
    private void uploadPhoto(String photoInfo)
    {
        // The request body is built the same way as in uploadDiaryToServer, with photoInfo as the
        // JSON field.
        Map<String, String> map = SystemHelper.getCommonParam(this);
        map.put("photoInfo", photoInfo);
        
        StringBuilder urlParams = new StringBuilder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            urlParams.append(key).append("=").append(Uri.encode(value))
                    .append("&");
        }
        
        RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, urlParams.toString());
        
        Request request = new Request.Builder()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/uploadPhotoData50")
                .post(body)
                .build();
        
        OkHttpClient client = new OkHttpClient();
        // This callback also runs off the main thread, so syncResource and everything after it
        // must touch views through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //隐藏上传下载同步标识
                hiddenUpDownImageView();
                syncError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultText = response.body().string();
                
                UploadDataResult result = JsonUtil.json2Object(resultText, UploadDataResult.class);
                
                // Unlike diaries, photo records are sent in one request; after the id updates the
                // chain moves straight to resource files.
                if("0".equals(result.getResult()))
                {
                    ArrayList<UploadDataEmvListEntity> emvList = result.getEmvList();
                    for(int i = 0; i < emvList.size(); i++){
                        UploadDataEmvListEntity emvListEntity = emvList.get(i);
                        String oldId = emvListEntity.getClientId();
                        String newId = emvListEntity.getEventId();
                        
                        // Each local photo is linked to its server id and stamped with the current
                        // version.
                        dbManager.updatePhotoBySynStatus(oldId, newId, version);
                    }
                                        
                    //上传图片资源
                    syncResource();
                }
                else
                {
                    //隐藏上传下载同步标识
                    hiddenUpDownImageView();
                    syncError(result.getMessage());
                }
            }
        });
    }
    
    //阿里云
    public OSS mOss;
    // 尚未结束的资源上传数，及其中是否有失败
    private int unFinishedPutCount;
    /**
     * Updated only inside the synchronized putFinished, because several OSS uploads finish on
     * different threads.
     */
    private boolean putFailed;
    
    //上传阿里云资源
    private void syncResource()
    {
        //获取阿里云token
        if(unUploadPhotoCount > 0){
            // A token is fetched only when resource rows were counted as pending when the screen
            // was last refreshed.
            getAliyunToken();
        }else{
            // Can be reached from an OkHttp worker thread, so completion text and indicator
            // changes are posted to the UI thread.
            runOnUiThread(() -> {
                textBackupComplete();
                hiddenUpDownImageView();
            });
        }
    }
    
    /**
     * Fetches temporary OSS credentials from the server, then builds the client and starts the
     * file uploads.
     */
    public void getAliyunToken()
    {
        Map<String,String> map = SystemHelper.getCommonParam(this);

        String url = ConstentServerInfo.SERVER_URL + "u/datasyn/getAliyunToken";
        
        PostFormBuilder postBuilder = OkHttpUtils.post().url(url);
  
        postBuilder.params(map).build()
        .execute(new StringCallback()
        {

            @Override
            public void onResponse(String response, int id)
            {
                AliyunTokenEntity result = JsonUtil.json2Object(response, AliyunTokenEntity.class);
                
                // A non-empty access key id is checked before the result code, so any reply
                // carrying a key starts the upload.
                if(!"".equals(result.getAccessKeyId()))
                {
                    String accessKeyId = result.getAccessKeyId();
                    String accessKeySecret = result.getAccessKeySecret();
                    String securityToken = result.getSecurityToken();
                    
                    // The client must exist before realSyncResource, because asyncPutImage uses
                    // mOss directly.
                    initOSS(accessKeyId, accessKeySecret, securityToken);
                    
                    //上传资源
                    realSyncResource();
                }
                else if("9".equals(result.getResult()))
                {
                    //隐藏上传下载同步标识
                    hiddenUpDownImageView();
                    syncError("登录信息已过期，请重新登录");
                }
                else if("100".equals(result.getResult()))
                {
                    //隐藏上传下载同步标识
                    hiddenUpDownImageView();
                    syncError("登录信息已过期，请重新登录");
                }
                else
                {
                    //隐藏上传下载同步标识
                    hiddenUpDownImageView();
                    syncError(result.getMessage());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                //隐藏上传下载同步标识
                hiddenUpDownImageView();
                // A network failure here ends the chain with its own fixed toast rather than the
                // exception text.
                syncError("网络异常，获取云令牌失败!");
            }
        });
    }
    
    
    /**
     * Builds a new OSS client from the STS credentials; each token fetch replaces the previous
     * mOss.
     */
    public void initOSS(String accessKeyId, String accessKeySecret, String securityToken)
    {
        String endpoint = ConstentCommon.OSS_END_POINT;
        
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次

        // The application context is used so the client does not hold this activity.
        mOss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
    }
    
    private void realSyncResource()
    {
        // Queried again here rather than reusing unUploadPhotoCount, so the put list reflects the
        // database at upload time.
        List<Resource> resources = dbManager.queryResourceBySyncFlag();
        if(resources != null && resources.size() > 0)
        {
            // Object keys sit under a user-scoped prefix; local files are found under external
            // storage plus each resource's root path.
            String rootDir = "melviro/" + userId + "/";
            String rootPath = Environment.getExternalStorageDirectory() + "/maydiary";
            // The counter and failure flag are set before any put starts, so an early callback
            // cannot bring the count to zero too soon.
            unFinishedPutCount = resources.size();
            putFailed = false;
            for(int i = 0; i < resources.size(); i++){
                
                Resource resource = resources.get(i);
                
                // The remote key keeps only resourcePath, while the local file path also includes
                // resourceRootPath.
                String objectKey = rootDir + resource.resourcePath;
                String localPath = rootPath + resource.resourceRootPath + resource.resourcePath;
                
                // resourcePath is passed through so the success callback can clear that row's sync
                // flag.
                asyncPutImage(objectKey, localPath, resource.resourcePath);
            }
        }
        else
        {
            // Nothing to upload counts as a completed image backup.
            runOnUiThread(() -> {
                photoBackupComplete();
                //隐藏上传下载同步标识
                hiddenUpDownImageView();
            });
        }

    }
    
    //最后一个上传结束后，全部成功才显示备份完成
    private synchronized void putFinished(boolean success)
    {
        // Once any put fails, the flag stays true for the rest of the run.
        putFailed = putFailed || !success;
        unFinishedPutCount--;
        // Only the last finishing put reports; with 4 resources where one fails, the fourth
        // callback shows the failure toast instead of completion.
        if(unFinishedPutCount == 0)
        {
            // Posted to the UI thread because OSS completion callbacks can arrive on SDK threads.
            runOnUiThread(() -> {
                if(putFailed)
                {
                    syncError("图片备份失败，请稍后再试");
                }
                else
                {
                    photoBackupComplete();
                }
                //隐藏上传下载同步标识
                hiddenUpDownImageView();
            });
        }
    }
    
    /**
     * Starts one asynchronous put with CRC64 checking; every call reports exactly once to
     * putFinished, whether it succeeds or fails.
     */
    public void asyncPutImage(String objectKey, String localFile, final String resourcePath)
    {
        // 创建上传请求
        PutObjectRequest put = new PutObjectRequest("qingcongoss", objectKey, localFile);
        // 开启CRC64校验，并设置空的进度回调
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // The progress callback is left empty, so no progress reaches the screen.
        put.setProgressCallback((request, currentSize, totalSize) -> {
        });
        
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
        {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result)
            {
                //更改上传标识
                dbManager.updateResourceSyncFlag(resourcePath);
                // The sync flag is updated before counting, so a later run will not upload this
                // file again.
                putFinished(true);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
            {
                // 请求异常
                if (clientExcepion != null)
                {
                    // 本地异常如网络异常等
                    Log.e("OssService========", clientExcepion.toString());
                }
                if (serviceException != null)
                {
                    // 服务异常
                    Log.e("OssService========", serviceException.getErrorCode());
                }
                // Failures are only logged; the resource keeps its sync flag and stays pending for
                // the next run.
                putFinished(false);
            }
        });
    }
    
    //显示上传下载同步标识
    private void showUpDownImageView()
    {
    	upGray.setVisibility(View.VISIBLE);
    	downGray.setVisibility(View.VISIBLE);
    }
    
    //同步提示
    private void syncError(final String message)
    {
        // Safe to call from any callback thread, since the toast is always posted to the UI
        // thread.
        runOnUiThread(() -> Toast.makeText(SyncDiaryActivity.this, message, Toast.LENGTH_SHORT).show());
    }
    
    //隐藏上传下载同步标识
    private void hiddenUpDownImageView()
    {
        // INVISIBLE keeps the indicators' layout space, unlike the GONE used in onCreate.
        runOnUiThread(() -> {
            upGray.setVisibility(View.INVISIBLE);
            downGray.setVisibility(View.INVISIBLE);
        });
    }
    
    //备份完成
    private void textBackupComplete()
    {
        // The completion time is stored and read back by resetLastSyncTime on the next visit.
        String lastSyncTime = DateFormatHelper.getYMDHMS(new Date());
        PreferencesUtils.putString(this, "lastSyncTime", lastSyncTime);
        
        textBackupDetail.setTextColor(getResources().getColor(R.color.gray_color));
        textBackupDetail.setText(R.string.sync_cloud_cmplete);
        lastSyncTimeText.setText("上次备份时间：" + lastSyncTime);
        // RESULT_OK tells the calling screen that at least part of the data was backed up.
        setResult(RESULT_OK);
    }
    
    //备份完成
    private void photoBackupComplete()
    {
        // Marks both text and image backup complete, since this runs only after resource upload
        // ends with no failed put or with nothing to upload.
        String lastSyncTime = DateFormatHelper.getYMDHMS(new Date());
        PreferencesUtils.putString(this, "lastSyncTime", lastSyncTime);
        
        imageBackupDetail.setTextColor(getResources().getColor(R.color.gray_color));
        imageBackupDetail.setText(R.string.sync_cloud_cmplete);
        textBackupDetail.setTextColor(getResources().getColor(R.color.gray_color));
        textBackupDetail.setText(R.string.sync_cloud_cmplete);
        lastSyncTimeText.setText("上次备份时间：" + lastSyncTime);
        setResult(RESULT_OK);
    }

    private void goback()
    {
        this.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 9001 with result code 90010 refreshes the expiry text.
        if(requestCode == 9001 && resultCode == 90010)
        {
            String cloudEndDate = SystemHelper.getCloudEndDate(this);
            // The stored end date is used only when it has exactly eight characters; otherwise the
            // text stays as it was.
            if(cloudEndDate != null && cloudEndDate.length() == 8)
            {
                String cloudEndTime = DateFormatHelper.getYMDByString(cloudEndDate) + "到期";
                leftDaysText.setText("云服务开启成功");
                endTimeText.setText("将于" + cloudEndTime + "到期");
            }
        }
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed only if onCreate got far enough to open it.
        if (dbManager != null) {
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
}
