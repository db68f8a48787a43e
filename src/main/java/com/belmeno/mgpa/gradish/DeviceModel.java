/*
 * Returns the device model from Build.MODEL, reading it once and caching it for later calls.
 */
package com.belmeno.mgpa.gradish;

import android.os.Build;

public class DeviceModel {
    private static volatile String cachedModel;

    public synchronized static String getModel() {
        if (cachedModel != null) {
            return cachedModel;
        }

        cachedModel = Build.MODEL;
        return cachedModel;
    }
}
