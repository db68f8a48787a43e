package com.tencent.grobot.common;

import android.os.SystemClock;

/**
 * A click within MIN_INTERVAL_MS of the one before is a fast (double) click.
 */
public class FastClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick = -MIN_INTERVAL_MS;

    private FastClickUtils() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < MIN_INTERVAL_MS;
        lastClick = now;
        return fast;
    }
}
