/*
 * Reads brand, manufacturer and model from android.os.Build; String.valueOf turns a null field
 * into the text "null".
 */
package com.belmeno.mgpa.toolkit.util;

import android.os.Build;

public final class DeviceUtil {
    public static String getProductBrand() {
        return String.valueOf(Build.BRAND);
    }

    public static String getProductManufacture() {
        return String.valueOf(Build.MANUFACTURER);
    }

    public static String getProductModel() {
        return String.valueOf(Build.MODEL);
    }
}
