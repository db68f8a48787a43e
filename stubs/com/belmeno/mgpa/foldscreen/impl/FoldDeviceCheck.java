package com.belmeno.mgpa.foldscreen.impl;

import com.belmeno.mgpa.gradish.SystemPropertyReader;

/**
 * Stand-in for the phone makers' fold-device checks (system properties of the device). It answers
 * from one property, "ro.config.foldable" ("true"/"1"), which no phone here sets.
 */
public final class FoldDeviceCheck {
    public static boolean isFoldDevice() {
        String value = SystemPropertyReader.getSystemProperty("ro.config.foldable", "");
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
