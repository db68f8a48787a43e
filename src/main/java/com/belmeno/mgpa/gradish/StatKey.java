/*
 * Statistic names, each bound to the short key string that getKey returns, such as FPS_AVG to
 * "fpsAvg".
 */
package com.belmeno.mgpa.gradish;

public enum StatKey {
    TIME_RELATIVE("time"),
    FPS_AVG("fpsAvg"),
    MATCH_MARK("matchMark"),
    SDK_SCENEID_SUPPORT("sceneIdSupport"),
    MATCH_STATE("matchState"),
    TEMP_LEVEL("tempLevel"),
    DYNAMIC_SETTING("dynamicSetting");

    private final String key;

    StatKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
