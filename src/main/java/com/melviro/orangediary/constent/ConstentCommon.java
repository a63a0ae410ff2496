/*
 * Shared constants for the local image path, the SharedPreferences file name and OSS access; the
 * endpoint and user path read JVM system properties and fall back to built-in defaults.
 */
package com.melviro.orangediary.constent;

import android.os.Environment;

/**
 * 公用常量
 */
public interface ConstentCommon {
    /**
     * Computed once, when the interface is initialized, from the external storage root at that
     * moment.
     */
    String IMAGE_SD_URL_PATH = "file://" + Environment.getExternalStorageDirectory() + "/maydiary/images/";

    // 用于保存SharedPreferences（键值对）
    String PREFERENCES_NAME = "tgSecret";

    // 阿里云OSS的EndPoint访问域名
    String OSS_END_POINT = System.getProperty("orangediary.ossEndPoint", "https://oss-cn-beijing.aliyuncs.com");

    // OSS存储空间(Bucket)名称
    String OSS_BUCKET_NAME = "diaryoss";

    String OSS_USER_PATH=System.getProperty("orangediary.ossUserPath", "https://diaryoss.example/diary/");
}
