/*
 * Reports VIVO_KOG_BINDER; its "vivo" prefix makes binding pass the vivo permission code.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class VivoKogBinderBridge extends VendorBridgeChainNode {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_KOG_BINDER;
    }
}
