package com.belmeno.mgpa.deviceid;

import android.content.Context;

/**
 * Stand-in for the optional device-id (OAID) library; it is reached only by reflection. The OAID
 * comes from the phone maker's id service, which is not here: unless a test (or host) sets one with
 * {@link #setDeviceOaid}, every request answers code 1 (not supported) and an empty id.
 */
public final class DeviceIDHelper {
    /** What the library hands back: code 0 = success. */
    public static final class CertInfo {
        public final int code;

        CertInfo(int code) {
            this.code = code;
        }
    }

    private static volatile String deviceOaid = null;
    private static IDeviceIDGetter.LogTool logTool;

    public static void setDeviceOaid(String oaid) {
        deviceOaid = oaid;
    }

    public static String getVersionName() {
        return "stand-in-1.0";
    }

    public static void registerTool(IDeviceIDGetter.LogTool log, IDeviceIDGetter.OSTool os) {
        logTool = log;
    }

    public static void getOAID(Context context, IDeviceIDGetter listener) {
        String oaid = deviceOaid;
        if (logTool != null) {
            logTool.debug("oaid requested, present: " + (oaid != null));
        }
        listener.onComplete(new CertInfo(oaid == null ? 1 : 0), oaid == null ? "" : oaid);
    }
}
