/*
 * Holds two haptic switches that ConfigParser overwrites on each parse; both read false until a
 * config has been parsed.
 */
package com.belmeno.mgpa.gradish;

/**
 * Haptic switches of the cloud config.
 */
public final class CloudConfig {
    static boolean standardHapticEnforced;
    static boolean androidHapticEnabled;

    public static boolean isStandardHapticEnforced() {
        return standardHapticEnforced;
    }

    public static boolean isAndroidHapticEnabled() {
        return androidHapticEnabled;
    }
}
