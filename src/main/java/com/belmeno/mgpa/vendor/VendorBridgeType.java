/*
 * Names each way of reaching the phone's game service, each with its lower-case string.
 */
package com.belmeno.mgpa.vendor;

import java.util.Locale;

public enum VendorBridgeType {
    NONE("none"),
    SOCKET("socket"),
    KOGSOCKET("kogsocket"),
    XIAOMI("xiaomi"),
    HUAWEI("huawei"),
    KOGHUAWEI("koghuawei"),
    OPPO("oppo"),
    OPPO_COSA("oppo_cosa"),
    VIVO_BINDER("vivo_binder"),
    VIVO_KOG_BINDER("vivo_kog_binder"),
    VIVO_SOCKET("vivo_socket"),
    TGPABINDER_COMMON("tgpabinder_common"),
    TGPABINDER_INTERNATIONAL("tgpabinder_international"),
    STANDARD_BINDER_V1("standard_binder_v1"),
    STANDARD_BINDER_V2("standard_binder_v2"),
    SAMSUNG_COMMON("samsung2"),
    SAMSUNG_INTERNATIONAL("samsung");

    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** By name, any case; NONE when unknown. */
    public static VendorBridgeType getTypeByStr(String name) {
        for (VendorBridgeType type : values()) {
            // The input is lower-cased in the English locale before matching, so "XiaoMi" gives
            // XIAOMI; null or unmatched gives NONE. Strings differ from constant names: "samsung2"
            // gives SAMSUNG_COMMON, "samsung" gives SAMSUNG_INTERNATIONAL.
            if (name != null && type.name.equals(name.toLowerCase(Locale.ENGLISH))) {
                return type;
            }
        }
        return NONE;
    }
}
