/*
 * Holds one static context set by init; before init, getAppContext returns null and
 * getGamePackageName returns an empty string.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;

/**
 * Holds the game's application context, set when the SDK starts.
 */
public final class AppUtil {
    private static volatile Context appContext;

    public static void init(Context context) {
        // Uses the passed context itself when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getGamePackageName() {
        return appContext == null ? "" : appContext.getPackageName();
    }
}
