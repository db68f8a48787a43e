package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

/**
 * The bridge library's copy of the app context.
 */
public final class AppUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
