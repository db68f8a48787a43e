package com.belmeno.mgpa.vendor.utils;

/**
 * Settings the vivo services need when a bridge binds to them.
 */
public final class ConfigUtil {
    private static String vivoPermissionCode;
    private static String vivoGameFlags;

    public static void setVivoPermissionCode(String code) {
        vivoPermissionCode = code;
    }

    public static void setVivoGameFlags(String flags) {
        vivoGameFlags = flags;
    }

    public static String getVivoPermissionCode() {
        return vivoPermissionCode;
    }
}
