/*
 * Reads the asset into one static Properties table on each init call, and the getters serve the
 * four settings from it with defaults. Because init clears the table first, a failed or missing
 * read leaves every getter on its default rather than on older values. Getters called before init
 * also see the defaults.
 */
package com.tencent.grobot.gcloud.account;

import android.content.Context;

import com.tencent.grobot.system.Texts;
import com.tencent.up.nb.core.utils.TLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The game's MSDK settings, read from the asset msdk_config.ini (lines key=value: wxAppId,
 * qqAppId, gameKey, gameId). Missing values are empty, a missing game id -1.
 */
public class MSDKIniConfig {
    private static final String TAG = "MSDKIniConfig";
    public static final String ASSET = "msdk_config.ini";
    private static final Properties VALUES = new Properties();

    private MSDKIniConfig() {
    }

    public static synchronized void init(Context context) {
        VALUES.clear();
        try {
            String text = Texts.read(context.getAssets().open(ASSET));
            // A null text is treated like an empty file, leaving only the defaults.
            if (text != null) {
                VALUES.load(new StringReader(text));
            }
        } catch (IOException e) {
            TLog.d(TAG, "no " + ASSET + ": " + e);
        }
    }

    public static String wxAppId() {
        return VALUES.getProperty("wxAppId", "");
    }

    public static String qqAppId() {
        return VALUES.getProperty("qqAppId", "");
    }

    public static String gameKey() {
        return VALUES.getProperty("gameKey", "");
    }

    public static int gameID() {
        try {
            // Whitespace around the number is trimmed. A value that isn't an integer, such as
            // "abc", gives -1 through the catch, the same as a missing key.
            return Integer.parseInt(VALUES.getProperty("gameId", "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
