package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/**
 * The BiLink section of the cloud config.
 */
public final class ConfigLoader {
    static JSONObject biLinkConfig;

    /** Null until a cloud config with a "biLink" section arrived. */
    public static JSONObject load() {
        return biLinkConfig;
    }
}
