/*
 * Detects whether the host activity's screen has a notch and how large it is, caching both in
 * memory and in the "settings_grobot" shared preferences so a stored result is reused across
 * launches. On API 28 and above it reads the DisplayCutout from the decor view's root window
 * insets, which are null until the view is attached; below that it relies on ViewUtils device
 * checks. notchSizeCompat returns per-edge insets as left, top, right, bottom and depends on
 * isNotch, and on older APIs also on notchSize.
 */
package com.tencent.grobot.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.up.nb.core.utils.TLog;

public class Screens {
    private static final String TAG = "Screens";
    private static final int INVALID_NOTCH = -1;
    private static final class Holder {
        public static final Screens INSTANCE = new Screens();
    }

    /**
     * Both start at -1 for not yet known; notchSize then holds whatever the last computation
     * produced.
     */
    public int isNotch = INVALID_NOTCH;
    public int notchSize = INVALID_NOTCH;

    public static boolean isNotch() {
        boolean ret = false;
        // Preferences are read only while the in-memory flag is unknown; with no host context,
        // detection continues without the stored value.
        if (Holder.INSTANCE.isNotch == INVALID_NOTCH) {
            Context ctx = AppContexts.host();
            if (null != ctx) {
                SharedPreferences preferences = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
                Holder.INSTANCE.isNotch = preferences.getInt("is_notch", INVALID_NOTCH);
            } else {
                TLog.d(TAG, "isNotch, no context");
            }
        }
        // a stored value of 0 means the screen has a notch
        if (Holder.INSTANCE.isNotch > INVALID_NOTCH) {
            ret = Holder.INSTANCE.isNotch == 0;
            TLog.d(TAG, "isNotch, already ret=" + ret);
            return ret;
        }
        // The early returns below leave the flag at -1 and store nothing, so a call made before
        // the window has insets is retried on the next call instead of caching false.
        final Context ctx = AppContexts.hostActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!(ctx instanceof Activity)) {
                TLog.d(TAG, "isNotch, no act");
                return false;
            }
            final Activity act = (Activity) ctx;
            final View decorView = act.getWindow().getDecorView();
            if (null == decorView) {
                TLog.d(TAG, "isNotch, no decorView.");
                return false;
            }
            final WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (null == windowInsets) {
                TLog.d(TAG, "isNotch, no insets");
                return false;
            }
            final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (null == displayCutout) {
                TLog.d(TAG, "isNotch, no cutout");
                return false;
            }
            // Any bounding rectangle counts as a notch, whatever its size or edge.
            ret = (displayCutout.getBoundingRects() != null && displayCutout.getBoundingRects().size() != 0);
        } else {
            ret = ViewUtils.isNotchScreen();
        }

        // Written through the activity context obtained here, while the read used host(); both
        // resolve to the same app's preferences file.
        Holder.INSTANCE.isNotch = ret ? 0 : 1;
        if (null != ctx) {
            SharedPreferences preferences = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            preferences.edit().putInt("is_notch", Holder.INSTANCE.isNotch).apply();
        }
        TLog.d(TAG, "isNotch, ret=" + ret);
        return ret;
    }

    @Deprecated
    public static int notchSize() {
        // When isNotch is false, 0 is returned without reading the size cache, so a stored size is
        // used only while a notch is detected.
        if (!isNotch()) {
            TLog.d(TAG, "notchSize, no notch");
            return 0;
        }
        if (Holder.INSTANCE.notchSize == INVALID_NOTCH) {
            Context ctx = AppContexts.host();
            if (null != ctx) {
                SharedPreferences preferences = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
                Holder.INSTANCE.notchSize = preferences.getInt("notch_size", INVALID_NOTCH);
            } else {
                TLog.d(TAG, "notchSize, no context");
            }
        }
        // A stored 0 counts as known, so a cutout whose safe insets are all zero is cached as 0
        // and not measured again.
        if (Holder.INSTANCE.notchSize > INVALID_NOTCH) {
            TLog.d(TAG, "notchSize, already ret=" + Holder.INSTANCE.notchSize);
            return Holder.INSTANCE.notchSize;
        }
        final Context ctx = AppContexts.hostActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!(ctx instanceof Activity)) {
                TLog.d(TAG, "notchSize, no act");
                return 0;
            }
            final Activity act = (Activity) ctx;
            final View decorView = act.getWindow().getDecorView();
            if (null == decorView) {
                TLog.d(TAG, "notchSize, no decorView.");
                return 0;
            }
            final WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (null == windowInsets) {
                TLog.d(TAG, "notchSize, no insets");
                return 0;
            }
            final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (null == displayCutout) {
                TLog.d(TAG, "notchSize, no cutout");
                return 0;
            }

            // Only one edge is used, in the order top, left, right, bottom; e.g. top 0, left 80 px
            // and right 80 px take the left value.
            if (0 != displayCutout.getSafeInsetTop()) {
                Holder.INSTANCE.notchSize = ViewUtils.px2dip(ctx, displayCutout.getSafeInsetTop());
            } else if (0 != displayCutout.getSafeInsetLeft()) {
                Holder.INSTANCE.notchSize = ViewUtils.px2dip(ctx, displayCutout.getSafeInsetLeft());
            } else if (0 != displayCutout.getSafeInsetRight()) {
                Holder.INSTANCE.notchSize = ViewUtils.px2dip(ctx, displayCutout.getSafeInsetRight());
            } else {
                Holder.INSTANCE.notchSize = ViewUtils.px2dip(ctx, displayCutout.getSafeInsetBottom());
            }
        } else if (ViewUtils.isVivoSomePhones()) {
            if (null == ctx) {
                TLog.d(TAG, "notchSize, no ctx");
                return 0;
            }
            Holder.INSTANCE.notchSize = ViewUtils.dip2px(ctx, ViewUtils.getNotchSize());
        } else {
            Holder.INSTANCE.notchSize = ViewUtils.getNotchSize();
        }
        // Saved under "notch_size" only when an activity context exists; otherwise the value lives
        // in memory for this process.
        if (null != ctx) {
            SharedPreferences preferences = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            preferences.edit().putInt("notch_size", Holder.INSTANCE.notchSize).apply();
        }
        TLog.d(TAG, "notchSize, ret=" + Holder.INSTANCE.notchSize);
        return Holder.INSTANCE.notchSize;
    }

    /**
     * On API 28 and above each slot is a cutout safe inset converted with px2dip, and every
     * failure path returns four zeros.
     */
    public static int[] notchSizeCompat() {
        if (!isNotch()) {
            TLog.d(TAG, "notchSizeCompat, no notch");
            return new int[]
                    {
                            0,
                            0,
                            0,
                            0
                    };
        }
        // Unlike notchSize, this branch neither reads nor writes the size cache and recomputes
        // from the live cutout on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Context ctx = AppContexts.hostActivity();
            if (!(ctx instanceof Activity)) {
                TLog.d(TAG, "notchSizeCompat, no act");
                return new int[]
                        {
                                0,
                                0,
                                0,
                                0
                        };
            }
            final Activity act = (Activity) ctx;
            final View decorView = act.getWindow().getDecorView();
            if (null == decorView) {
                TLog.d(TAG, "notchSizeCompat, no decorView.");
                return new int[]
                        {
                                0,
                                0,
                                0,
                                0
                        };
            }
            final WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (null == windowInsets) {
                TLog.d(TAG, "notchSizeCompat, no insets");
                return new int[]
                        {
                                0,
                                0,
                                0,
                                0
                        };
            }
            final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (null == displayCutout) {
                TLog.d(TAG, "notchSizeCompat, no cutout");
                return new int[]
                        {
                                0,
                                0,
                                0,
                                0
                        };
            }
            return new int[]{
                    ViewUtils.px2dip(ctx, displayCutout.getSafeInsetLeft()),
                    ViewUtils.px2dip(ctx, displayCutout.getSafeInsetTop()),
                    ViewUtils.px2dip(ctx, displayCutout.getSafeInsetRight()),
                    ViewUtils.px2dip(ctx, displayCutout.getSafeInsetBottom())};
        }

        // order is left, top, right, bottom; portrait puts the notch on top
        int index = 0;
        // E.g. a portrait or reverse-portrait activity gives index 1 and {0, size, 0, 0}; any
        // other orientation, or no activity, puts the size in the left slot as {size, 0, 0, 0}.
        final Context ctx = AppContexts.hostActivity();
        if (ctx instanceof Activity) {
            int orientation = FuncUtils.getOrientation((Activity)ctx);
            index  = (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ? 1 : 0;
        }

        final int[] ret = new int[]{0, 0, 0, 0};
        for (int i = 0; i < ret.length; ++i) {
            if (i == index) {
                // notchSize repeats the isNotch check, which now hits the cached flag, and its
                // value fills the one chosen slot.
                ret[index] = notchSize();
            } else {
                ret[i] = 0;
            }
        }
        return ret;
    }

    private Screens() {}
}
