/*
 * A chain link that reports OPPO, so checking binds the service "oppo".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class OppoBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }
}
