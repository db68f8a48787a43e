/*
 * Lazily created singleton that holds SDK settings read from an ini file in the SDK cache
 * directory. init builds the cache path, fills an absent or empty file from the bundled asset,
 * then loads the file into a Properties object. getString, getBoolean and isDebugEnabled read that
 * object afterwards. Before init, or after a failed load, keys are missing, so getString returns
 * null and the boolean readers return false.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ConfigManager2 {
    private static final String configTag;
    public static final String configFileName;
    public static final String configIniName;
    public static final String configAssetPath;
    public static final String debugFlagKey;

    Properties properties;

    private Context context;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ConfigManager2 instance;

    static {
        // All names derive from SDK constants; configIniName equals configFileName, and the asset
        // path is that name inside an SDK-named asset folder.
        configFileName = SdkConstants.SDK_NAME + "Config.ini";
        configIniName = configFileName;
        configAssetPath = SdkConstants.SDK_NAME + File.separator + configIniName;
        debugFlagKey = SdkConstants.SDK_NAME + "_DEBUG";
        configTag = SdkConstants.SDK_PREFIX + "_config";
        instance = null;
    }

    private ConfigManager2() {
        properties = new Properties();
        // The app context is captured once here and later used to open the bundled asset.
        context = AppUtil.getAppContext();
    }

    // Copies the bundled config from assets into the given file unless it already has content.
    private void copyAssetIfMissing(File file) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            // The asset is opened before the size check, so a missing asset throws IOException and
            // is only logged.
            inputStream = context.getResources().getAssets().open(configAssetPath);
            // Rechecked here as well as in init; a file that already has content is left
            // untouched.
            if (!file.exists() || file.length() == 0) {
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream, so any count of zero or less ends the copy
                    // and flushes what was written.
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        fileOutputStream.flush();
                        break;
                    }
                }
            }
        } catch (IOException unused) {
            // A partly written file is deleted so that init retries the copy next time instead of
            // loading a truncated file.
            if (fileOutputStream != null) {
                CloserUtil.close(fileOutputStream);
                file.delete();
            }
            LogUtil.warn("copy config.ini failed!");
        } catch (Throwable th) {
            CloserUtil.close(fileOutputStream);
            CloserUtil.close(inputStream);
            throw th;
        }
        CloserUtil.close(fileOutputStream);
        CloserUtil.close(inputStream);
    }

    public static ConfigManager2 getInstance() {
        if (instance == null) {
            synchronized (ConfigManager2.class) {
                if (instance == null) {
                    instance = new ConfigManager2();
                }
            }
        }
        return instance;
    }

    private void loadProperties(File file) {
        FileInputStream fileInputStream = null;
        try {
            FileInputStream fileInputStream2 = new FileInputStream(file);
            fileInputStream = fileInputStream2;
            // A load failure is only logged, so lookups for keys that were not read return null or
            // false.
            properties.load(fileInputStream2);
        } catch (Exception unused) {
            LogUtil.warn("load config.ini failed!");
        } catch (Throwable th) {
            CloserUtil.close(fileInputStream);
            throw th;
        }
        CloserUtil.close(fileInputStream);
    }

    public boolean isDebugEnabled() {
        return getBoolean(debugFlagKey);
    }

    public boolean getBoolean(String key) {
        String property = properties.getProperty(key);
        // Only "1" or "true" in any letter case counts as true; a missing key, "0", "yes" and
        // every other value give false.
        return "1".equals(property) || "true".equalsIgnoreCase(property);
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public void init() {
        File file = new File(SdkUtil.getCacheDir() + File.separator + configIniName);
        // An absent or empty file is refreshed from the asset here.
        if (!file.exists() || file.length() == 0) {
            copyAssetIfMissing(file);
        }
        // The file can still be absent when the asset copy failed, and then nothing is loaded.
        if (file.exists()) {
            loadProperties(file);
        } else {
            LogUtil.print("can not find config ini in assets!");
        }
    }
}
