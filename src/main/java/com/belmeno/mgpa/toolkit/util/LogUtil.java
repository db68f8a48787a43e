/*
 * Two sets of helpers: d, i and e take the caller's tag, while debug, print, warn and error use
 * Constants.TAG. Only d and debug check the debug flag; the rest always write.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import com.belmeno.mgpa.gradish.Constants;

import java.util.Locale;

/**
 * The SDK's log: android.util.Log under one tag. Debug lines are written only while the debug
 * switch is on (the "MGPA_DEBUG" key of the SDK's ini settings).
 */
public final class LogUtil {
    /**
     * Volatile so a switch made on one thread is seen by loggers on others; off until set.
     */
    private static volatile boolean debugLogOpen = false;

    public static void setDebugLogOpen(boolean open) {
        debugLogOpen = open;
    }

    public static boolean isDebugLogOpen() {
        return debugLogOpen;
    }

    public static void d(String tag, String msg) {
        if (debugLogOpen) {
            // String.valueOf logs a null message as "null" instead of passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String format, Object... args) {
        if (debugLogOpen) {
            // With no args the format is logged as is, so a lone '%' doesn't throw; with args the
            // English locale fixes number formatting, e.g. debug("%.1f", 1.5f) logs "1.5".
            Log.d(Constants.TAG, args.length == 0 ? format : String.format(Locale.ENGLISH, format, args));
        }
    }

    public static void print(String msg) {
        Log.i(Constants.TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(Constants.TAG, msg);
    }

    public static void error(String msg) {
        Log.e(Constants.TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(Constants.TAG, msg, t);
    }
}
