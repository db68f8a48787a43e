package com.tencent.up.nb.core.manager;

import com.tencent.up.nb.core.utils.FileUtil;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Reads the config of an unpacked bundle: the JSON file config.json in its directory, with the
 * ConfigBean field names (moduleId, webUrl, baseEntry, businessEntry, miniSdkVersion). Never
 * null: no config file gives an empty bean (no bundle there), an unreadable one errorCode
 * ERROR_BAD_CONFIG.
 */
public class ResFileManager {
    private static final String TAG = "ResFileManager";
    public static final String CONFIG_FILE = "config.json";
    public static final int ERROR_BAD_CONFIG = 1002;

    public static ConfigBean getConfig(String dirPath) {
        ConfigBean bean = new ConfigBean();
        if (dirPath == null) {
            return bean;
        }
        File file = new File(dirPath, CONFIG_FILE);
        if (!file.isFile()) {
            return bean;
        }
        try {
            JSONObject json = new JSONObject(new String(FileUtil.getByteFromFile(file.getPath()), StandardCharsets.UTF_8));
            bean.moduleId = json.optString("moduleId", "");
            bean.webUrl = json.optString("webUrl", "");
            bean.baseEntry = json.optString("baseEntry", "");
            bean.businessEntry = json.optString("businessEntry", "");
            bean.miniSdkVersion = json.optInt("miniSdkVersion", 0);
        } catch (Exception e) {
            TLog.e(TAG, "getConfig " + file + ": " + e);
            bean = new ConfigBean();
            bean.errorCode = ERROR_BAD_CONFIG;
        }
        return bean;
    }
}
