// Stand-in for the X5 web view SDK (an outside SDK of its maker, not taken from a registry), over android.webkit:
// the X5 core can't be had here, so it never gets initialised and the system web view is used.
package com.tencent.smtt.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        /** true when the X5 core runs the web views, false when the system web view does. */
        void onViewInitFinished(boolean x5Core);
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /** The system web view is the only one here, forced or not. */
    public static void forceSysWebView() {
    }

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return context.getPackageName();
    }
}
