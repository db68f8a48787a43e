/*
 * One shared, eagerly made instance holding the unique id and support config as plain public
 * fields.
 */
package com.belmeno.mgpa.vendor.utils;

public final class VendorDataHolder {
    private static final VendorDataHolder INSTANCE = new VendorDataHolder();

    public String uniqueId;
    public VendorSupportConfig supportConfig;

    public static VendorDataHolder getInstance() {
        return INSTANCE;
    }
}
