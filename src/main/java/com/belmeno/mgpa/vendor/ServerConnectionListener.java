/*
 * Receives connection outcomes and phone data, the data keyed by VendorKey or by raw string.
 */
package com.belmeno.mgpa.vendor;

public interface ServerConnectionListener {
    void onConnectSuccess(VendorBridgeType vendorType);

    void onConnectFail();

    void onConnectFinished();

    void onConnectionBroken();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
