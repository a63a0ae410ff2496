/*
 * Relative endpoint paths for the client's server requests, covering registration and login, sync
 * download and upload, account changes, cloud upgrade and payment, plus fixed device, version and
 * app-name values. Paths without a u/ or c/ prefix sit at the top level, and every entry is
 * relative, with no scheme or host.
 */
package com.melviro.orangediary.constent;

/**
 * 客户端请求URL常量
 */
public interface ConstentRequestUrls {
    // 用户注册：
    String M_GET_REGISTER_URL = "addUserCommon";
    // 用户登录：
    String M_GET_LOGIN_URL = "login";
    // 检查手机是否为已注册手机号
    String M_GET_CHECK_PHOME_NUM_URL = "checkPhoneNum";
    // 系统参数获取：
    String M_GET_SYSTEM_PARAMS_URL = "c/system/getOnlineConstants";
    // 其他设备登录后数据同步
    String M_GET_SYNC_DL_URL = "u/datasyn/downloadData";

    /**
     * Diary and photo downloads each have their own path, separate from the combined downloadData
     * path above.
     */
    String M_GET_SYNC_INFO_COMMON = "u/datasyn/synRequestCommon";
    String M_GET_SYNC_DL_DIARY_URL = "u/datasyn/downloadDiaryData";
    String M_GET_SYNC_DL_PHOTO_URL = "u/datasyn/downloadPhotoData";
    /**
     * M_GET_Undownload_NUM_URL keeps its mixed-case name and points at synRequest50, with the same
     * 50 suffix used by the upload and token paths below.
     */
    String M_GET_Undownload_NUM_URL = "u/datasyn/synRequest50";

    // 日记数据上传
    String M_UPLOAD_DIARY_URL_50 = "u/datasyn/uploadDiaryData50";
    // 图片数据上传
    String M_UPLOAD_PHOTO_URL_50 = "u/datasyn/uploadPhotoData50";

    // 日记数据上传
    String M_UPLOAD_DIARY_URL = "u/datasyn/uploadDiaryData";
    // 图片数据上传
    String M_UPLOAD_PHOTO_URL = "u/datasyn/uploadPhotoData";
    // 心情数据上传
    String M_UPLOAD_SCENE_URL = "u/datasyn/uploadSceneData";
    // 同步错误信息上传
    String M_UPLOAD_SYNERROR_URL = "u/datasyn/uploadSynerror";

    // 更换手机号：
    String M_UPDATE_CHANGE_PHONE_URL = "u/user/changePhoneNum";
    // 密码修改：
    String M_GET_CHANGE_PWD_URL = "u/user/changePassword";
    // 手机短信找回密码：changePasswordBySMS
    String M_UPDATE_CHANGE_PHOME_PWD_URL = "changePasswordBySMS";

    // 绑定百度PCS接口地址
    String M_GET_BIND_PCS_URL = "u/user/changeBaiduPcs";

    // 获取阿里云Token
    String M_GET_ALYUN_TOKEN_URL_50 = "u/datasyn/getAliyunToken";
    // 升级为云端账号
    String M_GET_UPGRADE_CLOUD_URL_50 = "u/trade/upgradeCloud";
    // 支付宝账户, 请求服务器获取支付信息
    String M_GET_ALIPAY_ORDER_INFO_URL_50 = "c/pay/alipay/prepay";

    /**
     * These fixed strings for platform, version and app name are compile-time constants, so Java
     * inlines them into the classes that use them, and changing them means recompiling those
     * classes too.
     */
    String M_GET_DEVICE = "Android";
    String M_GET_VERSION = "1.5";
    String M_GET_APPNAME = "XF";
}
