/*
 * Events a chain link raises while checking and after binding; phone data arrives by VendorKey or,
 * for unknown keys, by raw string.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorKey;

public interface VendorBridgeCheckCallback {
    void onConnectSuccess(IVendorBridge bridge);

    void onConnectFail(IVendorBridge bridge);

    void onConnectFinished();

    void onConnectionBroken(IVendorBridge bridge);

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
