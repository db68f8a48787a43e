package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.text.TextUtils;
import android.util.Log;

/**
 * The part's log over android.util.Log; an empty tag becomes "MSDKPixUI", a null message "null".
 */
public final class MSDKLog {
    private static final String TAG = "MSDKPixUI";

    private MSDKLog() {
    }

    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? TAG : tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }
}
