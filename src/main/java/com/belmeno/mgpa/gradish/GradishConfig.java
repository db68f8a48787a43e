package com.belmeno.mgpa.gradish;

/**
 * Switches of the native wrapper, read from the SDK's ini settings.
 */
public final class GradishConfig {
    public static boolean isEnable() {
        return ConfigManager2.getInstance().getBoolean(SdkConstants.SDK_NAME + "_GRADISH");
    }

    public static boolean isDebugIdEnable() {
        return ConfigManager2.getInstance().getBoolean(SdkConstants.SDK_NAME + "_DEBUG_ID");
    }
}
