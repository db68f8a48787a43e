/*
 * A chain link that reports SAMSUNG_COMMON, so checking binds the service "samsung2".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class SamsungCommonBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_COMMON;
    }
}
