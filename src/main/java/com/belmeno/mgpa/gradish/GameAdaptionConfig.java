/*
 * Reads a game-adaption JSON object into public fields, with defaults for the optional keys, and
 * keeps the object in a static, so getConfig returns the last object passed to any instance.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class GameAdaptionConfig {
    private static final String adaptionKey = Constants.prefix + "_gameAdaption";
    private static JSONObject config = null;

    public static JSONObject getConfig() {
        return config;
    }

    public int apiVersion;
    public int gameCode;
    public String license;

    public int gameCodeQega;
    public int qegaApiVersion;

    /**
     * Returns false for null input or when the required gameCode is missing or not an int; the
     * static is replaced before parsing, so it holds the object even when parsing fails.
     */
    public boolean parseConfig(JSONObject json) {
        if (json == null) {
            return false;
        }
        config = json;
        try {
            apiVersion = json.optInt("apiVersion", 100);
            gameCode = json.getInt("gameCode");
            license = json.optString("license", "");

            gameCodeQega = json.optInt("gameCodeQega", 0);
            qegaApiVersion = json.optInt("qegaApiVersion", 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
