/*
 * Gives the bridge library the phone's manufacturer, asking the host's OSTool when one is set.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Build;

import com.belmeno.mgpa.vendor.IVendorBridge;

public final class OSUtil {
    private static IVendorBridge.OSTool proxy;

    public static void setProxy(IVendorBridge.OSTool osTool) {
        proxy = osTool;
    }

    /** From the host's OSTool, else Build.MANUFACTURER. */
    public static String getManufacturer() {
        IVendorBridge.OSTool tool = proxy;
        String manufacturer = tool != null ? tool.getManufacturer() : Build.MANUFACTURER;
        // A null answer becomes an empty string, so callers never get null.
        return manufacturer == null ? "" : manufacturer;
    }
}
