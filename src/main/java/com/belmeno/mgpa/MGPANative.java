/*
 * Java bridge to a native library: it declares the native entry points and loads the library named
 * "tgpa" through tryLoadLibrary, which records success in a static flag. Under standard JNI rules,
 * a native method called before its library is loaded fails with UnsatisfiedLinkError, so callers
 * are expected to check tryLoadLibrary first. The private helpers only forward to LogUtil and
 * GradishConfig.
 */
package com.belmeno.mgpa;

import android.content.Context;

import com.belmeno.mgpa.gradish.GradishConfig;
import com.belmeno.mgpa.gradish.LibraryLoader;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

public final class MGPANative {
    /**
     * Becomes true only after a successful load. A failed load leaves it false, so the next
     * tryLoadLibrary call tries again.
     */
    private static boolean sIsSupportGradishWrapper = false;

    private static boolean isDebug() {
        return LogUtil.isDebugLogOpen();
    }

    /**
     * Natives marked synchronized lock on MGPANative.class, so at most one of them runs at a time
     * across threads.
     */
    public static synchronized native String dbg();

    public static native String getIVParameter();

    public static native String getKey();

    public static native long getThreadAffinity(int pid, int tid);

    public static native int handleClose();

    public static native String handleFetchTuples();

    public static native String handleGetParam(int paramId);

    public static native int handleHandshake(String identity, String version, int type, String extra);

    public static native int handleHeartBeat();

    public static native int handleInit(String packageName, String version, String config, int type, int flags);

    public static native int handleReportData(String key, String value);

    public static native int handleUpdateTuples(String tuples);

    /**
     * Returns true at once if an earlier call already loaded the library. Otherwise it loads
     * "tgpa" with the application context, logs the outcome, and caches and returns the result.
     */
    public static boolean tryLoadLibrary() {
        if (sIsSupportGradishWrapper) {
            return true;
        }
        sIsSupportGradishWrapper = LibraryLoader.load(AppUtil.getAppContext(), "tgpa");
        if (sIsSupportGradishWrapper) {
            LogUtil.print("load native lib success!!!");
        }
        else {
            LogUtil.error("load native lib failed!!!");
        }

        return sIsSupportGradishWrapper;
    }

    public static native void init();

    public static native boolean isRouterAvailable();

    private static boolean isGradishEnable() {
        return GradishConfig.isEnable();
    }

    private static boolean isGradishDebugIDEnable() {
        return GradishConfig.isDebugIdEnable();
    }

    public static native boolean isRouterSupported(String name, int major, int minor, boolean strict);

    public static synchronized native String live(Context context);

    public static native boolean setThreadAffinity(int tid, int[] cores, int count);

    public static synchronized native String yje(Context context);

    public static synchronized native boolean yje_larysvc(Context context);

    public static synchronized native String yje_v8(Context context);

    public static synchronized native String zkf(Context context);

    public static synchronized native String zkf_v8(Context context);
}
