/*
 * Forwards each of nb's four log levels to the matching android.util.Log call under the same tag.
 */
package com.tencent.grobot.log;

import android.util.Log;

import com.tencent.up.nb.core.utils.LogInterface;

/**
 * Where nb's log lines go while GRobot runs: the Android log.
 */
public class LogImpl implements LogInterface {
    @Override
    public void d(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null" instead of passing null on to
        // Log.
        Log.d(tag, String.valueOf(msg));
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
