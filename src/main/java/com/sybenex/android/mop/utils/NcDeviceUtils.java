/*
 * Returns the target SDK level recorded in the given context's ApplicationInfo.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;

/**
 * 기기와 앱 정보
 */
public class NcDeviceUtils {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
