package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;

/**
 * One link of the bridge check chain. checkVendorServer binds to this type's game service on the
 * phone (VendorGameService); the first link that binds reports success and ends the check, a link
 * that fails hands on to the next, and the last one ends the check. The head link has no type and
 * no callback; it only starts the chain.
 */
public class VendorBridgeChainNode implements IVendorBridge {
    public VendorBridgeCheckCallback callback;
    public VendorBridgeChainNode nextNode;

    private VendorGameService service;

    public VendorBridgeChainNode() {
    }

    public void checkVendorServer() {
        if (getBridgeType() != VendorBridgeType.NONE) {
            // vivo services want the permission code from the cloud config.
            String permissionCode = getBridgeType().getName().startsWith("vivo") ? ConfigUtil.getVivoPermissionCode() : null;
            service = VendorGameService.bind(getBridgeType().getName(), permissionCode, new VendorGameService.PhoneInfoListener() {
                @Override
                public void onPhoneInfo(String key, String value) {
                    VendorKey vendorKey = VendorKey.getVendorKey(key);
                    if (vendorKey == VendorKey.UNKNOWN) {
                        callback.onUpdatePhoneInfo(key, value);
                    } else {
                        callback.onUpdatePhoneInfo(vendorKey, value);
                    }
                }

                @Override
                public void onBroken() {
                    service = null;
                    callback.onConnectionBroken(VendorBridgeChainNode.this);
                }
            });
            if (service != null) {
                LogUtil.debug("vendor service bound: %s", getBridgeType().getName());
                callback.onConnectSuccess(this);
                callback.onConnectFinished();
                return;
            }
            callback.onConnectFail(this);
        }
        if (nextNode != null) {
            nextNode.checkVendorServer();
        } else if (callback != null) {
            callback.onConnectFinished();
        }
    }

    @Override
    public void updateGameInfo(int key, String value) {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(key, value);
        updateGameInfo(map);
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameInfo) {
        VendorGameService s = service;
        if (s != null) {
            s.onGameInfo(gameInfo, false);
        }
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(key, value);
        updateGameInfoToSSP(map);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameInfo) {
        VendorGameService s = service;
        if (s != null && s.isSspAvailable()) {
            s.onGameInfo(gameInfo, true);
        }
    }

    @Override
    public boolean isSSPAvailable() {
        VendorGameService s = service;
        return s != null && s.isSspAvailable();
    }

    @Override
    public String getSystemData(VendorKey key, String defValue) {
        VendorGameService s = service;
        return s == null ? defValue : s.getSystemData(key.getKeyStr(), defValue);
    }

    @Override
    public String getSSPHardwareData() {
        VendorGameService s = service;
        return s == null ? null : s.getSspHardwareData();
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }
}
