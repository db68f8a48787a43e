/*
 * Gates Android log output by a fixed minimum level, writing a message only when its own level is
 * at or above level.
 */
package com.belmeno.mgpa.gradish;

import android.util.Log;

/**
 * @file com.belmeno.mgpa.gradish/MgpaLog.java
 * @brief 上层日志
 */
public final class MgpaLog {

    /**
     * With the level at WARN (5 in android.util.Log), verbose messages (2) are dropped and error
     * messages (6) are written.
     */
    private static int level = Log.WARN ;

    public static void verbose(final String tag, final String msg) {
        if ( level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void error(final String tag, final String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

}
