/*
 * Routes each log line either to the host's LogInterface or to android.util.Log. The sink is read
 * from GlobalUtil on every call, so a sink set later takes effect from the next line on. All four
 * level methods share the same branch.
 */
package com.tencent.up.nb.core.utils;

import android.util.Log;

/**
 * nb's log: each line goes to the host's LogInterface with the host's tag before its own, or to
 * android.util.Log when the host set none.
 */
public class TLog {

    public static void d(String tag, String msg) {
        LogInterface log = GlobalUtil.getInstance().getLogInterface();
        if (log != null) {
            // Only the host sink gets the prefixed tag: a host tag "Game:" and the tag
            // "ResManager" give "Game:ResManager". The message is passed unchanged.
            log.d(GlobalUtil.getInstance().getLogTag() + tag, msg);
        } else {
            // String.valueOf turns a null msg into the text "null" before it reaches
            // android.util.Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        LogInterface log = GlobalUtil.getInstance().getLogInterface();
        if (log != null) {
            log.i(GlobalUtil.getInstance().getLogTag() + tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        LogInterface log = GlobalUtil.getInstance().getLogInterface();
        if (log != null) {
            log.w(GlobalUtil.getInstance().getLogTag() + tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        LogInterface log = GlobalUtil.getInstance().getLogInterface();
        if (log != null) {
            log.e(GlobalUtil.getInstance().getLogTag() + tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
