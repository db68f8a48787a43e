/*
 * Maps each phone-data key's number and string to a constant and marks which keys are blocked.
 */
package com.belmeno.mgpa.vendor;

/**
 * Keys of the data the phone's game service sends. Blocked keys stay inside the SDK.
 */
public enum VendorKey {
    /**
     * Numbers run 0 to 9 in declaration order.
     */
    UNKNOWN(0, "unknown", true),
    UNIQUE_ID(1, "uniqueId", false),
    STRATEGY_SUPPORT(2, "strategySupport", true),
    SCENE_SUPPORT(3, "sceneSupport", true),
    TEMPERATURE_LEVEL(4, "temperatureLevel", false),
    FREQUENCY_LEVEL(5, "frequencyLevel", false),
    FREQUENCY_SIGNAL(6, "frequencySignal", false),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(7, "preDownloadServiceSwitch", false),
    /**
     * These two constants use mixed-case names; refer to them exactly as written.
     */
    FrameInterpolation(8, "frameInterpolation", false),
    SuperResolution(9, "superResolution", false);

    private final int key;
    private final String keyStr;
    /**
     * True only for UNKNOWN, STRATEGY_SUPPORT and SCENE_SUPPORT.
     */
    private final boolean block;

    VendorKey(int key, String keyStr, boolean block) {
        this.key = key;
        this.keyStr = keyStr;
        this.block = block;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return keyStr;
    }

    public boolean block() {
        return block;
    }

    /** UNKNOWN for a key string without a key. */
    public static VendorKey getVendorKey(String keyStr) {
        for (VendorKey key : values()) {
            // Case-sensitive, so "uniqueId" gives UNIQUE_ID but "uniqueid" gives UNKNOWN; null
            // also gives UNKNOWN, since equals(null) is false.
            if (key.keyStr.equals(keyStr)) {
                return key;
            }
        }
        return UNKNOWN;
    }
}
