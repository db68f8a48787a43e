/*
 * Reads and writes string values in the private "mgpa_prefs" file through AppUtil's context, which
 * must be set first.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public final class SharedPrefUtil {
    private static SharedPreferences prefs() {
        return AppUtil.getAppContext().getSharedPreferences("mgpa_prefs", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply writes to disk in the background; the new value is readable at once.
        prefs().edit().putString(key, value).apply();
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
