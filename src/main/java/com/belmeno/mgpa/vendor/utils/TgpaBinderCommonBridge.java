/*
 * A chain link that reports TGPABINDER_COMMON, so checking binds the service "tgpabinder_common".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class TgpaBinderCommonBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_COMMON;
    }
}
