package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;

/**
 * Stand-in for another phone maker's fold-state probe (a device's system setting, not available here):
 * never supported, so FoldScreenHelper uses Jetpack's window layout.
 */
public final class FoldStatusProbeD {
    public static boolean isSupported() {
        return false;
    }

    public static int getFoldStatus(Activity activity) {
        return -1;
    }
}
