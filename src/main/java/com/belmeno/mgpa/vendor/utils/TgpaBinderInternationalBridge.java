/*
 * A chain link reporting TGPABINDER_INTERNATIONAL, so checking binds the service
 * "tgpabinder_international".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class TgpaBinderInternationalBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_INTERNATIONAL;
    }
}
