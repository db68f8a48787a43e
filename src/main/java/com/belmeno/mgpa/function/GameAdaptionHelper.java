/*
 * Exposes the game adaption switch from ConfigManager, the adaption and vendor JSON configs, and
 * starts an optional adaption manager by reflection.
 */
package com.belmeno.mgpa.function;

import com.belmeno.mgpa.gradish.ConfigManager;
import com.belmeno.mgpa.gradish.GameAdaptionConfig;
import com.belmeno.mgpa.gradish.VendorConfig;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

import org.json.JSONObject;

public class GameAdaptionHelper {
    public static boolean isFuncOpen() {
        return ConfigManager.getInstance().config.gameAdaptionFuncOpen;
    }

    public static JSONObject getConfig() {
        return GameAdaptionConfig.getConfig();
    }

    public static JSONObject getVendorConfig() {
        return VendorConfig.getConfig();
    }

    public static void checkAndStart() {
        try {
            // Looks up the class by name, builds it with its no-argument constructor and calls
            // prepare; if any step throws, only a warning is logged.
            Reflect.onClass("com.belmeno.mgpa.selfadaption.GameAdaptionManager").create().call("prepare");
        } catch (Exception e) {
            LogUtil.warn("gameadaption module do not exist!");
        }
    }

}
