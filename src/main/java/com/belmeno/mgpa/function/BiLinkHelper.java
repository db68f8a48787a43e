/*
 * Gives callers the bi-link feature switch from ConfigManager and the JSON config returned by
 * ConfigLoader.load.
 */
package com.belmeno.mgpa.function;

import com.belmeno.mgpa.gradish.ConfigLoader;
import com.belmeno.mgpa.gradish.ConfigManager;

import org.json.JSONObject;

public class BiLinkHelper {
    public static boolean isFuncOpen() {
        return ConfigManager.getInstance().config.biLinkFuncOpen;
    }

    public static JSONObject getConfig() {
        return ConfigLoader.load();
    }
}
