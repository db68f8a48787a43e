/*
 * A static shortcut that writes a message at LogUtil's debug level.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

public final class SdkLogger {
    public static void log(String msg) {
        LogUtil.debug(msg);
    }
}
