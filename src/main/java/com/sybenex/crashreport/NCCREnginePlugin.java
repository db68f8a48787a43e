/*
 * Exposes static entry points so callers need no reporter instance. Most methods fetch
 * NCCrashReporter.getInstance(), forward their arguments and return the reporter's result where
 * there is one. The only state kept here is the pair of log target names: InitCrashReporter sets
 * them, InitNccr clears them, and LogToUnity checks them before doing anything.
 */
package com.sybenex.crashreport;

import android.app.Activity;

public final class NCCREnginePlugin
{
    /**
     * Both stay null until an init method runs. Because they are static, the last init call
     * decides what every later LogToUnity sees.
     */
    private static String unityLogComponent;
    private static String unityLogFunc;

    public static boolean Pause()
    {
        return NCCrashReporter.getInstance().PauseNccr();
    }

    public static boolean Resume()
    {
        return NCCrashReporter.getInstance().ResumeNccr();
    }

    public static boolean SetAppExtraData(String strExtraData)
    {
        boolean result = NCCrashReporter.getInstance().SetAppExtraData(strExtraData);

        return result;
    }

    public static boolean InitCrashReporter(Activity activity, String strUniqueID, int versionCode, String logComp,
            String logFunc)
    {
        boolean result;

        unityLogComponent = logComp;
        unityLogFunc = logFunc;

        result = NCCrashReporter.getInstance().InitCrashReporter(activity, strUniqueID, versionCode);

        return result;
    }


    public static boolean InitNccr(Activity activity, String strUniqueID, int versionCode)
    {
        boolean result;

        // Clears any names left by an earlier InitCrashReporter call, so LogToUnity returns
        // without logging after this init.
        unityLogComponent = null;
        unityLogFunc = null;

        result = NCCrashReporter.getInstance().InitCrashReporter(activity, strUniqueID, versionCode);

        return result;
    }

    public static void LeaveBreadCrumb(String strLog)
    {
        NCCrashReporter.getInstance().LeaveBreadCrumbs(strLog);
    }

    public static void LogToUnity(String message)
    {
        // Returns early unless both names are non-null and non-empty. Otherwise it only writes the
        // two names to the verbose log.
        if (unityLogComponent == null || unityLogComponent.length() == 0) return;
        if (unityLogFunc == null || unityLogFunc.length() == 0) return;

        NCCRLogManager.v("[ LogToUnity ] unityLogComponent / unityLogFunc = " + unityLogComponent + " / " + unityLogFunc);

    }

    public static void Crash()
    {
        NCCrashReporter.getInstance().TestCrash();
    }

    public static String GetExecutionID()
    {
        return NCCrashReporter.getInstance().GetExecutionID_plugin();
    }

    public static boolean UpdateAppVersion(String strAppVersion, String strAppBuildNumber)
    {
        boolean isResult = NCCrashReporter.getInstance().UpdateAppVersionInfo(strAppVersion, strAppBuildNumber);
        return isResult;
    }

    public static void HandledExceptionLog(String message)
    {
        NCCrashReporter.getInstance().HandledException(message);
    }

    public static void StopCrashReport()
    {
        NCCrashReporter.getInstance();
        NCCrashReporter.StopCrashReport();
    }

    public static void UpdateServerProperty()
    {
        NCCrashReporter.getInstance().UpdateServerProperty();
    }
}
