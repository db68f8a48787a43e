package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/**
 * The vendor section of the cloud config, as the game adaption reads it.
 */
public final class VendorConfig {
    static JSONObject config;

    /** Null until a cloud config with a "vendor" section arrived. */
    public static JSONObject getConfig() {
        return config;
    }
}
