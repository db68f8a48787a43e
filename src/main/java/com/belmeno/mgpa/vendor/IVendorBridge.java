/*
 * Contract for one link to the phone's game service: game data goes out by single key or as a
 * key-to-value map, with separate SSP calls, and system data comes back by VendorKey. LogTool and
 * OSTool let the host supply logging and device data.
 */
package com.belmeno.mgpa.vendor;

import java.util.HashMap;

/**
 * One way to talk to the phone maker's game service.
 */
public interface IVendorBridge {
    void updateGameInfo(int key, String value);

    void updateGameInfo(HashMap<Integer, String> gameInfo);

    void updateGameInfoToSSP(int key, String value);

    void updateGameInfoToSSP(HashMap<Integer, String> gameInfo);

    boolean isSSPAvailable();

    String getSystemData(VendorKey key, String defValue);

    String getSSPHardwareData();

    VendorBridgeType getBridgeType();

    interface LogTool {
        void debug(String content);

        void error(String content);

        void print(String content);

        boolean isDebugMode();
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
