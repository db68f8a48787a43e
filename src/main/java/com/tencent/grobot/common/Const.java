/*
 * Holds the SDK's fixed values: preference file names and keys, local directory names, broadcast
 * actions, server base addresses and request paths, module error codes with their messages, and a
 * public key string. Every member is a static final constant read by other classes, and the class
 * itself cannot be instantiated.
 */
package com.tencent.grobot.common;

/**
 * constants variable for GRobot SDK project.
 */
public class Const {

    /**
     * FuncUtils.getSharedPreferences joins this with "_" and ID_MODULE_XIAOYUE to form its
     * preference file name.
     */
    public static final String PREFERENCE_NAME = "sharepefs_nb";
    public static final String SP_SDK = "settings_grobot";
    public static final String SP_ARGS_IS_NOTCH = "is_notch";
    public static final String SP_ARGS_NOTCH_SIZE = "notch_size";
    public static final String SP_ARGS_DEVICE_ID = "device_id";

    public static final String VERSION = "3.15.2a";
    public static final String SP_ARGS_DEVICE_BRAND = "device_brand";
    public static final String SP_ARGS_SYSTEM_MODEL = "system_model";
    public static final String SP_ARGS_RUNNING_SYSTEM = "running_system";
    public static final String SP_ARGS_SYSTEM_VERSION = "system_version";
    public static final String DIR_DATA = "grobot";
    public static final String DIR_PRELOAD = "preload";
    public static final String DIR_FONT = "font";
    public static final String BROADCAST_ACTION_CONFIGURATION_CHANGE = "android.intent.action.CONFIGURATION_CHANGED";
    public static final String BROADCAST_ACTION_CLOSE = "com.tencent.grobot.internal.action_close";

    public static final String SP_ARGS_DEFAULT_URL_MODULE =
            "default_url_module_";
    public static final String SP_ARGS_URL_MODULE =
            "url_module_";
    public static final String SP_ARGS_DEFAULT_MD5_MODULE = "default_md5_module_";
    public static final String SP_ARGS_MD5_MODULE =
            "md5_module_";
    public static final String SP_ARGS_FONT_SET =
            "grobot_extra_fonts";
    public static final String SP_ARGS_FONT = "grobot_extra_font_";
    public static final String SP_ARGS_CHECK_SECURITY = "check_security";
    public static final String ID_MODULE_XIAOYUE = "GRobotSDK";
    public static final String URL_MODULE_LOCAL =
            "https://localhost?mid=xiaoyue";

    public static final String URL_BASE =
            "https://sdk.xy.example";
    /**
     * Path constants start with a slash, and URL_BASE and URL_BASE_TEST end without one, so a path
     * can be appended to either base directly.
     */
    public static final String URL_REPORT_UPDATER = "/native/sdk/log/report";
    public static final String URL_BASE_TEST =
            "https://testsdk.xy.example";
    public static final String URL_PATH_UPDATER_V1 = "/native/pack/url";
    public static final String URL_PATH_UPDATER_V2 = "/native/pack/nburl";
    public static final String URL_SECURITY = "https://tool.xy.example/v3/xiaoyue/sdk/setting/whitelist_v2";
    /**
     * The URL type codes are strings, "1" and "2", so they are compared with equals rather than as
     * ints.
     */
    public static final String URL_TYPE_DOWNLOADURL = "1";
    public static final String URL_TYPE_WEBURL       = "2";
    // 错误码
    /**
     * 模块为空
     */
    public static final int ERROR_CODE_NB_EMPTY_MODULE = 1102;
    /**
     * 获取模块地址失败
     */
    public static final int ERROR_CODE_NB_FETCH_FAILED = 1103;
    /**
     * 模块下载失败
     */
    public static final int ERROR_CODE_NB_DOWNLOAD_FAILED = 1104;
    /**
     * SDK初始化失败
     */
    public static final int ERROR_CODE_NB_INIT_FAILED = 1105;
    /**
     * 模块壳子不存在
     */
    public static final int ERROR_CODE_NB_NO_VIEW = 1201;
    /**
     * Each message belongs to the ERROR_CODE_NB_ constant with the same suffix, so adding an error
     * means adding both a code and a message.
     */
    public static final String ERROR_MSG_NB_EMPTY_MODULE = "moduleId/moduleName is empty";
    public static final String ERROR_MSG_NB_FETCH_FAILED = "fetch url failed";
    public static final String ERROR_MSG_NB_DOWNLOAD_FAILED = "fetch url parse respone";
    public static final String ERROR_MSG_NB_INIT_FAILED = "sdk init failed";
    public static final String ERROR_MSG_NB_NO_VIEW = "NBView not exist";
    public static final String pubKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGpFRfh2wg2khc5D6Ae725MGHvIlhjMpCouGHB0Aeqou23P4IV9zHeRDh1Oa7J3vwpo+L+F/F88+iNXzsB7LIZHhziXqRvnMSFqtYnYwQrD4/GfIelTPAOoZpBJJr8Y7u9J+zB/BDGcoR4XlCm3YuqFOrgXjXqUW8hcdRhpuaSkwIDAQAB";

    /**
     * Throwing, rather than only being private, also stops an instance from being created through
     * reflection.
     */
    private Const() {
        // 私有构造函数，确保不可以实例化本类的对象
        throw new UnsupportedOperationException("Can not create an object.");
    }

}
