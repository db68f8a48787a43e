/*
 * A chain link that reports HUAWEI, so checking it binds the service named "huawei".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class HuaweiBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.HUAWEI;
    }
}
