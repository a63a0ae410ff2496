/*
 * Holds the app's process-wide account and session state in static fields, filling most of them
 * lazily from SharedPreferences through PreferencesUtils and writing both the field and the
 * preference in the persisting setters. Network code builds its shared request fields (email,
 * password, device id, app identifiers) and the session cookie from here. The cookie value is
 * captured from a response's Set-Cookie headers by getSessionIdByResponseInfo or setCommonParams,
 * and getCommonParams sends whatever sessionId holds at that moment. Other helpers build local and
 * OSS image paths, map font names to codes, time a double back-press exit, decide whether
 * auto-sync may run from preferences and connectivity, wrap AES password handling, configure the
 * image loader and zip a file or folder recursively.
 */
package com.melviro.orangediary.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.melviro.orangediary.AppInit;
import com.melviro.orangediary.R;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.ui.activity.SyncDiaryAutoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

public class SystemHelper {
    /**
     * JSESSIONID value from the last captured Set-Cookie header; getCommonParams sends it back as
     * the Cookie header, and logout resets it to "".
     */
    public static String sessionId;
    /**
     * Cached preference values: null means not yet loaded, so the getters read SharedPreferences;
     * the conditions differ per getter, e.g. getEmail reloads only on null, so the "" set by
     * logout is returned as is.
     */
    public static String diaryEmail;
    public static String userId;
    public static String countryCode;
    public static String cloudEndDate;
    public static String vipInfo;
    public static String versionCode;
    public static String password;

    /**
     * Starts as the device clock from the static block below and is replaced only through
     * setServerDate.
     */
    public static Date serverDate;
    public static boolean isActive = true;

    /**
     * Generated once by getDeviceId and then persisted, so the same id is sent as "udid" across
     * restarts.
     */
    public static String deviceId;
    public static String udid;

    /**
     * Theme colours are held only in memory; none of their setters writes a preference.
     */
    public static String momentClickColor;
    public static String diaryClickColor;
    public static String themeTextColor;
    public static String themeColor;
    /**
     * setPasscode also persists this value, but getPasscode reads only the field, never the
     * preference.
     */
    public static String passcode;
    public static boolean touchLock;

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always exceed the 1500 ms window.
     */
    private static long touchTime = 0;

    static {
        serverDate = new Date();
    }


    /**
     * Resolves in three steps: the in-memory field, then the "deviceId" preference, and only if
     * that is missing or empty a new value from DateFormatHelper.getRetryFlag(now), which is
     * stored so later calls reuse it.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = PreferencesUtils.getString(AppInit.getContextObject(), "deviceId");
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = DateFormatHelper.getRetryFlag(new Date());
                PreferencesUtils.putString(AppInit.getContextObject(), "deviceId", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * 从SD卡获取图片资源
     *
     * @param photoName photoName,这里的photoName指的是保存图片的名字，不是服务器端地址
     * @return bitmap
     */
    public static Bitmap getSDImageByName(String photoName) {

        // Stays null when the file is absent or BitmapFactory cannot decode it, so callers must
        // handle a null bitmap.
        Bitmap bitmap = null;
        String filename = Environment.getExternalStorageDirectory() + "/maydiary/images/" +
                photoName;
        File sdfile = new File(filename);
        if (sdfile.exists()) {
            bitmap = BitmapFactory.decodeFile(filename);
        }

        return bitmap;
    }

    /**
     * Builds the same absolute path as getSDImageByName without checking whether the file exists.
     */
    public static String getFileExistsPathByName(String photoName) {

        return Environment.getExternalStorageDirectory() + "/maydiary/images/" +
                photoName;
    }

    /**
     * 获取本地图片地址
     * @param photoName 图片名字
     * @return 本地图片地址
     */
    public static String getLocalImagePathByName(String photoName) {

        return "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/" +
                photoName;
    }

    /**
     * 获取阿里云图片地址
     * @param photoName 图片名字
     * @param style 图片样式
     * @return 阿里云图片地址
     */
    public static String getAliyunImagePathByName(String photoName, String style) {

        // Reads the userId field directly, not getUserId, so it uses whatever was last loaded or
        // set; e.g. userId "42", photoName "a.jpg", style "s" gives OSS_USER_PATH +
        // "42/a.jpg?x-oss-process=style/s".
        return ConstentCommon.OSS_USER_PATH +
                userId + "/" + photoName + "?x-oss-process=style/" + style;
    }

    public static String getVersionCode(Context context) {
        // Cached after the first call; if the package lookup throws, the preset "1" stays as the
        // result.
        if (versionCode == null) {
            versionCode = "1";
            try {
                versionCode = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode + "";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Scans every header; for each Set-Cookie element named JSESSIONID the value overwrites
     * sessionId, so the last match wins, and with no match the previous sessionId is returned
     * unchanged.
     */
    public static String getSessionIdByResponseInfo(ResponseInfo<String> response) {
        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {
            String name = header.getName();
            if ("Set-Cookie".equals(name)) {
                HeaderElement[] headerElements = header.getElements();
                for (HeaderElement headerElement : headerElements) {
                    if ("JSESSIONID".equals(headerElement.getName())) {
                        sessionId = headerElement.getValue();
                    }
                }
            }
        }
        return sessionId;
    }

    /**
     * 获取帐号信息，作为内部接口参数
     *
     * @param context
     * @return Map<String, String>
     */
    public static Map<String, String> getCommonParam(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // If either credential is missing both are reloaded from preferences, which also
        // overwrites the one that was already set; absent preferences give "".
        if (diaryEmail == null || password == null) {
            diaryEmail = PreferencesUtils.getString(context, "email", "");
            password = PreferencesUtils.getString(context, "password", "");
        }

        params.put("email", diaryEmail);
        params.put("password", password);
        params.put("udid", getDeviceId());
        params.put("appName", "XF");
        params.put("sysType", "Android");
        // This map form sends appVersion "1.5", while the RequestParams form below sends "1.0".
        params.put("appVersion", "1.5");
        return params;
    }

    /**
     * Same credential loading as getCommonParam, but as POST body parameters plus the session
     * cookie and charset headers.
     */
    public static RequestParams getCommonParams(Context context) {
        RequestParams params = new RequestParams();
        if (diaryEmail == null || password == null) {
            diaryEmail = PreferencesUtils.getString(context, "email", "");
            password = PreferencesUtils.getString(context, "password", "");
        }
        params.addBodyParameter("email", diaryEmail);
        params.addBodyParameter("password", password);
        params.addBodyParameter("udid", getDeviceId());
        params.addBodyParameter("appName", "XF");
        params.addBodyParameter("sysType", "Android");
        params.addBodyParameter("appVersion", "1.0");
        // String concatenation writes "JSESSIONID=null" if no session id has been captured yet.
        params.addHeader("Cookie", "JSESSIONID=" + sessionId);
        params.addHeader("charset", "UTF-8");
        return params;
    }

    /**
     * Same Set-Cookie capture as getSessionIdByResponseInfo, only storing sessionId without
     * returning it.
     */
    public static void setCommonParams(ResponseInfo<String> response) {
        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {
            String name = header.getName();
            if ("Set-Cookie".equals(name)) {
                HeaderElement[] headerElements = header.getElements();
                for (HeaderElement headerElement : headerElements) {
                    if ("JSESSIONID".equals(headerElement.getName())) {
                        sessionId = headerElement.getValue();
                    }
                }
            }
        }

    }

    public static String getUserId(Context context) {
        // Reloads on null or empty; a missing preference yields "0", the same value logout
        // assigns.
        if (userId == null || userId.length() <= 0) {
            userId = PreferencesUtils.getString(context, "userId", "0");
        }
        return userId;
    }

    public static void setUserId(Context context, String newUserId) {
        userId = newUserId;
        PreferencesUtils.putString(context, "userId", newUserId);
    }

    public static String getEmail(Context context) {
        if (diaryEmail == null) {
            diaryEmail = PreferencesUtils.getString(context, "email", "");
        }
        return diaryEmail;
    }

    public static void setEmail(Context context, String strEmail) {
        diaryEmail = strEmail;
        PreferencesUtils.putString(context, "email", strEmail);
    }

    public static String getCloudEndDate(Context context) {
        if (cloudEndDate == null) {
            cloudEndDate = PreferencesUtils.getString(context, "cloudEndDate", "");
        }
        return cloudEndDate;
    }

    /**
     * Writes field and preference together so the cached value and the stored value agree.
     */
    public static void setCloudEndDate(Context context, String cloudEndDate) {
        SystemHelper.cloudEndDate = cloudEndDate;
        PreferencesUtils.putString(context, "cloudEndDate", cloudEndDate);
    }

    public static String getCountryCode(Context context) {
        if (countryCode == null) {
            countryCode = PreferencesUtils.getString(context, "countryCode", "");
        }
        return countryCode;
    }

    public static void setCountryCode(Context context, String countryCode) {
        SystemHelper.countryCode = countryCode;
        PreferencesUtils.putString(context, "countryCode", countryCode);
    }

    public static String getVipInfo(Context context) {
        // Reloads on null or empty, but the "N" left by logout is non-empty and is returned
        // without a reload.
        if (vipInfo == null || vipInfo.length() <= 0) {
            vipInfo = PreferencesUtils.getString(context, "vipInfo", "");
        }
        return vipInfo;
    }

    /**
     * Maps "Y" to "1" and every other value, including "" and the "N" set by logout, to "0".
     */
    public static String getVipInfoForServer(Context context) {
        if (vipInfo == null || vipInfo.length() <= 0) {
            vipInfo = PreferencesUtils.getString(context, "vipInfo", "");
        }
        if (vipInfo.equals("Y")) {
            return "1";
        } else {
            return "0";
        }
    }

    public static String getPassword(Context context) {
        if (password == null || password.length() <= 0) {
            password = PreferencesUtils.getString(context, "password", "");
        }

        return password;
    }

    /**
     * Takes the password first and the context second, the reverse of the other setters.
     */
    public static void setPassword(String strPassword, Context context) {
        password = strPassword;
        PreferencesUtils.putString(context, "password", strPassword);
    }

    /**
     * Logout
     */
    public static void logout() {
        // Clears only in-memory state; preferences, password and passcode keep their values, and
        // since "0" and "N" are non-empty, getUserId and getVipInfo return them without reloading.
        sessionId = "";
        diaryEmail = "";
        userId = "0";
        vipInfo = "N";
        cloudEndDate = "";
    }

    public static String getSyncVersion(Context context) {
        // The preference key is the current account email, so each account keeps its own sync
        // version, defaulting to "0".
        return PreferencesUtils.getString(context, getEmail(context), "0");
    }

    public static void setSyncVersion(String strSyncVersion, Context context) {
        PreferencesUtils.putString(context, getEmail(context), strSyncVersion);
    }

    public static void setServerDate(Date serverDate) {
        SystemHelper.serverDate = serverDate;
    }

    public static Date getServerDate() {
        return serverDate;
    }

    public static String getMomentClickColor() {
        return momentClickColor;
    }

    public static void setMomentClickColor(String momentClickColor) {
        SystemHelper.momentClickColor = momentClickColor;

    }

    public static String getDiaryClickColor() {
        return diaryClickColor;
    }

    public static void setDiaryClickColor(String diaryClickColor) {
        SystemHelper.diaryClickColor = diaryClickColor;
    }

    public static String getThemeTextColor() {
        return themeTextColor;
    }

    public static void setThemeTextColor(String themeTextColor) {
        SystemHelper.themeTextColor = themeTextColor;
    }

    public static String getThemeColor() {
        return themeColor;
    }

    public static void setThemeColor(String color) {
        themeColor = color;
    }


    public static String getPasscode() {
        // Null and empty both come back as "", so callers can test length without a null check.
        if(passcode == null || passcode.length() == 0){
            return "";
        }
        return passcode;
    }

    public static void setPasscode(String strPasscode, Context context) {
        passcode = strPasscode;
        PreferencesUtils.putString(context, "passcode", strPasscode);
    }

    public static void setTouchLock(boolean touchLock, Context context) {
        SystemHelper.touchLock = touchLock;
        PreferencesUtils.putBoolean(context, "passcodeTouchLock", touchLock);
    }

    public static boolean getTouchLock() {
        return touchLock;
    }

    /**
     * Maps the seven known font names to codes 0 to 6 and any unknown name to 0; equals is called
     * on the argument, so a null name throws.
     */
    public static int getFontStyleOut(String fontStyleIn) {
        if (fontStyleIn.equals("Helvetica Neue")) {
            return 0;
        } else if (fontStyleIn.equals("snFontP1")) {
            return 1;
        } else if (fontStyleIn.equals("yyFont")) {
            return 2;
        } else if (fontStyleIn.equals("snFontP2")) {
            return 3;
        } else if (fontStyleIn.equals("MFQingShu_Noncommercial-Regular")) {
            return 4;
        } else if (fontStyleIn.equals("GJJZhiYi-M12S")) {
            return 5;
        } else if (fontStyleIn.equals("MFYueHei_Noncommercial-Regular")) {
            return 6;
        }
        return 0;
    }

    /**
     * Inverse of getFontStyleOut, e.g. "yyFont" maps to 2 and back to "yyFont"; a code outside 0
     * to 6 falls back to "Helvetica Neue".
     */
    public static String getFontStyleIn(int fontStyleOut) {
        if (fontStyleOut == 0) {
            return "Helvetica Neue";
        } else if (fontStyleOut == 1) {
            return "snFontP1";
        } else if (fontStyleOut == 2) {
            return "yyFont";
        } else if (fontStyleOut == 3) {
            return "snFontP2";
        } else if (fontStyleOut == 4) {
            return "MFQingShu_Noncommercial-Regular";
        } else if (fontStyleOut == 5) {
            return "GJJZhiYi-M12S";
        } else if (fontStyleOut == 6) {
            return "MFYueHei_Noncommercial-Regular";
        }
        return "Helvetica Neue";
    }

    /**
     * keyCode and event are not read; only the timing between calls decides what happens.
     */
    public static void dc2Exit(
            int keyCode,
            KeyEvent event,
            Activity context) {

        long time = System.currentTimeMillis();
        // A press at least 1500 ms after the last toast shows the toast and restarts the window;
        // e.g. toast at t=10000, a press at 11200 (1200 ms later) finishes, a press at 11600 (1600
        // ms) only shows the toast again.
        if (time - touchTime >= 1500) {
            Toast.makeText(context, R.string.double_click_toast, Toast.LENGTH_SHORT).show();
            touchTime = time;
        } else {
            // Result code 10002 lets the calling activity see that the user chose to exit.
            context.setResult(10002);
            context.finish();
        }

    }

    public static float getDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills the metrics from the default display of the activity's window, so it needs an
        // attached activity.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Auto-sync needs all three in order: a non-empty "baiduToken", "autoSync" set to "Y", and a
     * suitable network.
     */
    public static boolean canAutosync(final Activity activity) {
        String baiduToken = PreferencesUtils.getString(activity, "baiduToken", "");
        if(baiduToken == null || baiduToken.length() <= 0) {
            return  false;
        }

        String autoSync = PreferencesUtils.getString(activity, "autoSync", "");
        if(!("Y".equals(autoSync))) {
            return  false;
        }

        String wifiSync = PreferencesUtils.getString(activity, "wifiSync", "");
        // With "wifiSync" set to "Y" only Wi-Fi (type 0) passes; otherwise mobile or Wi-Fi passes,
        // and any other network type counts as none because getAPNType returns -1 for it.
        if("Y".equals(wifiSync)) {
            // Only over wifi
            if(getAPNType(activity) == 0) {
                return  true;
            }
        } else {
            // Any connection
            if (getAPNType(activity) != -1) {
                return  true;
            }
        }

        return false;
    }

    /**
     * @return -1 无网络, 0 wifi, 1 移动网络
     */
    public static int getAPNType(Context context){
        // Stays -1 for no active network and for active types that are neither mobile nor Wi-Fi.
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if(info == null)
        {
            return netType;
        }

        int nType = info.getType();
        if(nType == ConnectivityManager.TYPE_MOBILE){
            netType = 1;
        }
        else if(nType == ConnectivityManager.TYPE_WIFI){
            netType = 0;
        }

        return netType;
    }

    public static String getEncrpytPwd(String plainText) {
        String encryptedPwd = "";
        try {
            // A GeneralSecurityException is only logged, so the caller receives "" instead of an
            // exception.
            encryptedPwd = AESCrypt.encrypt("nextdiary", plainText);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return encryptedPwd;
    }

    public static String getDecrpytPwd(String encryptedPwd) {
        String decryptedPwd = "";
        try {
            // Like getEncrpytPwd, a failure gives "" rather than throwing.
            decryptedPwd = AESCrypt.decrypt("nextdiary", encryptedPwd);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return decryptedPwd;
    }

    public static void startAutoSync(final int unDiaryCount, final int unPhotoCount, final int unAliyunPhotoCount) {
        // The work runs on a plain background thread; the three counts are passed unchanged to
        // getSyncInfo on a SyncDiaryAutoActivity made with new.
        new Thread(new Runnable() {
            public void run() {
               SyncDiaryAutoActivity tmpActivity = new SyncDiaryAutoActivity();
                tmpActivity.getSyncInfo(unDiaryCount, unPhotoCount, unAliyunPhotoCount);
            }
        }).start();
    }

    public static void initImageLoader(Context context) {
        // Must run once before ImageLoader.getInstance() is used; LIFO loads the most recently
        // requested image first, threads run below normal priority, disk cache names are MD5
        // hashes and only one size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 打包压缩文件
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 生成的压缩文件
     * @return 是否成功
     */
    public static boolean zipFolder(String srcFileString, String zipFileString) {
        // Starts true but is replaced by zipFiles' result, and any exception while creating,
        // writing or closing the zip makes it false.
        boolean result = true;
        try {
            //创建ZIP
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
                    new File(zipFileString)));

            //创建文件
            File file = new File(srcFileString);

            //压缩
            result =  zipFiles(file.getParent() + File.separator, file.getName(), outZip);

            //完成和关闭
            outZip.finish();
            outZip.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 打包压缩文件相关
     * @param folderString 所在文件夹
     * @param fileString 文件名
     * @param zipOutputStream 输出流
     * @return 是否成功
     */
    private static boolean zipFiles(String folderString, String fileString, ZipOutputStream zipOutputStream) {
        // A null stream gives false at once, before any file access.
        if (zipOutputStream == null)
            return false;
        try {
            File file = new File(folderString + fileString);
            if (file.isFile()) {
                // The entry name is the path relative to the source's parent, built up through the
                // recursive calls.
                ZipEntry zipEntry = new ZipEntry(fileString);
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    zipOutputStream.putNextEntry(zipEntry);
                    int len;
                    byte[] buffer = new byte[4096];
                    while ((len = inputStream.read(buffer)) != -1) {
                        zipOutputStream.write(buffer, 0, len);
                    }
                    zipOutputStream.closeEntry();
                } finally {
                    // The input stream is closed in finally so a failed write does not leave the
                    // file open.
                    inputStream.close();
                }
            } else {
                // list() returns null for a path that does not exist; reading its length then
                // throws, and the catch below turns that into false.
                String fileList[] = file.list();
                // If no sub folder
                if (fileList.length <= 0) {
                    // An empty directory is stored as an entry ending in the separator so it
                    // survives unzipping.
                    ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                    zipOutputStream.putNextEntry(zipEntry);
                    zipOutputStream.closeEntry();
                }

                // If sub files or folders
                for (String childName : fileList) {
                    // Children are visited depth-first and the first failure stops the walk,
                    // leaving only the entries already written in the zip.
                    if (!zipFiles(folderString + fileString + "/", childName, zipOutputStream)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Constant device type sent as "1" for every caller.
     */
    public static String getDeviceType() {
        return "1";
    }

}
