package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.tencent.grobot.system.AppContexts;

/**
 * Sizes of the screen and its bars. Lengths in dp unless the name says px.
 */
public class ViewUtils {
    private ViewUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Status bar height in px. */
    public static int getStatusBarHeight(Context context) {
        return dimen(context.getResources(), "status_bar_height");
    }

    /** Navigation bar height in dp; 0 without a host or a navigation bar. */
    public static int getNavHeight() {
        Context context = AppContexts.host();
        if (context == null || !checkHasNavigationBar()) {
            return 0;
        }
        return px2dip(context, dimen(context.getResources(), "navigation_bar_height"));
    }

    public static boolean checkHasNavigationBar() {
        Context context = AppContexts.host();
        if (context == null) {
            return false;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** A notch is taken as high as the status bar, in dp. */
    public static int getNotchSize() {
        Context context = AppContexts.host();
        return context == null ? 0 : px2dip(context, getStatusBarHeight(context));
    }

    /** Whether the host activity's window has a display cutout. */
    public static boolean isNotchScreen() {
        Context context = AppContexts.hostActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return false;
        }
        View decor = ((Activity) context).getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /** vivo phones give their notch size in dp rather than px. */
    public static boolean isVivoSomePhones() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
