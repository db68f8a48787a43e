package com.belmeno.mgpa.report.impl.tdm;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TDM reporting SDK (not available here): it keeps the device info it is given
 * and logs it.
 */
public final class TDMReport {
    private static final TDMReport INSTANCE = new TDMReport();

    private final Map<String, String> deviceInfo = new HashMap<>();

    public static TDMReport getInstance() {
        return INSTANCE;
    }

    public synchronized void setDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
        Log.i("TDMReport", "device info " + key + " = " + value);
    }
}
