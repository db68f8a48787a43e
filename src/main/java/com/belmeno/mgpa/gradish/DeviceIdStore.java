package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

/**
 * Keeps the vendor service's unique id in the SDK's preferences.
 */
public final class DeviceIdStore {
    public static void saveUniqueId(String uniqueId) {
        SharedPrefUtil.put("vendorUniqueId", uniqueId);
    }
}
