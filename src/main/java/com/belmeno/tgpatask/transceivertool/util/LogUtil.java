/*
 * Thin static pass-through to android.util.Log at the debug, info and error levels.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

public final class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
