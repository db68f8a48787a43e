/*
 * A chain link that reports STANDARD_BINDER_V1, so checking binds the service
 * "standard_binder_v1".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class StandardBinderV1Bridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V1;
    }
}
