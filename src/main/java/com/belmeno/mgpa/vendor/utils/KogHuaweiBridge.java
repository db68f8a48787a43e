/*
 * A chain link that reports KOGHUAWEI, so checking binds the service "koghuawei".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class KogHuaweiBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.KOGHUAWEI;
    }
}
