/*
 * Static device helpers: brand, model and OS release read straight from Build, device info
 * delegated to Devices, and a process-wide GUID that setGUID replaces only with a non-empty value.
 * getVersion joins verName and BuildNo with an underscore.
 */
package com.tencent.grobot.common;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.grobot.system.Devices;

public class DeviceUtils {
    public static final String BuildNo = "2024/12/12 11:06";
    public static String verName = "3.1.0";
    public static String guid = "";
    public static void setGUID(String strDeviceID) {
        if (!TextUtils.isEmpty(strDeviceID)) {
            guid = strDeviceID;
        }
    }
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceInfo() {
        return Devices.getDeviceInfo();
    }

    public static String getGUID() {
        return guid;
    }
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersion() {
        return verName + "_" + BuildNo;
    }
}
