/*
 * A chain link that reports OPPO_COSA, so checking binds the service "oppo_cosa".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class OppoCosaBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO_COSA;
    }
}
