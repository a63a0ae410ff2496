/*
 * Runs one automatic sync of the user's diaries, photos and resource files with the server, as a
 * chain of steps where each network callback starts the next step. getSyncInfo must be called
 * first: it stores the caller's pending-upload counts, sets up the context, user id and DBManager,
 * and loads the server's version, page size, photo quota and remaining days into fields that every
 * later step reads. The fixed order is diary download pages, photo download pages, saving the
 * server version, diary upload batches, one photo upload, and finally pushing unsynced resource
 * files to OSS with a temporary token. Failures mostly land in errorMessage, which syncResource
 * writes to preferences under "autoSyncErrorMessage".
 */
package com.melviro.orangediary.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melviro.orangediary.AppInit;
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
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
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
 * A plain object, not an Android component. Its fields are shared by every callback in the chain
 * and are overwritten as steps run, so two overlapping runs on one instance would mix their
 * counters and version.
 */
public class SyncDiaryAutoActivity {

    /**
     * Used only by the two hand-built upload requests, whose bodies are assembled as URL-encoded
     * key=value text instead of going through OkHttpUtils.
     */
    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Set only in getSyncInfo from AppInit; every other method reads it, so nothing here works
     * before getSyncInfo has run.
     */
    Context activity;
    /**
     * Assigned by initOSS once a token arrives; asyncPutImage dereferences it, so resource uploads
     * must come after initOSS.
     */
    public OSS mOss;

    /**
     * Server sync version from getSyncInfo. It is saved locally only after both download phases
     * are done, and it is stamped on every uploaded diary and photo and on the rows marked synced
     * afterwards.
     */
    private String version;
    /**
     * Decremented by 200 after each successful diary batch in uploadDiary, the same figure passed
     * to the diary query in uploadDiaryData.
     */
    private int unUploadDiaryCount;
    private int unUploadPhotoCount;
    /**
     * Gate for the OSS step: syncResource asks for a token only when this is positive.
     */
    private int unUploadAliyunPhotoCount;
    private int unDownloadDiaryCount;
    private int unDownloadPhotoCount;
    /**
     * Page size from the server's maxDownEntry, reused for both diary and photo pages; a page that
     * returns fewer entries than this ends the paging.
     */
    private int maxOnePageDiary;
    /**
     * Remaining photo quota; at zero or below, syncResource records a quota message instead of
     * uploading files.
     */
    private int remainPhotoNum;
    /**
     * First number of leftDays, or -1 when leftDays has no comma; only a positive value lets
     * syncDataForVerify start the chain.
     */
    private int remainDays;
    private String cloudEndTime;
    /**
     * Last error seen anywhere in the chain. It is written to preferences only when syncResource
     * runs, so an error that stops the chain before that step stays in memory only.
     */
    private String errorMessage;
    /**
     * Parsed with Integer.parseInt for the remote-id lookups, so it has to hold a numeric id.
     */
    private String userId;
    private DBManager dbManager;


    /**
     * Entry point. The three arguments are local counts supplied by the caller; the download
     * counts, version, page size, quota and days all come from the server response. Example:
     * leftDays "30,X" gives remainDays 30 and cloudEndTime "X", which is also saved through
     * setCloudEndDate; leftDays "30" with no comma gives -1 and the sync is refused.
     */
    public void getSyncInfo(int unUploadDiaryCount, int unUploadPhotoCount, int unUploadAliyunPhotoCount) {
        this.unUploadDiaryCount = unUploadDiaryCount;
        this.unUploadPhotoCount = unUploadPhotoCount;
        this.unUploadAliyunPhotoCount = unUploadAliyunPhotoCount;
        activity = AppInit.getContextObject();
        userId = SystemHelper.getUserId(activity);
        dbManager = new DBManager(activity);
        Map<String, String> paramsMap = SystemHelper.getCommonParam(activity);
        // The locally stored sync version goes out with the common params; it only changes after a
        // run has finished its downloads.
        paramsMap.put("clientVersion",
                SystemHelper.getSyncVersion(activity));
        OkHttpUtils.post()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/synRequestCommon")
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(activity, "网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Result "0" continues the sync; "9" and "100" both show the expired-login
                        // toast; any other code shows the server's message. maxDownEntry and
                        // leftPicNum must be numeric, or parseInt throws inside the callback.
                        QuerySyncInfoEntity querySyncInfoEntity = JsonUtil.json2Object(response, QuerySyncInfoEntity.class);
                        if ("0".equals(querySyncInfoEntity.getResult())) {
                            version = querySyncInfoEntity.getVersion();
                            maxOnePageDiary = Integer.parseInt(querySyncInfoEntity.getMaxDownEntry());
                            unDownloadPhotoCount = querySyncInfoEntity.getUnDownloadPhoto();
                            unDownloadDiaryCount = querySyncInfoEntity.getUnDownloadDiary();
                            remainPhotoNum = Integer.parseInt(querySyncInfoEntity.getLeftPicNum());
                            // leftDays is split on a comma into the day count and the end time;
                            // only the two-part form updates the stored cloud end date.
                            String[] leftDays = querySyncInfoEntity.getLeftDays().split(",");
                            if (leftDays.length > 1) {
                                remainDays = Integer.parseInt(leftDays[0]);
                                cloudEndTime = leftDays[1];
                                SystemHelper.setCloudEndDate(activity, cloudEndTime);
                            } else {
                                remainDays = -1;
                                cloudEndTime = "";
                            }
                            // Only the success branch continues the chain; every other branch ends
                            // the run with a toast and nothing else.
                            syncDataForVerify();
                        } else if ("9".equals(querySyncInfoEntity.getResult())) {
                            Toast.makeText(activity, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                        } else if ("100".equals(querySyncInfoEntity.getResult())) {
                            Toast.makeText(activity, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, querySyncInfoEntity.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * With zero or negative remaining days the run stops here with a toast, and no errorMessage is
     * recorded.
     */
    private void syncDataForVerify() {
        // 判断可备份天数
        if (remainDays > 0) {
            // 可以备份的场合
            syncData();
        } else {
            Toast.makeText(activity, "云服务已过期，续期后继续备份", 11).show();
        }
    }

    /**
     * Starts the first pending phase in fixed order: diary download, photo download, diary upload,
     * photo upload, resources. When there is nothing to download, the server version is saved at
     * once, before any upload starts.
     */
    public void syncData() {
        if (unDownloadDiaryCount > 0) {
            downloadDiaryData("0");
        } else if (unDownloadPhotoCount > 0) {
            downloadPhotoData("0");
        } else {
            SystemHelper.setSyncVersion(version, activity);
            // 上传日记
            if (unUploadDiaryCount > 0) {
                uploadDiaryData();
            } else if (unUploadPhotoCount > 0) {
                uploadPhotoData();
            } else {
                // 同步资源
                syncResource();
            }
        }
    }

    /**
     * diaryId is a paging cursor: "0" for the first page, otherwise the last remote diary id
     * handled on the previous page. downloadStep asks for at most maxOnePageDiary entries.
     */
    private void downloadDiaryData(final String diaryId) {
        Map<String, String> paramsMap = SystemHelper.getCommonParam(activity);
        paramsMap.put("clientVersion",
                SystemHelper.getSyncVersion(activity));
        paramsMap.put("downloadStep", String.valueOf(maxOnePageDiary));
        paramsMap.put("diaryId", diaryId);
        OkHttpUtils.post()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/downloadDiaryData")
                .params(paramsMap)
                .addHeader("contentType", "utf-8")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        DownloadDataEntity downloadDataEntity = JsonUtil.json2Object(response, DownloadDataEntity.class);
                        if ("0".equals(downloadDataEntity.getResult())) {
                            // The page is merged into the database before the paging decision, and
                            // that decision uses the raw page size, which includes skipped
                            // entries.
                            String lastDiaryId = addDownloadedDiary(downloadDataEntity.getDiaryList());
                            long diaryListSize = downloadDataEntity.getDiaryList().size();
                            dealDownloadDiary(lastDiaryId, diaryListSize);
                        } else {
                            // A failed page ends the chain here; errorMessage is set but not
                            // saved, because syncResource is never reached.
                            errorMessage = downloadDataEntity.getMessage();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errorMessage = e.getMessage();
                    }
                });
    }

    /**
     * Paging stops when the cursor came back as "0" (nothing was handled) or the page was short.
     * Example: maxOnePageDiary 50 and a page of 50 ending at remote id 812 requests the next page
     * with diaryId "812"; a page of 37 moves on to photos or uploads. A full page of only skipped
     * entries also leaves the cursor at "0" and ends the paging.
     */
    private void dealDownloadDiary(String lastDiaryId, long diaryListSize) {
        if (lastDiaryId.equals("0") || diaryListSize != maxOnePageDiary) {
            if (unDownloadPhotoCount > 0) {
                downloadPhotoData("0");
            } else {
                SystemHelper.setSyncVersion(version, activity);
                // 上传日记
                if (unUploadDiaryCount > 0) {
                    uploadDiaryData();
                } else if (unUploadPhotoCount > 0) {
                    uploadPhotoData();
                } else {
                    // 同步资源
                    syncResource();
                }
            }
        } else {
            downloadDiaryData(lastDiaryId);
        }
    }

    /**
     * Merges one downloaded page into the local table and returns the last handled remote id as a
     * string, or "0" when no entry was handled. Local rows are matched by remote id and the
     * numeric user id.
     */
    private String addDownloadedDiary(List<RemoteDiaryEntity> diaryList) {
        String lastDiaryId = "0";
        if (diaryList != null) {
            for (RemoteDiaryEntity remoteDiaryEntity : diaryList) {
                // Entries with category "12" are skipped entirely: nothing is stored and the
                // cursor does not move past them.
                if (remoteDiaryEntity != null && remoteDiaryEntity.getCategory_id().equals("12")) {
                    continue;
                }
                Diary diary = dbManager.queryDiaryByRemoteId(Integer.parseInt(String.valueOf(remoteDiaryEntity.getDiary_id())), Integer.parseInt(userId));
                // No local row for this remote id: a new row is inserted already marked synced
                // (synStatus "1"), with the server fields copied over.
                if (diary == null || diary._id == 0) {
                    Diary newDiary = new Diary();
                    newDiary.userId = userId;
                    newDiary.synStatus = "1";
                    newDiary.version = remoteDiaryEntity.getVersion();
                    newDiary.remoteId = String.valueOf(remoteDiaryEntity.getDiary_id());
                    newDiary.addressName = remoteDiaryEntity.getAddress_name();
                    newDiary.tagName = remoteDiaryEntity.getTag_name();
                    newDiary.diaryFace = remoteDiaryEntity.getDiary_face();
                    newDiary.sceneName = remoteDiaryEntity.getScene_name();
                    newDiary.sceneImg = remoteDiaryEntity.getScene_img();
                    newDiary.categoryId = remoteDiaryEntity.getCategory_id();
                    newDiary.city = remoteDiaryEntity.getCity();
                    newDiary.context = remoteDiaryEntity.getContext();
                    newDiary.createYmd = remoteDiaryEntity.getClient_create_ymd();
                    newDiary.createYm = remoteDiaryEntity.getClient_create_ym();
                    // Drops the first four characters of the server's create date; a value shorter
                    // than four characters makes substring throw.
                    newDiary.createMd = remoteDiaryEntity.getClient_create_ymd().substring(4);
                    newDiary.fontStyle = remoteDiaryEntity.getFont_style();
                    newDiary.fontColor = remoteDiaryEntity.getFont_color();
                    newDiary.fontSize = remoteDiaryEntity.getFont_size();
                    newDiary.friend = remoteDiaryEntity.getFriend();
                    newDiary.imagePath = remoteDiaryEntity.getImage_path();
                    newDiary.lat = String.valueOf(remoteDiaryEntity.getLat());
                    newDiary.lon = String.valueOf(remoteDiaryEntity.getLon());
                    newDiary.letterPaper = remoteDiaryEntity.getLatter_paper();
                    newDiary.sortTime = remoteDiaryEntity.getClient_sort_time();
                    newDiary.soundPath = remoteDiaryEntity.getSound_path();
                    newDiary.soundCount = remoteDiaryEntity.getSound_count();
                    newDiary.sticker = remoteDiaryEntity.getSticker();
                    newDiary.weather = remoteDiaryEntity.getWeather();
                    newDiary.byteLength = String.valueOf(remoteDiaryEntity.getByte_length());
                    newDiary.deleteFlag = remoteDiaryEntity.getClient_delete_flag();
                    // Every row created from a download gets beikao2 "1", the same as downloaded
                    // photos.
                    newDiary.beikao2 = "1";
                    newDiary.createTime = remoteDiaryEntity.getClient_create_time();
                    newDiary.updateTime = remoteDiaryEntity.getClient_update_time();
                    dbManager.addDiary(newDiary);
                } else {
                    // A local row already marked synced is simply overwritten with the server data
                    // by remote id.
                    if (diary.synStatus.equals("1")) {
                        dbManager.updateDiaryByRemoteId(remoteDiaryEntity);
                    } else {
                        // The local row has changes not yet synced: its remote id is cleared to
                        // "0" and it goes back through addDiary before the server entry is applied
                        // by remote id.
                        diary.remoteId = "0";
                        dbManager.addDiary(diary);
                        dbManager.updateDiaryByRemoteId(remoteDiaryEntity);
                    }
                }

                // The cursor advances for inserted and updated entries alike.
                lastDiaryId = remoteDiaryEntity.getDiary_id() + "";

            }
        }
        return lastDiaryId;
    }

    /**
     * Same paging scheme as the diary download, with photoId as the cursor; the page size is also
     * maxOnePageDiary.
     */
    private void downloadPhotoData(final String photoId) {
        Map<String, String> paramsMap = SystemHelper.getCommonParam(activity);
        paramsMap.put("clientVersion",
                SystemHelper.getSyncVersion(activity));
        paramsMap.put("downloadStep", String.valueOf(maxOnePageDiary));
        paramsMap.put("photoId", photoId);
        OkHttpUtils.post()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/downloadPhotoData")
                .params(paramsMap)
                .addHeader("contentType", "utf-8")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        DownloadPhotoEntity downloadPhotoEntity = JsonUtil.json2Object(response, DownloadPhotoEntity.class);
                        if ("0".equals(downloadPhotoEntity.getResult())) {
                            String lastPhotoId = addDownloaddPhoto(downloadPhotoEntity.getPhotoList());
                            long photoListSize = downloadPhotoEntity.getPhotoList().size();
                            dealDownloadPhoto(lastPhotoId, photoListSize);
                        } else {
                            // As with diaries, a failed page ends the chain without saving
                            // errorMessage.
                            errorMessage = downloadPhotoEntity.getMessage();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errorMessage = e.getMessage();
                    }
                });

    }

    /**
     * Same stop rule as dealDownloadDiary; once photos are done, the server version is saved and
     * the upload phases start.
     */
    private void dealDownloadPhoto(String lastPhotoId, long photoListSize) {
        if (lastPhotoId.equals("0") || photoListSize != maxOnePageDiary) {
            SystemHelper.setSyncVersion(version, activity);
            // 上传日记
            if (unUploadDiaryCount > 0) {
                uploadDiaryData();
            } else if (unUploadPhotoCount > 0) {
                uploadPhotoData();
            } else {
                // 同步资源
                syncResource();
            }
        } else {
            downloadPhotoData(lastPhotoId);
        }
    }

    /**
     * Merges one photo page and returns the last remote photo id handled, or "0" for a null or
     * empty list. Unlike diaries, no entries are skipped.
     */
    private String addDownloaddPhoto(List<RemotePhotoEntity> photoList) {
        String lastPhotoId = "0";
        Photo photo;
        if (photoList != null && photoList.size() > 0) {
            for (RemotePhotoEntity remotePhotoEntity : photoList) {
                photo = dbManager.queryPhotoByRemoteId(Integer.parseInt(String.valueOf(remotePhotoEntity.getPhoto_id())), Integer.parseInt(userId));
                // New photos are inserted as synced (syncFlag "1"); photoAddress and createYmd are
                // stored empty because the page does not supply them here.
                if (photo == null || photo._id == 0) {
                    Photo newPhoto = new Photo();
                    newPhoto.serId = remotePhotoEntity.getSeq_id();
                    newPhoto.remoteId = String.valueOf(remotePhotoEntity.getPhoto_id());
                    newPhoto.userId = userId;
                    newPhoto.syncFlag = "1";
                    newPhoto.version = remotePhotoEntity.getVersion();
                    newPhoto.photoName = remotePhotoEntity.getPhoto_name();
                    newPhoto.photoDetail = remotePhotoEntity.getPhoto_context();
                    newPhoto.photoAddress = "";
                    newPhoto.createYmd = "";
                    newPhoto.beikao2 = "1";
                    newPhoto.deleteFlag = remotePhotoEntity.getClient_delete_flag();
                    newPhoto.createTime = remotePhotoEntity.getClient_create_time();
                    newPhoto.updateTime = remotePhotoEntity.getClient_update_time();
                    dbManager.addPhoto(newPhoto);
                } else {
                    // Same conflict rule as diaries: a synced row is overwritten; a row with local
                    // changes has its remote id cleared to "0" and is re-added before the server
                    // data is applied.
                    if (photo.syncFlag.equals("1")) {
                        dbManager.updatePhotoByRemoteId(remotePhotoEntity);
                    } else {
                        photo.remoteId = "0";
                        dbManager.addPhoto(photo);
                        dbManager.updatePhotoByRemoteId(remotePhotoEntity);
                    }
                }
                lastPhotoId = remotePhotoEntity.getPhoto_id() + "";
            }
        }
        return lastPhotoId;
    }

    /**
     * Reads the user's pending diaries with the argument "200", the same figure subtracted per
     * batch in uploadDiary. If the query returns nothing, the run moves on even when
     * unUploadDiaryCount is still positive.
     */
    private void uploadDiaryData() {
        List<Diary> diaryList = dbManager.queryDiaryBySynStatus(userId, "200");
        if (diaryList != null && diaryList.size() > 0) {
            List<UploadDiary> uploadDiary = convertDiaryForServer(diaryList);
            String diaryJson = JsonUtil.Object2Json(uploadDiary);
            uploadDiary(diaryJson);
        } else {
            if (unUploadPhotoCount <= 0) {
                // 同步资源
                syncResource();
            } else {
                uploadPhotoData();
            }
        }
    }

    /**
     * Builds the server upload form of each diary. clientId carries the local _id so the server's
     * reply can be matched back to rows in uploadDiary; fields with no local value are sent as
     * empty strings, and every entry carries the current server version and synStatus "1".
     */
    private List<UploadDiary> convertDiaryForServer(List<Diary> diaryList) {
        List<UploadDiary> uploadDiary = new ArrayList<>();

        for (int i = 0; i < diaryList.size(); i++) {
            Diary diary = diaryList.get(i);
            UploadDiary newUploadDiary = new UploadDiary();
            newUploadDiary.setClientId(String.valueOf(diary._id));
            newUploadDiary.setDiaryId(diary.remoteId);
            newUploadDiary.setMomentCount("");
            newUploadDiary.setClientDeleteFlag(diary.deleteFlag);
            newUploadDiary.setClientCreateTime(diary.createTime);
            newUploadDiary.setClientUpdateTime(diary.updateTime);
            newUploadDiary.setAddressName(diary.addressName);
            newUploadDiary.setTagId("");
            newUploadDiary.setTagName(diary.tagName);
            newUploadDiary.setDiaryFace(diary.diaryFace);
            newUploadDiary.setDiaryCount("");
            newUploadDiary.setSceneName(diary.sceneName);
            newUploadDiary.setSceneImg(diary.sceneImg);
            newUploadDiary.setCategoryId(diary.categoryId);
            newUploadDiary.setCity(diary.city);
            newUploadDiary.setContext(diary.context);
            newUploadDiary.setClientCreateYm(diary.createYm);
            newUploadDiary.setClientCreateYmd(diary.createYmd);
            newUploadDiary.setClientDiaryAutoFlag("");
            newUploadDiary.setFontColor(diary.fontColor);
            newUploadDiary.setFontStyle(diary.fontStyle);
            newUploadDiary.setFontSize(diary.fontSize);
            newUploadDiary.setFriend(diary.friend);
            newUploadDiary.setRetryFlag(diary.beikao3);
            newUploadDiary.setImagePath(diary.imagePath);
            newUploadDiary.setLat(diary.lat);
            newUploadDiary.setLon(diary.lon);
            newUploadDiary.setLatterPaper(diary.letterPaper);
            newUploadDiary.setClientSortTime(diary.sortTime);
            newUploadDiary.setSoundCount(diary.soundCount);
            newUploadDiary.setSoundPath(diary.soundPath);
            newUploadDiary.setSticker(diary.sticker);
            newUploadDiary.setWeather(diary.weather);
            newUploadDiary.setBeikao01("2");
            newUploadDiary.setBeikao02(diary.beikao1);
            newUploadDiary.setVersion(version);
            newUploadDiary.setSynStatus("1");
            uploadDiary.add(newUploadDiary);

            // For diaries with no remote id yet, the retry flag is written from beikao1 during
            // conversion, before the upload is known to succeed.
            if (diary.remoteId == null || diary.remoteId.length() == 0) {
                dbManager.updateDiaryRetryFlag(String.valueOf(diary._id), diary.beikao1);
            }
        }

        return uploadDiary;
    }

    /**
     * Sends one diary batch. The body is each param as key=value with only the value passed
     * through Uri.encode, joined by "&" with a trailing "&"; for example {diaryInfo: "a b"}
     * becomes "diaryInfo=a%20b&".
     */
    private void uploadDiary(String diaryInfo) {
        Map<String, String> paramsMap = SystemHelper.getCommonParam(activity);
        paramsMap.put("diaryInfo", diaryInfo);

        StringBuilder builder = new StringBuilder();
        for (String key : paramsMap.keySet()) {
            builder.append(key).append("=").append(Uri.encode(paramsMap.get(key))).append("&");
        }

        RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, builder.toString());

        Request request = new Request.Builder()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/uploadDiaryData50")
                .post(body)
                .build();

        // A new client is built for each call; enqueue runs the callback on an OkHttp worker
        // thread, so the database writes and the next chain steps below run off the main thread.
        OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMessage = e.getMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is turned straight into
                // UploadDataResult.
                UploadDataResult uploadDataResult = JsonUtil.json2Object(response.body().string(), UploadDataResult.class);
                if ("0".equals(uploadDataResult.getResult())) {
                    ArrayList<UploadDataEmvListEntity> emvList = uploadDataResult.getEmvList();
                    for (int i = 0; i < emvList.size(); i++) {
                        UploadDataEmvListEntity uploadDataEmvListEntity = emvList.get(i);
                        String clientId = uploadDataEmvListEntity.getClientId();
                        String eventId = uploadDataEmvListEntity.getEventId();
                        // Each returned pair links a local clientId to a server eventId;
                        // updateDiaryBySynStatus records it together with the current version.
                        dbManager.updateDiaryBySynStatus(clientId, eventId, version);
                    }
                    // Example: 450 pending diaries give 250, then 50, then -150, so three batches
                    // are sent before moving on to photos or resources.
                    unUploadDiaryCount = unUploadDiaryCount - 200;
                    if (unUploadDiaryCount > 0) {
                        uploadDiaryData();
                    } else {
                        if (unUploadPhotoCount > 0) {
                            uploadPhotoData();
                        } else {
                            // 同步资源
                            syncResource();
                        }
                    }
                } else {
                    // A rejected batch ends the chain with the server's message held in
                    // errorMessage.
                    errorMessage = uploadDataResult.getMessage();
                }
            }
        });
    }

    /**
     * Sends all pending photos the query returns as one batch; with none found it goes straight to
     * resources.
     */
    private void uploadPhotoData() {
        List<Photo> photoList = dbManager.queryPhotoBySynStatus(userId);
        if (photoList != null && photoList.size() > 0) {
            List<UploadPhoto> uploadPhoto = convertPhotoForServer(photoList);
            String photoJson = JsonUtil.Object2Json(uploadPhoto);
            uploadPhoto(photoJson);
        } else {
            // 同步资源
            syncResource();
        }
    }

    /**
     * Builds the server upload form of each photo; diaryId and address are sent empty and the
     * coordinates as "0", while clientId carries the local _id for matching the reply.
     */
    private List<UploadPhoto> convertPhotoForServer(List<Photo> photoList) {
        List<UploadPhoto> uploadPhoto = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            Photo photo = photoList.get(i);
            UploadPhoto newUploadPhoto = new UploadPhoto();
            newUploadPhoto.setClientId(String.valueOf(photo._id));
            newUploadPhoto.setPhotoId(photo.remoteId);
            newUploadPhoto.setDiaryId("");
            newUploadPhoto.setSeqId(photo.serId);
            newUploadPhoto.setPhotoName(photo.photoName);
            newUploadPhoto.setPhotoContext(photo.photoDetail);
            newUploadPhoto.setPhotoYmd(photo.createYmd);
            newUploadPhoto.setAddressName("");
            newUploadPhoto.setAddresslat("0");
            newUploadPhoto.setAddresslon("0");
            newUploadPhoto.setByteLength(photo.byteLength);
            newUploadPhoto.setBeikao01("2");
            newUploadPhoto.setBeikao02(photo.beikao1);
            newUploadPhoto.setRetryFlag(photo.beikao3);
            newUploadPhoto.setClientDeleteFlag(photo.deleteFlag);
            newUploadPhoto.setClientCreateTime(photo.createTime);
            newUploadPhoto.setClientUpdateTime(photo.updateTime);
            newUploadPhoto.setSynStatus("1");
            newUploadPhoto.setVersion(version);
            uploadPhoto.add(newUploadPhoto);

            // Photos with no remote id get their retry flag written from beikao1 during
            // conversion, before the upload result is known.
            if (photo.remoteId == null || photo.remoteId.length() == 0) {
                dbManager.updatePhotoRetryFlag(String.valueOf(photo._id), photo.beikao1);
            }
        }

        return uploadPhoto;
    }

    /**
     * Same hand-built form body as uploadDiary. On success it goes straight to syncResource
     * without touching unUploadPhotoCount, so only one photo batch is sent per run.
     */
    private void uploadPhoto(String photoInfo) {
        Map<String, String> paramsMap = SystemHelper.getCommonParam(activity);
        paramsMap.put("photoInfo", photoInfo);

        StringBuilder builder = new StringBuilder();
        for (String key : paramsMap.keySet()) {
            builder.append(key).append("=").append(Uri.encode(paramsMap.get(key))).append("&");
        }

        RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, builder.toString());

        Request request = new Request.Builder()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/uploadPhotoData50")
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorMessage = e.getMessage();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UploadDataResult uploadDataResult = JsonUtil.json2Object(response.body().string(), UploadDataResult.class);
                if ("0".equals(uploadDataResult.getResult())) {
                    ArrayList<UploadDataEmvListEntity> emvList = uploadDataResult.getEmvList();
                    for (int i = 0; i < emvList.size(); i++) {
                        UploadDataEmvListEntity uploadDataEmvListEntity = emvList.get(i);
                        String clientId = uploadDataEmvListEntity.getClientId();
                        String eventId = uploadDataEmvListEntity.getEventId();
                        // Marks each returned local photo as synced with the server's eventId and
                        // the current version.
                        dbManager.updatePhotoBySynStatus(clientId, eventId, version);
                    }
                    // 同步资源
                    syncResource();
                } else {
                    errorMessage = uploadDataResult.getMessage();
                }
            }
        });
    }

    /**
     * Last step of the chain. The preference write runs right after getAliyunToken is started, so
     * errors set later by the token or file-upload callbacks are not part of the message written
     * in this run.
     */
    private void syncResource() {
        if (remainPhotoNum > 0) {
            if (unUploadAliyunPhotoCount > 0) {
                getAliyunToken();
            }
        } else {
            errorMessage = "云服务备份照片数量已达上限";
        }
        PreferencesUtils.putString(activity, "autoSyncErrorMessage", errorMessage);
    }

    /**
     * Fetches temporary OSS credentials. Success is judged by a non-empty access key id rather
     * than by the result code; only when it is empty are the expired-login codes "9" and "100"
     * checked.
     */
    public void getAliyunToken() {
        Map<String, String> paramsMap = SystemHelper.getCommonParam(activity);
        OkHttpUtils.post()
                .url(ConstentServerInfo.SERVER_URL + "u/datasyn/getAliyunToken")
                .params(paramsMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        errorMessage = "网络异常，获取云令牌失败!";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        AliyunTokenEntity aliyunTokenEntity = JsonUtil.json2Object(response, AliyunTokenEntity.class);
                        if (!"".equals(aliyunTokenEntity.getAccessKeyId())) {
                            String accessKeyId = aliyunTokenEntity.getAccessKeyId();
                            String accessKeySecret = aliyunTokenEntity.getAccessKeySecret();
                            String securityToken = aliyunTokenEntity.getSecurityToken();
                            initOSS(accessKeyId, accessKeySecret, securityToken);
                            // initOSS must come first because realSyncResource's uploads use mOss.
                            realSyncResource();
                        } else if ("9".equals(aliyunTokenEntity.getResult())) {
                            errorMessage = "登录信息已过期，请重新登录";
                        } else if ("100".equals(aliyunTokenEntity.getResult())) {
                            errorMessage = "登录信息已过期，请重新登录";
                        } else {
                            errorMessage = aliyunTokenEntity.getMessage();
                        }
                    }

                });
    }

    /**
     * Replaces mOss with a client built from the temporary token credentials; the timeouts, the
     * limit of 5 concurrent requests and the 2 retries apply to every resource upload started by
     * realSyncResource.
     */
    public void initOSS(String accessKeyId, String accessKeySecret,
                        String securityToken) {
        OSSStsTokenCredentialProvider mTokenProvider = new OSSStsTokenCredentialProvider(
                accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        mOss = new OSSClient(AppInit.getContextObject(), ConstentCommon.OSS_END_POINT,
                mTokenProvider, conf);
    }

    /**
     * Starts an upload for every resource whose sync flag is unset, all at once without waiting
     * for each other. The object key is "exampleapp/" + userId + "/" + resourcePath, and the local
     * file is external storage + "/maydiary" + resourceRootPath + resourcePath. Example: userId
     * 42, root "/photo/", path "a.jpg" reads ".../maydiary/photo/a.jpg" and uploads it as
     * "exampleapp/42/a.jpg".
     */
    private void realSyncResource() {
        List<Resource> resourceList = dbManager.queryResourceBySyncFlag();
        if (resourceList != null && resourceList.size() > 0) {
            Resource resourceTemp;
            String rootPath = "exampleapp/" + userId + "/";
            String imgRootPath = Environment.getExternalStorageDirectory() + "/maydiary";
            for (int i = 0; i < resourceList.size(); i++) {
                resourceTemp = resourceList.get(i);
                String photoFilePath = imgRootPath + resourceTemp.resourceRootPath + resourceTemp.resourcePath;
                asyncPutImage(rootPath + resourceTemp.resourcePath,
                        photoFilePath,
                        resourceTemp.resourcePath);
            }
        }
    }

    /**
     * Uploads one file. Success marks the resource synced by its path; failure only logs, so the
     * resource stays unsynced and is picked up again by the next run's query.
     */
    public void asyncPutImage(String objectKey, String uploadFilePath, String resourcePath) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("your-bucket-name",
                objectKey, uploadFilePath);
        // Asks the SDK to check the upload with a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // The progress callback is left empty, so no progress is reported.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {
            }
        });

        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                dbManager.updateResourceSyncFlag(resourcePath);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    Log.e("OssService========", clientExcepion.toString());
                }
                // Client and service failures are logged separately; either one, or both, can be
                // non-null.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("OssService========", serviceException.getErrorCode());
                }
            }
        });
    }

}
