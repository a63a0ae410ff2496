/*
 * Runs one background round of syncing a user's diaries, photos and scenes with a server, using
 * xUtils HTTP POST calls. startAutoSync stores the context, user id and database manager, then
 * getSyncInfo asks the server for the pending download count and the new version. On success,
 * syncData runs on a worker thread and chains the stages in order: download, diary upload, photo
 * upload, then a resource check. Uploads send one request per record, and each reply posts code 1,
 * 2 or 4 to mhandler, which counts down the matching field and starts the next stage at zero.
 * Server error messages pile up in errorCodeStr, which closeDB reports before closing the database
 * once every counter is at or below zero.
 */
package com.melviro.orangediary.ui.activity;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentServerInfo;
import com.melviro.orangediary.db.DBManager;
import com.melviro.orangediary.db.entity.CustomMenu;
import com.melviro.orangediary.db.entity.Diary;
import com.melviro.orangediary.db.entity.Photo;
import com.melviro.orangediary.db.entity.Resource;
import com.melviro.orangediary.utils.JsonUtil;
import com.melviro.orangediary.view.entity.DownloadDataEntity;
import com.melviro.orangediary.view.entity.QueryCommonResultEntity;
import com.melviro.orangediary.view.entity.QuerySyncInfoEntity;
import com.melviro.orangediary.view.entity.RemoteDiaryEntity;
import com.melviro.orangediary.view.entity.RemotePhotoEntity;
import com.melviro.orangediary.view.entity.RemoteSceneEntity;

import java.util.ArrayList;
import java.util.List;

public class AutoSyncDiary {
    /**
     * Checked in getSyncInfo's success callback: a value at or below zero stops the round with a
     * toast instead of syncing.
     */
    private float leftBytes;
    /**
     * Number of local diaries waiting for upload, counted in syncData; above zero it sends the
     * chain into uploadDiaryData.
     */
    private int unUpload;
    /**
     * The server's count of diaries not yet downloaded; any value above zero makes syncData
     * download before uploading anything.
     */
    private int unDownload;
    /**
     * Version string returned by synRequest50; it is saved as the local sync version and sent with
     * every upload and with the error report.
     */
    private String version;

    private Activity context;
    private DBManager dbManager;
    private String userId;
    /**
     * Countdown of diary requests still in flight: set to the batch size in uploadDiaryData and
     * lowered once per code 1 message.
     */
    private int uploadDiaryNum;
    /**
     * Holds the pending photo count taken in syncData and then serves as the countdown for photo
     * replies; uploadPhotoData does not reset it, so the countdown starts from that earlier count.
     */
    private int uploadPhotoNum;
    /**
     * Collects server failure messages as "|kind:message" segments; when it is not empty, closeDB
     * sends it through uploadSynerror.
     */
    private String errorCodeStr = "";
    /**
     * Number of resources found by syncResource; closeDB keeps the database open while it is above
     * zero.
     */
    private int syncResourceNum;
    /**
     * Countdown of scene requests in flight, set in uploadDiaryData and lowered once per code 4
     * message.
     */
    private int uploadSceneNum;


    /**
     * Receives the per-request completion codes, so stage changes happen one message at a time on
     * the handler's thread.
     */
    private Handler mhandler;

    /**
     * Context, user id and dbManager must be set before getSyncInfo, because every callback and
     * query after it reads them.
     */
    public void startAutoSync(Activity context_) {
        context = context_;
        userId = SystemHelper.getUserId(context);
        dbManager = new DBManager(context);
        getSyncInfo();
        // The no-argument Handler binds to the Looper of the calling thread, so startAutoSync must
        // run on a thread that has one, such as the main thread.
        mhandler = new Handler() {
            // 1：日记上传完成  2：照片上传完成  4：场景上传完成
            @Override
            public void handleMessage(Message msg) {
                // Every diary reply, success or failure, lowers the count. For example, with three
                // diaries the third message brings it to 0 and starts the photo stage.
                if (msg.what == 1) {
                    synchronized (this) {
                        uploadDiaryNum = uploadDiaryNum - 1;
                        if (uploadDiaryNum <= 0) {
                            uploadPhotoData();
                        }
                    }
                }
                // When the last photo reply arrives, the chain moves on to the resource check.
                if (msg.what == 2) {
                    synchronized (this) {
                        uploadPhotoNum = uploadPhotoNum - 1;
                        if (uploadPhotoNum <= 0) {
                            syncResource();
                        }
                    }
                }
                // Scene replies only lead to closeDB, which still waits for the other counters to
                // reach zero.
                if (msg.what == 4) {
                    synchronized (this) {
                        uploadSceneNum = uploadSceneNum - 1;
                        if (uploadSceneNum <= 0) {
                            closeDB();
                        }
                    }
                }
                // Codes other than 1, 2 and 4 fall through to the default handling with no effect
                // here.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Opens the round by sending the stored local sync version as clientVersion; the reply decides
     * whether the round continues.
     */
    public void getSyncInfo() {
        RequestParams params = SystemHelper.getCommonParams(context);
        params.addBodyParameter("clientVersion", SystemHelper.getSyncVersion(context));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                ConstentServerInfo.SERVER_URL + "u/datasyn/synRequest50",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The reply body is JSON whose result field is "0" on success.
                        QuerySyncInfoEntity entity = JsonUtil.json2Object(responseInfo.result, QuerySyncInfoEntity.class);
                        if ("0".equals(entity.getResult())) {
                            // The response goes to SystemHelper.setCommonParams before the counts
                            // are read from the entity.
                            SystemHelper.setCommonParams(responseInfo);
                            unDownload = entity.getUnDownloadDiary();
                            version = entity.getVersion();
                            // With no bytes left, the round ends here and nothing is downloaded or
                            // uploaded.
                            if (leftBytes <= 0) {
                                Toast.makeText(context, "本月流量已用完，无法同步", Toast.LENGTH_LONG).show();
                                closeDB();
                            } else {
                                // syncData is moved onto its own thread because it runs several
                                // database queries before sending any request.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncData();
                                    }
                                }).start();
                            }
                        } else {
                            // A non-zero result shows the server's message and ends the round.
                            Toast.makeText(context, entity.getMessage(), Toast.LENGTH_SHORT).show();
                            closeDB();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On network failure the round ends without touching local data.
                        Toast.makeText(context, "网络异常，无法完成自动同步数据!", Toast.LENGTH_SHORT).show();
                        closeDB();
                    }
                });
    }


    /**
     * Decides the first stage from the counts; each stage's end then starts the next, so this
     * method is called once per round.
     */
    public void syncData() {
        /**
         * 首先判断是否需要从云端下载数据，避免下载重复数据
         * 查询本地待上传的数据，进行上传
         * 查询本地有没有需要上传的原件
         */
        List<Diary> unUploadDiary = dbManager.queryDiaryBySynStatus(userId, "-1");
        // unUpload is only assigned when the list is non-empty, so otherwise it keeps its earlier
        // value, which is 0 in a fresh instance.
        if (unUploadDiary != null && unUploadDiary.size() > 0) {
            unUpload = unUploadDiary.size();
        }
        // This count becomes the starting point of the photo countdown used by mhandler.
        List<Photo> unUploadPhoto = dbManager.queryPhotoBySynStatus(userId);
        if (unUploadPhoto != null && unUploadPhoto.size() > 0) {
            uploadPhotoNum = unUploadPhoto.size();
        }
        String localVersion = SystemHelper.getSyncVersion(context);
        // Downloading first merges server records before local ones are sent; downloadData's
        // success callback then continues with the same choice of next stage as below.
        if (unDownload > 0) {
            downloadData(localVersion);
        } else {
            // Nothing to download, so the server's version is adopted at once. For example,
            // unUpload 0 and uploadPhotoNum 5 goes straight to uploadPhotoData, and both 0 goes to
            // syncResource.
            SystemHelper.setSyncVersion(version, context);
            if (unUpload > 0) {
                uploadDiaryData();
            } else {
                if (uploadPhotoNum > 0) {
                    uploadPhotoData();
                } else {
                    syncResource();
                }
            }
        }
    }

    /**
     * 检查是否有需要同步的原件
     */
    private void syncResource() {
        // The resource query runs on its own thread because this is called from the handler as
        // well as from worker threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a non-empty result sets syncResourceNum; otherwise it keeps its earlier
                // value.
                List<Resource> upLoadResource = dbManager.queryResourceBySyncFlag();
                if (upLoadResource != null && upLoadResource.size() > 0) {
                    syncResourceNum = upLoadResource.size();
                    String FileDir = Environment.getExternalStorageDirectory() + "/maydiary";
                }
            }
        }).start();
    }

    /**
     * Can be reached from several stage ends; only the call that finds every counter at or below
     * zero actually closes the database.
     */
    private void closeDB() {
        // Errors are reported before the close check, so they are sent even when the database
        // stays open.
        if (!errorCodeStr.equals("")) {
            uploadSynerror();
        }
        // For example, if diaries are done but uploadSceneNum is still 2, the database stays open
        // until two code 4 messages arrive.
        if (dbManager != null
                && uploadSceneNum <= 0
                && syncResourceNum <= 0
                && uploadDiaryNum <= 0
                && uploadPhotoNum <= 0) {
            dbManager.closeDB();
        }
    }

    /**
     * Sends the collected upload errors with the current version; the download error field is
     * always empty here, and both callbacks ignore the reply.
     */
    private void uploadSynerror() {
        RequestParams params = SystemHelper.getCommonParams(context);
        params.addBodyParameter("version", version);
        params.addBodyParameter("upErrorCode", errorCodeStr);
        params.addBodyParameter("downErrorCode", "");
        params.addBodyParameter("synType", "0");
        params.addBodyParameter("synStatus", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                ConstentServerInfo.SERVER_URL + "u/datasyn/uploadSynerror",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * Re-queries pending photos and sends one request each. The hasMore flag is "1" for every
     * photo except the last, so three photos send "1", "1", "0".
     */
    private void uploadPhotoData() {
        List<Photo> unUploadPhotos = new ArrayList<Photo>();
        unUploadPhotos = dbManager.queryPhotoBySynStatus(userId);
        if (unUploadPhotos != null && unUploadPhotos.size() > 0) {
            for (int i = 0; i < unUploadPhotos.size(); i++) {
                uploadPhoto(unUploadPhotos.get(i), ((i == unUploadPhotos.size() - 1) ? "0" : "1"));
            }
        } else {
            // With nothing to send, it skips straight to the resource check.
            syncResource();
        }
    }

    /**
     * uploadDiaryNum is set before any request goes out, so early replies cannot drive the
     * countdown to zero ahead of the last request.
     */
    private void uploadDiaryData() {
        List<Diary> unUploadDiaries = new ArrayList<Diary>();
        unUploadDiaries = dbManager.queryDiaryBySynStatus(userId, "-1");
        if (unUploadDiaries != null && unUploadDiaries.size() > 0) {
            uploadDiaryNum = unUploadDiaries.size();
            for (int i = 0; i < unUploadDiaries.size(); i++) {
                // Same hasMore scheme as photos: only the final diary sends "0".
                uploadDiary(unUploadDiaries.get(i), ((i == unUploadDiaries.size() - 1) ? "0" : "1"));
            }
        } else {
            // Without diaries, the chain continues exactly as in syncData's choice.
            if (uploadPhotoNum > 0) {
                uploadPhotoData();
            } else {
                syncResource();
            }
        }
        // Scenes are uploaded in the same call whether or not diaries were found; their replies
        // count down uploadSceneNum through code 4.
        List<CustomMenu> unUploadScenes = new ArrayList<CustomMenu>();
        // Integer.parseInt throws NumberFormatException if the stored user id is not numeric.
        unUploadScenes = dbManager.querySceneBySynStatus(Integer.parseInt(userId));
        if (unUploadScenes != null && unUploadScenes.size() > 0) {
            uploadSceneNum = unUploadScenes.size();
            for (int i = 0; i < unUploadScenes.size(); i++) {
                uploadSecne(unUploadScenes.get(i));
            }
        }
    }

    /**
     * Maps one local Diary onto the upload form: clientId is the local row id and diaryId the
     * server id, so the reply can link the two. Fields with no local source are sent empty.
     */
    private void uploadDiary(Diary diaryEntity, String notLast) {
        RequestParams params = SystemHelper.getCommonParams(context);
        params.addBodyParameter("clientId", String.valueOf(diaryEntity._id));
        params.addBodyParameter("diaryId", diaryEntity.remoteId);
        params.addBodyParameter("synStatus", "1");
        params.addBodyParameter("version", version);
        params.addBodyParameter("momentCount", "");
        params.addBodyParameter("clientDeleteFlag", diaryEntity.deleteFlag);
        params.addBodyParameter("clientCreateTime", diaryEntity.createTime);
        params.addBodyParameter("clientUpdateTime", diaryEntity.updateTime);
        params.addBodyParameter("addressName", diaryEntity.addressName);
        params.addBodyParameter("tagId", "");
        params.addBodyParameter("tagName", diaryEntity.tagName);
        params.addBodyParameter("diaryFace", diaryEntity.diaryFace);
        params.addBodyParameter("diaryCount", "");
        params.addBodyParameter("sceneName", diaryEntity.sceneName);
        params.addBodyParameter("sceneImg", diaryEntity.sceneImg);
        params.addBodyParameter("byteLength", diaryEntity.byteLength);
        params.addBodyParameter("categoryId", diaryEntity.categoryId);
        params.addBodyParameter("city", diaryEntity.city);
        params.addBodyParameter("context", diaryEntity.context);
        params.addBodyParameter("clientCreateYm", diaryEntity.createYm);
        params.addBodyParameter("clientCreateYmd", diaryEntity.createYmd);
        params.addBodyParameter("clientDiaryAutoFlag", "");
        params.addBodyParameter("fontColor", diaryEntity.fontColor);
        params.addBodyParameter("fontStyle", diaryEntity.fontStyle);
        params.addBodyParameter("fontSize", diaryEntity.fontSize);
        params.addBodyParameter("friend", diaryEntity.friend);
        params.addBodyParameter("friendCount", "");
        params.addBodyParameter("imagePath", diaryEntity.imagePath);
        params.addBodyParameter("lat", String.valueOf(diaryEntity.lat));
        params.addBodyParameter("lon", String.valueOf(diaryEntity.lon));
        params.addBodyParameter("latterPaper", diaryEntity.letterPaper);
        params.addBodyParameter("clientSortTime", diaryEntity.sortTime);
        params.addBodyParameter("soundCount", diaryEntity.soundCount);
        params.addBodyParameter("soundPath", diaryEntity.soundPath);
        params.addBodyParameter("sticker", diaryEntity.sticker);
        params.addBodyParameter("weather", diaryEntity.weather);
        /**
         * hasMore=1,表示后面还有数据；hasMore=0,表示已经是最后了
         */
        params.addBodyParameter("hasMore", notLast);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ConstentServerInfo.SERVER_URL + "u/datasyn/uploadDiaryData",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // On result "0", eventId holds "serverId,clientId". For example, "812,5"
                        // stores remote id 812 and the current version on local row 5.
                        QueryCommonResultEntity entity = JsonUtil.json2Object(responseInfo.result, QueryCommonResultEntity.class);
                        if ("0".equals(entity.getResult())) {
                            String[] eventInfo = entity.getEventId().split(",");
                            String diaryId = eventInfo[0];
                            String clientId = eventInfo[1];
                            dbManager.updateDiaryBySynStatus(clientId, diaryId, version);
                        } else {
                            // A refused upload still falls through to the message below, so the
                            // countdown is never left waiting on it.
                            errorCodeStr += "|diary_up:" + entity.getMessage();
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        mhandler.sendMessage(msg);
                    }

                    // A failed request also sends code 1 so the diary stage can finish, but
                    // nothing is added to errorCodeStr.
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Message msg = new Message();
                        msg.what = 1;
                        mhandler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * Builds the photo upload form; the address fields are always sent as empty and "0", and
     * hasMore follows the same last-item rule as diaries.
     */
    private void uploadPhoto(Photo photo, String notLast) {
        RequestParams params = SystemHelper.getCommonParams(context);
        params.addBodyParameter("clientId", String.valueOf(photo._id));
        params.addBodyParameter("photoId", photo.remoteId);
        params.addBodyParameter("seqId", photo.serId);
        params.addBodyParameter("photoName", photo.photoName);
        params.addBodyParameter("photoContext", photo.photoDetail);
        params.addBodyParameter("photoYmd", photo.createYmd);
        params.addBodyParameter("addressName", "");
        params.addBodyParameter("addressLat", "0");
        params.addBodyParameter("addressLon", "0");
        params.addBodyParameter("byteLength", photo.byteLength);
        params.addBodyParameter("synStatus", "1");
        params.addBodyParameter("version", version);
        params.addBodyParameter("clientDeleteFlag", photo.deleteFlag);
        params.addBodyParameter("clientCreateTime", photo.createTime);
        params.addBodyParameter("clientUpdateTime", photo.updateTime);
        params.addBodyParameter("hasMore", notLast);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ConstentServerInfo.SERVER_URL + "u/datasyn/uploadPhotoData",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The reply is handled as in uploadDiary: "photoId,clientId" links the
                        // server id to the local row.
                        QueryCommonResultEntity entity = JsonUtil.json2Object(responseInfo.result, QueryCommonResultEntity.class);
                        if ("0".equals(entity.getResult())) {
                            String[] eventInfo = entity.getEventId().split(",");
                            String photoId = eventInfo[0];
                            String clientId = eventInfo[1];
                            dbManager.updatePhotoBySynStatus(clientId, photoId, version);
                        } else {
                            // Server refusals are recorded under the photo_up label, and code 2 is
                            // still sent.
                            errorCodeStr += "|photo_up:" + entity.getMessage();
                        }
                        Message msg = new Message();
                        msg.what = 2;
                        mhandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Network failure still counts as a finished photo so the stage can
                        // complete.
                        Message msg = new Message();
                        msg.what = 2;
                        mhandler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * Scene uploads carry no hasMore flag, and their create and update times are always sent
     * empty.
     */
    private void uploadSecne(CustomMenu menu) {

        RequestParams params = SystemHelper.getCommonParams(context);
        params.addBodyParameter("clientId", String.valueOf(menu._id));
        params.addBodyParameter("sceneId", menu.remoteId);
        params.addBodyParameter("sceneName", menu.menuName);
        params.addBodyParameter("sceneImg", menu.menuImage);
        params.addBodyParameter("synStatus", "1");
        params.addBodyParameter("version", version);
        params.addBodyParameter("clientDeleteFlag", menu.deleteFlag);
        params.addBodyParameter("clientCreateTime", "");
        params.addBodyParameter("clientUpdateTime", "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ConstentServerInfo.SERVER_URL + "u/datasyn/uploadSceneData",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // A "sceneId,clientId" pair in eventId is written back through
                        // updateSceneBySynStatus with the current version.
                        QueryCommonResultEntity entity = JsonUtil.json2Object(responseInfo.result, QueryCommonResultEntity.class);
                        if ("0".equals(entity.getResult())) {
                            String[] eventInfo = entity.getEventId().split(",");
                            String sceneId = eventInfo[0];
                            String clientId = eventInfo[1];
                            dbManager.updateSceneBySynStatus(clientId, sceneId, version);
                        } else {
                            errorCodeStr += "|scene_up:" + entity.getMessage();
                        }
                        Message msg = new Message();
                        msg.what = 4;
                        mhandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure still sends code 4 so uploadSceneNum reaches zero and closeDB
                        // can run.
                        Message msg = new Message();
                        msg.what = 4;
                        mhandler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * Requests every change newer than localVersion, merges it into the database, and only then
     * saves the new version and starts the upload chain.
     */
    private void downloadData(String localVersion) {
        RequestParams params = SystemHelper.getCommonParams(context);
        params.addBodyParameter("clientVersion", localVersion);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                ConstentServerInfo.SERVER_URL + "u/datasyn/downloadData",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DownloadDataEntity entity = JsonUtil.json2Object(responseInfo.result, DownloadDataEntity.class);
                        if ("0".equals(entity.getResult())) {
                            // Diaries are merged before photos; both also queue missing media
                            // files as resource rows.
                            addDownloadedDiary(entity.getDiaryList());
                            addDownloadedPhoto(entity.getPhotoList());
                            /**
                             * 保存版本号
                             */
                            SystemHelper.setSyncVersion(version, context);
                            // The same three-way choice as syncData, so uploads follow a
                            // successful download.
                            if (unUpload > 0) {
                                uploadDiaryData();
                            } else {
                                if (uploadPhotoNum > 0) {
                                    uploadPhotoData();
                                } else {
                                    syncResource();
                                }
                            }
                        } else {
                            // On a refused download the upload stages are not started on this
                            // path; the message is both recorded and shown.
                            errorCodeStr += "|data_down:" + entity.getMessage();
                            Toast.makeText(context, entity.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(context, "网络异常，无法完成自动同步数据", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * For each server diary, looks up a local row by remote id and user, then inserts, updates or
     * handles a local edit, and finally queues its media as resources.
     */
    private void addDownloadedDiary(List<RemoteDiaryEntity> allDdiary) {
        if (allDdiary != null) {
            for (RemoteDiaryEntity entity : allDdiary) {
                // The remote id passes through String.valueOf and Integer.parseInt, so a
                // non-numeric id or user id throws NumberFormatException.
                Diary diary = dbManager.queryDiaryByRemoteId(Integer.parseInt(String.valueOf(entity.getDiary_id())), Integer.parseInt(userId));
                // A null result or a row id of 0 both mean there is no local copy, so a new row is
                // built from the server fields.
                if (diary == null || diary._id == 0) {
                    Diary newDiary = new Diary();
                    newDiary.userId = userId;
                    newDiary.synStatus = "1";
                    newDiary.version = entity.getVersion();
                    newDiary.remoteId = String.valueOf(entity.getDiary_id());
                    newDiary.addressName = entity.getAddress_name();
                    newDiary.tagName = entity.getTag_name();
                    newDiary.diaryFace = entity.getDiary_face();
                    newDiary.sceneName = entity.getScene_name();
                    newDiary.sceneImg = entity.getScene_img();
                    newDiary.categoryId = entity.getCategory_id();
                    newDiary.city = entity.getCity();
                    newDiary.context = entity.getContext();
                    newDiary.createYmd = entity.getClient_create_ymd();
                    newDiary.createYm = entity.getClient_create_ym();
                    // Drops the first four characters, turning a YYYYMMDD value into MMDD; a value
                    // shorter than four characters throws.
                    newDiary.createMd = entity.getClient_create_ymd().substring(4);
                    newDiary.fontStyle = entity.getFont_style();
                    newDiary.fontColor = entity.getFont_color();
                    newDiary.fontSize = entity.getFont_size();
                    newDiary.friend = entity.getFriend();
                    newDiary.imagePath = entity.getImage_path();
                    newDiary.lat = String.valueOf(entity.getLat());
                    newDiary.lon = String.valueOf(entity.getLon());
                    newDiary.letterPaper = entity.getLatter_paper();
                    newDiary.sortTime = entity.getClient_sort_time();
                    newDiary.soundPath = entity.getSound_path();
                    newDiary.soundCount = entity.getSound_count();
                    newDiary.sticker = entity.getSticker();
                    newDiary.weather = entity.getWeather();
                    newDiary.byteLength = String.valueOf(entity.getByte_length());
                    newDiary.deleteFlag = entity.getClient_delete_flag();
                    newDiary.createTime = entity.getClient_create_time();
                    newDiary.updateTime = entity.getClient_update_time();
                    dbManager.addDiary(newDiary);
                } else {
                    // synStatus "1" marks a local copy that is already in sync, so the server
                    // version simply overwrites it.
                    if (diary.synStatus.equals("1")) {
                        dbManager.updateDiaryByRemoteId(entity);
                    } else {
                        // Otherwise the local record is passed to addDiary with remoteId "0", and
                        // the server copy is then written through updateDiaryByRemoteId.
                        diary.remoteId = "0";
                        dbManager
                                .addDiary(diary);
                        dbManager.updateDiaryByRemoteId(entity);
                    }
                }
                // image_path is a comma-separated list, and each name not yet in the resource
                // table is queued for download under /images/. For example, "a.jpg,b.jpg" adds up
                // to two rows.
                if (entity.getImage_path() != null && !entity.getImage_path().equals("")) {
                    String[] imagePathArr = entity.getImage_path().split(",");
                    for (int i = 0; i < imagePathArr.length; i++) {
                        if (dbManager.countResourceByName(imagePathArr[i]) == 0) {
                            Resource entity_ = new Resource();
                            entity_.diaryId = "";
                            entity_.resourcePath = imagePathArr[i];
                            entity_.resourceRootPath = "/images/";
                            // Up/down flag "1" with sync flag "0" and error count "0" marks a new,
                            // not yet transferred resource; the delete flag is copied from the
                            // diary.
                            entity_.resourceUpDownFlag = "1";
                            entity_.resourceSyncFlag = "0";
                            entity_.errorCount = "0";
                            entity_.deleteFlag = entity.getClient_delete_flag();
                            dbManager.addResource(entity_);
                        }
                    }
                }
                // A diary holds a single sound path, which is queued under /audio/ if no resource
                // row with that name exists.
                if (entity.getSound_path() != null && !entity.getSound_path().equals("")) {
                    if (dbManager.countResourceByName(entity.getSound_path()) == 0) {
                        Resource entity_ = new Resource();
                        entity_.diaryId = "";
                        entity_.resourcePath = entity.getSound_path();
                        entity_.resourceRootPath = "/audio/";
                        entity_.resourceUpDownFlag = "1";
                        entity_.resourceSyncFlag = "0";
                        entity_.errorCount = "0";
                        entity_.deleteFlag = entity.getClient_delete_flag();
                        dbManager.addResource(entity_);
                    }
                }
            }
        }
    }

    /**
     * Follows the same insert, update or local-edit pattern as addDownloadedDiary, but checks
     * syncFlag instead of synStatus.
     */
    private void addDownloadedPhoto(List<RemotePhotoEntity> allPhotos) {
        if (allPhotos != null && allPhotos.size() > 0) {
            for (RemotePhotoEntity entity : allPhotos) {
                Photo photo = dbManager.queryPhotoByRemoteId(Integer.parseInt(String.valueOf(entity.getPhoto_id())), Integer.parseInt(userId));
                if (photo == null || photo._id == 0) {
                    Photo newPhoto = new Photo();
                    newPhoto.serId = entity.getSeq_id();
                    newPhoto.remoteId = String.valueOf(entity.getPhoto_id());
                    newPhoto.userId = userId;
                    newPhoto.syncFlag = "1";
                    newPhoto.version = entity.getVersion();
                    newPhoto.photoName = entity.getPhoto_name();
                    newPhoto.photoDetail = entity.getPhoto_context();
                    // The address and create date are stored empty because the photo download
                    // carries neither.
                    newPhoto.photoAddress = "";
                    newPhoto.createYmd = "";
                    newPhoto.deleteFlag = entity.getClient_delete_flag();
                    newPhoto.createTime = entity.getClient_create_time();
                    newPhoto.updateTime = entity.getClient_update_time();
                    dbManager.addPhoto(newPhoto);
                } else {
                    // syncFlag "1" means the local photo is in sync, so the server copy overwrites
                    // it.
                    if (photo.syncFlag.equals("1")) {
                        dbManager.updatePhotoByRemoteId(entity);
                    } else {
                        photo.remoteId = "0";
                        dbManager.addPhoto(photo);
                        dbManager.updatePhotoByRemoteId(entity);
                    }
                }
                // The photo file name doubles as the resource name, queued under /images/ only if
                // it is not already known.
                if (entity.getPhoto_name() != null && !entity.getPhoto_name().equals("")) {
                    if (dbManager.countResourceByName(entity.getPhoto_name()) == 0) {
                        Resource entity_ = new Resource();
                        entity_.diaryId = "";
                        entity_.resourcePath = entity.getPhoto_name();
                        entity_.resourceRootPath = "/images/";
                        entity_.resourceUpDownFlag = "1";
                        entity_.resourceSyncFlag = "0";
                        entity_.errorCount = "0";
                        entity_.deleteFlag = entity.getClient_delete_flag();
                        dbManager.addResource(entity_);
                    }
                }
            }
        }
    }

    /**
     * Merges server scenes into CustomMenu rows with the same lookup and conflict rule as diaries
     * and photos; scenes queue no resource files.
     */
    private void addDownloadedScene(List<RemoteSceneEntity> allScenes) {
        if (allScenes != null && allScenes.size() > 0) {
            for (RemoteSceneEntity entity : allScenes) {
                CustomMenu menu = dbManager.querySceneByRemoteId(Integer.parseInt(String.valueOf(entity.getScene_id())), Integer.parseInt(userId));
                if (menu == null || menu._id == 0) {
                    CustomMenu newScene = new CustomMenu();
                    newScene.userId = userId;
                    newScene.menuImage = entity.getScene_img();
                    newScene.menuName = entity.getScene_name();
                    newScene.remoteId = String.valueOf(entity.getScene_id());
                    newScene.version = entity.getVersion();
                    newScene.syncFlag = "1";
                    newScene.deleteFlag = entity.getClient_delete_flag();
                    dbManager.addMenu(newScene);
                } else {
                    // A synced local scene is updated in place; otherwise the local one is
                    // re-added with remoteId "0" before the server copy is applied.
                    if (menu.syncFlag.equals("1")) {
                        dbManager.updateSceneByRemoteId(entity);
                    } else {
                        menu.remoteId = "0";
                        dbManager.addMenu(menu);
                        dbManager.updateSceneByRemoteId(entity);
                    }
                }
            }
        }
    }
}
