/*
 * A chain link that reports KOGSOCKET, so checking binds the service "kogsocket".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class KogSocketBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.KOGSOCKET;
    }
}
