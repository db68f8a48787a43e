package com.tencent.grobot.system;

import android.content.Context;
import android.os.Build;

import com.tencent.grobot.common.Const;

/**
 * The device as the pages and reports see it. A cloud-gaming host marks its devices with the
 * preference "running_system" = "cloud" in "settings_grobot".
 */
public class Devices {
    private Devices() {
    }

    public static String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String deviceBrand() {
        return Build.BRAND;
    }

    public static String model() {
        return Build.MODEL;
    }

    public static String getDeviceInfo() {
        return deviceBrand() + " " + model() + " Android " + systemVersion() + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isRunningOnCloudSystem(Context context) {
        return "cloud".equals(context.getApplicationContext().getSharedPreferences(Const.SP_SDK, Context.MODE_PRIVATE)
                .getString(Const.SP_ARGS_RUNNING_SYSTEM, ""));
    }
}
