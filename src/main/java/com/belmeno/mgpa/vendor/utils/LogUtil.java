/*
 * Each call reads the proxy into a local once, so a concurrent setProxy(null) can't empty it
 * between check and call; debug also needs the tool's debug mode.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;

import java.util.Locale;

/**
 * The bridge library's log, written through the host's LogTool (silent until one is set).
 */
public final class LogUtil {
    private static IVendorBridge.LogTool proxy;

    public static void setProxy(IVendorBridge.LogTool logTool) {
        proxy = logTool;
    }

    public static void debug(String format, Object... args) {
        IVendorBridge.LogTool tool = proxy;
        if (tool != null && tool.isDebugMode()) {
            // With no args the format passes as is; with args it is formatted in the English
            // locale.
            tool.debug(args.length == 0 ? format : String.format(Locale.ENGLISH, format, args));
        }
    }

    public static void print(String msg) {
        IVendorBridge.LogTool tool = proxy;
        if (tool != null) {
            tool.print(msg);
        }
    }

    public static void error(String msg) {
        IVendorBridge.LogTool tool = proxy;
        if (tool != null) {
            tool.error(msg);
        }
    }
}
