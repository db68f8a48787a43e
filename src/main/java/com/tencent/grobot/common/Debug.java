package com.tencent.grobot.common;

import com.tencent.up.nb.core.utils.TLog;

/**
 * Debug text sent by a page.
 */
public class Debug {
    private Debug() {
    }

    public static void debug(String msg) {
        TLog.d("GRobotDebug", msg);
    }
}
