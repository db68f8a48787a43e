package com.belmeno.mgpa.gradish;

/**
 * The keys of the game data the game sends, by number.
 */
public enum DataType {
    UNKNOWN(0),
    SCENE(1),
    FPS(2),
    CPU_LEVEL(3),
    GPU_LEVEL(4),
    COMMOND_ID(5),
    THREAD_TID(6),
    LIGHT_THREAD_TID(7),
    RESET_THREAD_TID(8),
    USERS_COUNT(9),
    NET_LATENCY(10),
    OPEN_ID(11),
    NET_LATENCY_OPT_SCENE(12),
    LOCAL_WIFI_OPTIMIZE(13),
    WIFI_UPLINK_OPTIMIZE(14),
    NET_SMART_SELECTION(15);

    private final int value;

    DataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }

    public String getKeyStr() {
        return String.valueOf(value);
    }

    /**
     * UNKNOWN for a number without a type, never null.
     */
    public static DataType fromValue(int value) {
        for (DataType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
