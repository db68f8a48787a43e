package com.sybenex.crashreport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sybenex.crashreport.Collector.NCCRBreadCrumbs;
import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Collector.NCCRNetworkRequest;
import com.sybenex.crashreport.ExceptionHandler.NCExceptionHandler;
import com.sybenex.crashreport.Net.NCCRNetworkMonitor;
import com.sybenex.crashreport.Net.NCCRSocketStatistics;
import com.sybenex.crashreport.Sender.StoredReportSender;
import com.sybenex.crashreport.Utility.NCCRPropertiesInfinityReader;
import com.sybenex.crashreport.Utility.NCCRPropertiesReader;
import com.sybenex.crashreport.Utility.NCGMVMTypeReader;
import com.sybenex.crashreport.Utility.NccrUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * NC Crash Reporter for Android
 */

@SuppressWarnings("unused")
final public class NCCrashReporter {
    /**
     * 100 means no sampling. Server properties may lower these values.
     */
    private int samplingRate = 100;
    private int exceptionSamplingRate = 100;
    private boolean isInitialized = false;
    private boolean isPaused = false;
    private boolean isLiveApp = true;
    private boolean isEnableNetMonitor = false;
    /**
     * 0 means no exception file has been saved yet, so the 30-second throttle does not apply to
     * the first one.
     */
    private long lastSaveExceptionFileTime = 0;

    private String executionID;
    private String executionIDPrevious;
    private String appStartTime;
    private String appStartTimePrevious;
    private String extraData = null;

    private String dumpPath;
    private Context applicationContext;
    private File dirSaveFileDir;
    private String nccrAppID;
    private String packedModuleFilePath;
    private String vmTypeName;

    private int resultBreakpadInitialize = 0;
    private Dictionary<String, String> moduleDic = new Hashtable<String, String>();
    private NCCRCollector nccrCollector;
    private NCExceptionHandler exceptionHandler;
    private BreakpadManager breakpadManager;
    private StoredReportSender storedReportSender = null;
    private NCCRBreadCrumbs breadCrumbs = null;
    private NCCRNetworkRequest networkRequest = null;
    private NCCRNetworkMonitor networkMonitor = null;

    // Singleton Pattern
    static private volatile NCCrashReporter instance;

    /**
     * @return instance of NCCrashReporter object
     */
    static public NCCrashReporter getInstance() {
        // Double-checked locking: the field is volatile, so a thread that sees a non-null instance
        // also sees the fully constructed object. The lock is taken only while the instance is
        // still missing.
        if (instance == null) {
            synchronized (NCCrashReporter.class) {
                if (instance == null) {
                    instance = new NCCrashReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize NC Crash Reporter with Activity
     * @param activity Activity of application
     * @param nccrAppID NCCR application ID
     * @param logcatCountMax maximum number of Android logcat lines to collect
     * @return returns whether the function was successful (only for demo function)
     */
    @SuppressWarnings("JniMissingFunction")
    static public boolean InitCrashReporter(Activity activity, String nccrAppID, int logcatCountMax) {
        // Only the application context is kept, so the singleton never holds the Activity.
        if (activity == null) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - activity is null");
            return false;
        }

        Application application = activity.getApplication();
        if (application == null) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - activity application is null");
            return false;
        }

        return getInstance().InitCrashReporter(application.getApplicationContext(), nccrAppID, logcatCountMax);
    }

    /**
     * Call this method to emulate a native crash.
     */
    static public void Crash() {
        getInstance().TestCrash();
    }

    /**
     * Get current execution ID
     * @return execution ID String
     */
    static public String GetExecutionID() {
        // Returns "" before initialization instead of null.
        String retString = getInstance().executionID;

        Log.v(NCCRLogManager.tag, "NCCR GetExecutionID - " + retString);

        if (retString == null)
            return "";
        return retString;
    }
    
    /**
     * Send handled exception
     * @param ex exception object to send
     */
    static public void HandledException(@SuppressWarnings("unused") Exception ex) {
        //Converting the stack trace as a string
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // A null ex throws NullPointerException here, before any state check.
        ex.printStackTrace(pw);
        String stacktrace = sw.toString();

        getInstance().HandledException(stacktrace);
    }

    /**
     * Send exception as string
     * @param stacktrace stacktrace as string
     */
    static public void HandledExceptionString(String stacktrace) {
        getInstance().HandledException(stacktrace);
    }

    /**
     * Pause NCCR execution
     */
    static public boolean Pause() {
        return getInstance().PauseNccr();
    }

    /**
     * Stop the native crash handler
     */
    static public void StopCrashReport() {
        NCCRLogManager.v("StopCrashReport");
        getInstance().StopNccr();
    }

    /**
     * Leave a BreadCrumb in NCCR (Recommend this function for developer)
     * BreadCrumb has maximum of 200 records.
     * @param data data to add
     */
    static public void LeaveBreadCrumb(String data) {
        getInstance().LeaveBreadCrumb(data, NCCRBreadCrumbs.BREADCRUMB_TYPE.USER_DEFINED);
    }

    /**
     * Resume NCCR execution
     */
    static public boolean Resume() {
        return getInstance().ResumeNccr();
    }

    /**
     * Set extra data to NCCR to has user specific data with NCCR
     * @param jsonString user specific data in json format
     * @return whether the function was successful (only for demo function)
     */
    static public boolean SetExtraData(String jsonString) {
        return getInstance().SetAppExtraData(jsonString);
    }

    /**
     * Update application version and build number
     * @param version application version string
     * @param buildNumber application build number string
     * @return whether the function was successful (only for demo function)
     */
    static public boolean UpdateAppVersion(String version, String buildNumber) {
        return getInstance().UpdateAppVersionInfo(version, buildNumber);
    }

    /**
     * Initialize NC CrashReporter with Activity
     * @param activity Activity of application
     * @param nccrAppID NCCR application ID
     * @param logcatCountMax maximum number of Android logcat lines to collect
     * @return returns whether the function was successful (only for demo function)
     */
    @SuppressWarnings("JniMissingFunction")
    public boolean InitNccr(Activity activity, String nccrAppID, int logcatCountMax) {
        return InitCrashReporter(activity, nccrAppID, logcatCountMax);
    }

    /**
     * Call this method to crash your application.
     */
    @SuppressWarnings("JniMissingFunction")
    public void TestCrash() {
        // breakpadManager is created in InitCrashReporter. Calling this earlier throws
        // NullPointerException.
        getInstance().breakpadManager.Crash();
    }

    /**
     * Update NCCR server properties
     */
    public void UpdateNccrServerProperty() {
        getInstance().UpdateServerProperty();
    }

    /**
     * Send handled exception
     * @param stacktrace exception stacktrace as string
     */
    public void HandledExceptionLog(String stacktrace) {
        getInstance().HandledException(stacktrace);
    }

    /**
     * @return current execution ID
     */
    public String GetExecutionID_plugin() {
        return GetExecutionID();
    }

    /**
     * Initialize NC Crash Reporter with Application
     * @param application Application object
     * @param nccrAppID NCCR application ID
     * @param logcatCountMax maximum number of Android logcat lines to collect
     * @return returns whether the function was successful (only for demo function)
     */
    @SuppressWarnings("JniMissingFunction")
    public static boolean InitCrashReporter(Application application, String nccrAppID, int logcatCountMax) {
        if (application == null) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - application is null");
            return false;
        }

        return getInstance().InitCrashReporter(application.getApplicationContext(), nccrAppID, logcatCountMax);
    }

    /**
     * Send handled exception
     * @param stacktrace exception stacktrace as string
     */
    public void HandledException(String stacktrace) {
        // If not initialized yet, return without process
        if (!isInitialized) {
            NCCRLogManager.e("HandledException occured. But NCCR is not initialized.");
            return;
        }

        // If NCCR paused, return without process
        if (isPaused) {
            NCCRLogManager.e("HandledException occured. But NCCR is paused.");
            return;
        }

        // A false result means the save was throttled or collection failed, and nothing is sent. A
        // sampled-out exception returns true, so previously stored reports are still sent.
        if (!SaveExceptionInfo(stacktrace, true, NccrUtil.GetUUID()))
            return;

        // If the Exception has created a crash dump event file, send it the event file
        SendStoredReportFiles();
    }

    /**
     * Initialize NC Crash Reporter
     * @param appContext (Activity/Application).getApplicationContext() object
     * @param nccrAppID NCCR application ID
     * @param logcatCountMax maximum number of Android logcat lines to collect
     * @return returns whether the function was successful (only for demo function)
     */
    public boolean InitCrashReporter(Context appContext, String nccrAppID, int logcatCountMax) {
        // Returning true means only that startup has begun. isInitialized becomes true later, in
        // initNccr, after the server properties have been read and applied through
        // UpdateServerProperties.
        Log.v(NCCRLogManager.tag, "Start initialize NCCR - " + nccrAppID);

        if (isInitialized) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - aleady initialized.");
            return false;
        }

        if (appContext == null) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - appContext is null");
            return false;
        }

        this.nccrAppID = nccrAppID;
        applicationContext = appContext;

        if (nccrAppID == null || nccrAppID.length() == 0) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - App ID is empty");
            return false;
        }

        if (nccrAppID.contentEquals("NCCR AppId")) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - Please set NCCR AppId");
            return false;
        }

        if (nccrAppID.contentEquals("NCCR Server Url")) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - Please set NCCR Server Url");
            return false;
        }

        char firstChar;
        // These format checks only log. Initialization continues.
        if (!nccrAppID.contains(".")) {
            Log.e(NCCRLogManager.tag, "App ID is not correct : " + nccrAppID);
        }

        firstChar = nccrAppID.charAt(0);
        if (!(firstChar >= 'A' && firstChar <= 'Z') && !(firstChar >= 'a' && firstChar <= 'z')) {
            Log.e(NCCRLogManager.tag, "App ID is not correct : " + nccrAppID);
        }

        // Init appStartTime, executionID start
        initAppStartTime();
        initExecutionID();

        // Set android AppID. If AppID is empty, set default value. (for demo)
        Config.appID = nccrAppID;
        if (nccrAppID.length() == 0)
            Config.appID = "com.sybenex.nccr.demo";

        // Create BreakpadManager instance
        breakpadManager = new BreakpadManager();

        // Create NCExceptionHandler instance
        exceptionHandler = new NCExceptionHandler();

        // Initialize NCCR Collector
        nccrCollector = new NCCRCollector(applicationContext);

        // Load vm_type using com.sybenex.ncgm.InitiatorEx.getNCGuardInterface on a background thread
        NCGMVMTypeReader ncgmVMTypeReader = new NCGMVMTypeReader(5000, 500, 2, instance);
        new Thread(ncgmVMTypeReader).start();

        // Set maximum number of Andoid LogCat, up to 2,000
        if (logcatCountMax > 2000) {
            nccrCollector.SetLogcatCountMax(2000);
            Log.e(NCCRLogManager.tag, "NCCR is not allowed to collect more than 2000 Android logcat. - " + logcatCountMax);
        } else
            nccrCollector.SetLogcatCountMax(logcatCountMax);

        // Init server properties reader
        NCCRPropertiesInfinityReader propertiesReader = new NCCRPropertiesInfinityReader(instance, Config.NCCFG_URL_SERVER, nccrAppID);
        new Thread(propertiesReader).start();

        return true;
    }

    /**
     * Save exception logs
     * @param exceptionInfo exception string
     * @param handled whether the exception is handled
     * @param exceptionID exception ID
     * @return returns whether the function was successful (only for demo function)
     */
    public boolean SaveExceptionInfo(final String exceptionInfo, boolean handled, final String exceptionID) {
        NCCRLogManager.v("SaveExceptionInfo is handled exception = " + handled);

        long currTime = System.currentTimeMillis();
        // At most one exception file is saved per 30 seconds. For example, with a save at t=0, one
        // at t=29,999 ms is skipped and one at t=30,000 ms is saved. The timestamp is taken before
        // sampling, so a sampled-out exception still starts a new window.
        if (lastSaveExceptionFileTime != 0 && currTime - lastSaveExceptionFileTime < 30000L) {
            NCCRLogManager.v("Skip saveExceptionInfo file : too many exception occurred");
            return false;
        } else
            lastSaveExceptionFileTime = currTime;

        // save breadCrumb
        if (handled)
            LeaveBreadCrumb(exceptionInfo, NCCRBreadCrumbs.BREADCRUMB_TYPE.HANDLED_EXCEPTION, null);
        else
            LeaveBreadCrumb(exceptionInfo, NCCRBreadCrumbs.BREADCRUMB_TYPE.UN_HANDLED_EXCEPTION, null);

        // set crash data type
        NCCRCollector.CRASHDATA_TYPE dataName = NCCRCollector.CRASHDATA_TYPE.STACKTRACE;

        // nextInt(100)+1 gives 1..100, and the exception is kept when the value is at most the
        // rate. A rate of 30 keeps about 30 in 100, and 0 drops all. A dropped exception still
        // returns true, and its breadcrumb has already been recorded.
        if (exceptionSamplingRate != 100 && (new Random().nextInt(100) + 1) > exceptionSamplingRate) {
            NCCRLogManager.v("Handled exception occurred but, it's sampled : " + exceptionSamplingRate);
            return true;
        }

        nccrCollector.SetAppStartTime(appStartTime);

        if (dataName != NCCRCollector.CRASHDATA_TYPE.SAMPLED) {
            nccrCollector.SetStackData(exceptionInfo);
            nccrCollector.SetBreadCrumbs(breadCrumbs.GetBreadCrumbs(handled));
            nccrCollector.SetNetworkRequests(GetNetworkRequest());
            nccrCollector.SetHandledException(handled);
        }

        // save field
        String fileName = dumpPath + "/" + exceptionID + ".tmp";
        String fileNameEX = dumpPath + "/" + exceptionID + ".tracerp";
        try {
            nccrCollector.SetAppCrashTime(TimeStampUtil.getISO8601StringForCurrentDate());
            nccrCollector.SetExtraData(extraData);

            if (!nccrCollector.CollectCrashInfoToFile(dataName, fileName, !isLiveApp, executionID))
                return false;

            File file = new File(fileName);
            if (!file.exists()) {
                NCCRLogManager.v("Save ExceptionInfo temp file failed : " + fileName);
            }

            File file2 = new File(fileNameEX);
            if (file2.exists()) {
                NCCRLogManager.v("Save ExceptionInfo file failed - Aleady same file name exists : " + fileNameEX);
            }

            // A failed rename is only logged; the method still returns true, so the caller goes on
            // to send.
            if (!file.renameTo(file2)) {
                NCCRLogManager.v("Save ExceptionInfo file failed : " + fileNameEX);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Text is encoded as ISO-8859-1, so characters above U+00FF become '?' before hashing. The
     * result is 40 uppercase hex characters.
     */
    private String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();
        return (convertToHex(sha1hash).toUpperCase());
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; 0xA5 becomes "a5". The
     * do-while runs exactly twice per byte. Nibbles are masked with 0x0F, so the sign of the byte
     * does not matter.
     */
    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Send stored crash reports
     * @return whether the function was successful (only for demo function)
     */
    public boolean SendStoredReportFiles() {
        // Check network connection
        if (!nccrCollector.IsNetworkAvalable()) {
            NCCRLogManager.v("SendStoredReportFiles failed : no network connection ");
            return false;
        }

        // create and run the thread
        new Thread(storedReportSender).start();

        return true;
    }

    /**
     * Pause NCCR execution. To restart, call Resume(). Although you resume your application, if you call Pause() then natvie exception handler stop.
     */
    public boolean PauseNccr() {
        if (getInstance().isPaused)
            return true;

        // API functionality works after this code. networkMonitor exists only when monitoring was
        // drawn at initNccr, so it is checked only where it is used.
        if (!getInstance().isInitialized) {
            NCCRLogManager.e("NCCR is not initialized yet !!!");
            return false;
        }

        // isPaused is set before the breadcrumb. NCCR_INFO crumbs pass the paused filter in
        // LeaveBreadCrumb, so the pause itself is still recorded.
        getInstance().isPaused = true;
        getInstance().LeaveBreadCrumb("NCCR is paused.", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO);

        if (getInstance().IsEnableNetMonitor() && getInstance().networkMonitor != null)
            getInstance().networkMonitor.Pause();

        // Stopping Breakpad is why ResumeNccr must run Initialize again rather than simply
        // clearing the flag.
        return getInstance().breakpadManager.Stop();
    }

    /**
     * Resume your application and the crash reporter.
     */
    public boolean ResumeNccr() {
        if (!getInstance().isPaused)
            return true;

        // API functionality works after this code.
        if (!getInstance().isInitialized) {
            NCCRLogManager.e("NCCR is not initialized yet !!!");
            return false;
        }

        // The flag is cleared before Breakpad re-initializes. If Initialize returns 0, the
        // reporter stays unpaused but has no native handler.
        getInstance().isPaused = false;
        getInstance().LeaveBreadCrumb("NCCR is resumed.", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO);

        // Initialize
        getInstance().resultBreakpadInitialize = getInstance().breakpadManager.Initialize(getInstance(),
                getInstance().dumpPath, getInstance().packedModuleFilePath);

        // 0 means failure. initNccr logs 1 and 2 as the two success modes.
        if (getInstance().resultBreakpadInitialize == 0) {
            Log.e(NCCRLogManager.tag, "breakpadManager.Initialize is failed !!!");
            return false;
        }

        if (getInstance().IsEnableNetMonitor() && getInstance().networkMonitor != null)
            getInstance().networkMonitor.Resume();

        return true;
    }

    /**
     * @return ApplicationContext object
     */
    public Context GetApplicationContext() {
        return applicationContext;
    }

    /**
     * @return dump path (is used inside NCCR)
     */
    public String GetDumpPath() {
        return dumpPath;
    }

    /**
     * @return Application ID
     */
    public String GetAppID() {
        return nccrAppID;
    }

    /**
     * @return returns network monitor option flag
     */
    public boolean IsEnableNetMonitor() {
        return isEnableNetMonitor;
    }

    /**
     * Set application VM type. If VM type has real, NCCR set fatal log level to real device
     * @param vmTypeName VM type name string
     * @return whether the function was successful (only for demo function)
     */
    public boolean SetVMName(String vmTypeName) {
        // If vmTypeName is null or length is zero then return
        if (vmTypeName == null || vmTypeName.length() == 0)
            return false;

        this.vmTypeName = vmTypeName;

        nccrCollector.SetVMTypeName(vmTypeName);
        // Only the exact, case-sensitive string "real" marks a real device.
        breakpadManager.SetAndroidRealDevice(this.vmTypeName.equals("real"));

        // commit() writes synchronously, so the VM type is on disk when this returns.
        SharedPreferences settings = applicationContext.getSharedPreferences("nccrPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("nccrPref_vmtype", this.vmTypeName);

        // save the shared preference values
        prefEditor.commit();

        return true;
    }

    /**
     * @return application VM type
     */
    public String GetVMName() {
        // The cached value is used first, then the stored preference, then VM_TYPE.unknown. A
        // stored empty string is returned as-is.
        String ret = vmTypeName;

        if (vmTypeName != null && vmTypeName.length() != 0)
            return ret;

        SharedPreferences settings = GetApplicationContext().getSharedPreferences("nccrPref",
                Context.MODE_PRIVATE);

        vmTypeName = settings.getString("nccrPref_vmtype", null);
        ret = vmTypeName;

        if (vmTypeName == null) {
            NCCRLogManager.v("VM Type = unknown");
            ret = Config.VM_TYPE.unknown.toString();
        }

        return ret;
    }

    /**
     * @return returns exception sampling rate value (0 ~ 100)
     */
    public int GetExceptionSamplingRate() {
        return exceptionSamplingRate;
    }

    /**
     * @return returns sampling rate value (0 ~ 100)
     */
    public int GetSamplingRate() {
        return samplingRate;
    }

    /**
     * Set to NCCR application live mode or development mode.
     * @param isLive live mode
     */
    public void SetAppMode(Boolean isLive) {
        // A null Boolean throws on unboxing. Server properties may later overwrite this flag, and
        // the collectors receive !isLiveApp.
        this.isLiveApp = isLive; // true is Live service, false is Dev service.
        if (this.isLiveApp) {
            NCCRLogManager.v("[ServerProperties] App mode = Live");
        } else {
            NCCRLogManager.v("[ServerProperties] App mode = Dev");
        }
    }

    /**
     * Set application extra data (Application specific data format)
     * @param jsonString extra string
     * @return return whether the function was successful (only for demo function)
     */
    public boolean SetAppExtraData(String jsonString) {
        boolean ret = false;

        // Any exception from the check counts as "not JSON". The previous extraData is then
        // cleared to null rather than kept.
        try {
            JsonParser.parseString(jsonString).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            // jsonString is not in JSON format
            getInstance().extraData = null;
            Log.e(NCCRLogManager.tag, "NCCrashReporter SetExtraData function parameter is not in JSON format");
            return ret;
        } catch (JsonParseException e) {
            // jsonString is not in JSON format
            getInstance().extraData = null;
            Log.e(NCCRLogManager.tag, "NCCrashReporter SetExtraData function parameter is not in JSON format");
            return ret;
        } catch (Exception e) {
            // jsonString is not in JSON format
            getInstance().extraData = null;
            Log.e(NCCRLogManager.tag, "NCCrashReporter SetExtraData function parameter is not in JSON format");
            return ret;
        }

        // extraData is set in memory before persisting. If the context is still null, the save
        // below throws, and the method returns false with the value kept in memory only.
        getInstance().extraData = jsonString;

        Context context = getInstance().GetApplicationContext();

        // Save extra data to shared preference
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "nccrPref", Context.MODE_PRIVATE);

            // apply() writes asynchronously. A process death right after this call can lose the
            // value.
            settings.edit().putString("nccrPref_extraData", getInstance().extraData).apply();

            settings.edit().commit();

            ret = true;
        } catch (Exception e) {
            NCCRLogManager.e("SaveBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * @return extra data
     */
    public String GetExtraData() {
        return extraData;
    }

    /**
     * Load extra data
     * @return return whether the function was successful (only for demo function)
     */
    public boolean LoadExtraData() {
        // Returns false when nothing was saved. extraData is then null.
        if (applicationContext == null)
            return false;

        SharedPreferences settings = applicationContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
        if (settings == null)
            return false;

        extraData = settings.getString("nccrPref_extraData", null);

        return extraData != null;
    }

    /**
     * Update application version and build number
     * @param appVersion application version string
     * @param appBuildNumber application build number string
     * @return whether the function was successful (only for demo function)
     */
    public boolean UpdateAppVersionInfo(String appVersion, String appBuildNumber) {
        if (getInstance().nccrCollector == null)
            return false;

        return getInstance().nccrCollector.UpdateAppVersion(appVersion, appBuildNumber);
    }

    /**
     * Get network monitor option
     * @param samplingRate network monitor rate (0 ~ 100)
     * @return return whether the function was succesful (only for demo function)
     */
    public boolean GetEnableNetMonitor(float samplingRate) {
        // 0 always disables and 100 always enables. Between those, nextFloat()*100 lies in [0,100)
        // and enables when not above the rate. For example, 25 enables about one device in four.
        // Rates above 100 always enable, and negative rates never do.
        boolean ret;

        if (samplingRate == 0) {
            ret = false;
        } else if (samplingRate == 100) {
            ret = true;
        } else {
            // Generate a random number between 0 ~ 100 and compare the sampling rate
            float randomNumber = new Random().nextFloat() * 100.0F;

            if (randomNumber > samplingRate) {
                NCCRLogManager.v("Network monitoring option has been disabled at the specified rate - " + samplingRate);
                ret = false;
            } else
                ret = true;
        }

        return ret;
    }

    /**
     * Update network monitor send interval
     * @param intervalSec second
     * @return whether interval value is valid
     */
    public boolean UpdateNetMonitorSendInterval(final int intervalSec) {
        // The interval is given in seconds and stored in milliseconds; 30 becomes 30000. Values
        // above 2,147,483 overflow the int product.
        if (intervalSec <= 0) {
            NCCRLogManager.v("NetworkMonitor interval must be greater than zero. : " + intervalSec);
            return false;
        }
        if (null == networkMonitor) {
            NCCRLogManager.e("networkMonitor is null !!!");
            return false;
        }

        // save and send collected data, then restart the scheduler with the new interval
        networkMonitor.SaveNetMonitorData();
        SendStoredReportFiles();
        networkMonitor.StopScheduler();
        Config.NCCFG_SEND_NETWORKMONITOR_INTERVAL = intervalSec * 1000;
        networkMonitor.StartScheduler();

        return true;
    }

    /**
     * Add network logs
     * @param networkStat SocketChecker network stat object
     */
    public void AddNetworkMonitorStat(NCCRSocketStatistics networkStat) {
        if (networkMonitor == null) {
            NCCRLogManager.e("networkMonitor is null !!!");
            return;
        }

        if (null == networkRequest) {
            NCCRLogManager.e("networkRequest is null !!!");
            return;
        }

        // Each stat goes to the monitor and to the request history. The history is written at
        // once, so it survives a crash that follows.
        networkMonitor.AddNetworkLog(networkStat);
        networkRequest.AddNetworkRequest(networkStat);
        networkRequest.SaveNetworkRequests();
    }

    /**
     * Load stored network requests
     */
    public void LoadNetworkRequests() {
        if (null == networkRequest) {
            NCCRLogManager.e("networkRequest is null !!!");
            return;
        }

        networkRequest.LoadNetworkRequests();
    }

    /**
     * Start network request to BreadCrumb stream
     * @return return queue for recent network requests
     */
    public Queue<Object> GetNetworkRequest() {
        if (null == networkRequest) {
            NCCRLogManager.e("networkRequest is null !!!");
            return null;
        }

        Queue<Object> breadCrumbsQueue = breadCrumbs.GetBreadCrumbs(false);
        if(breadCrumbsQueue != null) {
            String lastBreadcrumbsTime = "";

            Object object = breadCrumbsQueue.peek();
            // An empty breadcrumb queue falls back to the unfiltered request list.
            if (object == null)
                return networkRequest.GetNetworkRequest();

            try {
                JsonElement job = JsonParser.parseString(object.toString());

                if (job != null) {
                    JsonObject jsonObject = job.getAsJsonObject();
                    if (jsonObject.has("time")) {
                        // convert to string
                        lastBreadcrumbsTime = jsonObject.get("time").getAsString();
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return networkRequest.GetNetworkRequest(lastBreadcrumbsTime);
        } else {
            return networkRequest.GetNetworkRequest();
        }

    }

    /**
     * Clean network requests
     */
    public void ClearNetworkRequests() {
        if (null == networkRequest) {
            NCCRLogManager.e("networkRequest is null !!!");
            return;
        }

        networkRequest.ClearNetworkRequests();
    }

    /**
     * Leave a breadCrumb with the default type
     * @param data data to save
     */
    public void LeaveBreadCrumbs(String data) {
        // Unlike LeaveBreadCrumb, this drops every type while paused, including NCCR_INFO.
        if (getInstance().breadCrumbs == null) {
            NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + data);
            return;
        }

        if (getInstance().isPaused) {
            NCCRLogManager.v("LeaveBreadCrumb is failed. NCCR is paused.");
            return;
        }

        getInstance().breadCrumbs.LeaveBreadCrumb(data);
    }

    /**
     * @return return queue for stored breadCrumbs
     */
    public Queue<Object> GetBreadCrumbs(Boolean isHandledException) {
        if (isPaused) {
            NCCRLogManager.e("GetBreadCrumbs is failed. NCCR is paused.");
            return null;
        }

        if (breadCrumbs == null) {
            NCCRLogManager.e("NCCR is not initialized yet !!! - GetBreadCrumbs");
            return null;
        }

        return breadCrumbs.GetBreadCrumbs(isHandledException);
    }

    /**
     * Clean stored breadCrumbs data
     */
    public void ClearBreadCrumbs() {
        if (breadCrumbs == null) {
            NCCRLogManager.v("NCCR is not initialized yet !!! - ClearBreadCrumbs");
            return;
        }

        breadCrumbs.ClearBreadCrumbs();
    }

    /**
     * Save BreadCrumbs data to NCCR
     */
    public void SaveBreadCrumbs() {
        if (isPaused) {
            NCCRLogManager.e("SaveBreadCrumbs is failed. NCCR is paused.");
            return;
        }

        if (breadCrumbs == null) {
            NCCRLogManager.e("NCCR is not initialized yet !!! - SaveBreadCrumbs");
            return;
        }

        breadCrumbs.SaveBreadCrumbs();
    }

    /**
     * Load breadCrumbs data to NCCR
     */
    public void LoadBreadCrumbs() {
        if (breadCrumbs == null) {
            NCCRLogManager.e("NCCR is not initialized yet !!! - LoadBreadCrumbs");
            return;
        }

        breadCrumbs.LoadBreadCrumbs();
    }

    /**
     * Leave breadCrumbs log with user defined type for data set
     * @param data data to save
     */
    public void LeaveBreadCrumb(String data, NCCRBreadCrumbs.BREADCRUMB_TYPE breadCrumbType) {
        if (breadCrumbs == null) {
            NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + data);
            return;
        }

        // NCCR_INFO is the only type accepted while paused, so pause and resume messages are kept.
        if (isPaused && breadCrumbType != NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO) {
            NCCRLogManager.v("LeaveBreadCrumb is failed. NCCR is paused.");
            return;
        }

        breadCrumbs.LeaveBreadCrumb(data, breadCrumbType);
    }

    /**
     * Leave breadCrumbs log with user defined type
     * @param data data to save
     */
    public void LeaveBreadCrumb(String data, NCCRBreadCrumbs.BREADCRUMB_TYPE breadCrumbType, String metaInfo) {
        if (breadCrumbs == null) {
            NCCRLogManager.v("NCCR is not initialized yet !!! - LeaveBreadCrumb : " + data);
            return;
        }

        // Same paused rule as the two-argument overload. SaveExceptionInfo goes through here with
        // the exception types, so those are dropped while paused.
        if (isPaused && breadCrumbType != NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO) {
            NCCRLogManager.v("LeaveBreadCrumb is failed. NCCR is paused.");
            return;
        }

        breadCrumbs.LeaveBreadCrumb(data, breadCrumbType, metaInfo);
    }

    /**
     * @return returns module name hash value for proguard
     */
    public String GetModuleNameHash(String moduleName) {
        String moduleHashName = null;
        try {
            moduleHashName = SHA1(moduleName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lookup key is the uppercase SHA-1 hex of moduleName.
        return moduleDic.get(moduleHashName);
    }

    /**
     * @return returns random name with fileExtention
     */
    public String GetFileNameFromRandomUUID(@SuppressWarnings("SameParameterValue") String fileExtention) {
        // The result is a 36-character random UUID, a dot, and the extension.
        return UUID.randomUUID().toString() + "." + fileExtention;
    }

    /**
     * Find VM name
     * @return vm type name
     */
    public String FindVMNameString() {
        // Reflection keeps the reporter free of a compile-time dependency on the com.sybenex.ncgm
        // classes. When they are absent, the result is null.
        String result = null;

        try {
            Class iNCGuard = Class.forName("com.sybenex.ncgm.INCGuard");
            Class initiatorExClass = Class.forName("com.sybenex.ncgm.InitiatorEx");

            // InitiatorEx.getNCGuardInterface
            Method ncguardInterfaceTypeMethod = initiatorExClass.getMethod("getNCGuardInterface");

            // Get instance for static function
            Object ncguardBeforeServicePause = ncguardInterfaceTypeMethod.invoke(null);

            // The interface getter is static, so it is invoked with a null target.
            if(ncguardBeforeServicePause != null) {
                // INCGUrd.requestString
                Method ncguardRequestStringMethod = iNCGuard.getMethod("requestString", int.class);

                // execute for finding VM type name
                Object vmTypeNameObject = ncguardRequestStringMethod.invoke(ncguardBeforeServicePause, 0x00010002);
                if (vmTypeNameObject != null) {
                    String typeString = vmTypeNameObject.toString();
                    // Strings shorter than two characters are discarded, and the method returns
                    // null.
                    if (typeString != null && typeString.length() >= 2)
                        result = typeString;
                }
            } else {
                NCCRLogManager.v("Cannot find VM mode. NCGuard is not loaded.");
            }

        } catch (ClassNotFoundException exception) {
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. ClassNotFoundException");
        } catch (IllegalAccessException exception) {
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. IllegalAccessException");
        } catch (InvocationTargetException exception) {
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. InvocationTargetException");
        } catch (NoSuchMethodException exception) {
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM type name. NoSuchMethodException");

            // 10001 : ncgm module not loaded, 10002 : method not supported
            long vmtype = findVMTypeFromOldNCGM();
            if(vmtype == 10001L){
                NCCRLogManager.v("[Ncgm VM Type Reader] Could not find ncgm module");
            } else if(vmtype == 10002L){
                NCCRLogManager.v("[Ncgm VM Type Reader] Could not find ncgm method");
            }

            Enum type = Config.VM_TYPE.Convert(vmtype);

            if(type != null)
                result = type.toString();
        }

        return result;
    }

    /*
     * @brief Get VM Type for older NCGM
     */
    private long findVMTypeFromOldNCGM() {
        // 10002 : method not supported
        long vmClientType = 10002L;

        try {
            Class iNCGuard = Class.forName("com.sybenex.ncgm.INCGuard");
            Class initiatorExClass = Class.forName("com.sybenex.ncgm.InitiatorEx");

            // Get method, InitiatorEx.getNCGuardInterface
            Method ncguardInterfaceTypeMethod = initiatorExClass.getMethod("getNCGuardInterface");

            // Get instance for static function
            Object ncguardBeforeServicePause = ncguardInterfaceTypeMethod.invoke(null);

            if(ncguardBeforeServicePause != null) {
                // Get method, INCGUrd.requestData
                Method ncguardRequestDataMethod = iNCGuard.getMethod("requestData", int.class);

                // REQUEST_VM_TYPE_CLIENTTYPE
                final int REQUEST_VM_TYPE = 0x00010002;
                Object vmTypeObject = ncguardRequestDataMethod.invoke(ncguardBeforeServicePause, REQUEST_VM_TYPE);
                if (vmTypeObject != null && vmTypeObject.toString().length() > 0) {
                    NCCRLogManager.v("VM mode is " + vmTypeObject.toString());
                    vmClientType = Long.parseLong(vmTypeObject.toString());
                }
            } else {
                NCCRLogManager.v("Cannot find VM mode. NCGuard is not loaded.");
                // 10001 : ncgm module not loaded
                vmClientType = 10001L;
            }
        } catch (ClassNotFoundException exception) {
            // VM Detection SDK's class isn't in application.
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. ClassNotFoundException");
        } catch (IllegalAccessException exception) {
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. IllegalAccessException");
        } catch (NoSuchMethodException exception) {
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. NoSuchMethodException");
        } catch (InvocationTargetException exception) {
            Log.w(NCCRLogManager.tag, "Warnning : Cannot find VM types. InvocationTargetException");
        }

        return vmClientType;
    }

    /**
     * Initialize NCCR
     * @return whether its work successfully done.
     */
    private boolean initNccr() {
        // Order matters here. dumpPath must be set before removeAllExtensionFiles and every
        // component that takes it. Leftover .tmp files come from writes that never reached their
        // rename.
        dumpPath = getCrashDumpPath();

        // Remove leftover temporary files
        removeAllExtensionFiles("tmp");

        nccrCollector.Initialize(nccrAppID, dumpPath);

        if (storedReportSender == null) {
            // Created once and reused by every later SendStoredReportFiles call.
            storedReportSender = new StoredReportSender(dumpPath, nccrCollector, 500, true, instance);
        }

        // Load previous execution ID and start time
        nccrCollector.LoadSharedPreferences();

        if (IsEnableNetMonitor()) {
            // create NCCRNetworkMonitor
            networkMonitor = new NCCRNetworkMonitor(instance);

            if (!networkMonitor.Initialize(dumpPath,
                    nccrCollector.GetAppVersion(),
                    nccrCollector.GetAppBuildNumber(),
                    nccrCollector.GetCarriers(),
                    nccrCollector.isWifiConnected())) {
                Log.e(NCCRLogManager.tag, "Initialize failed. - NCCRNetworkMonitor");
                return false;
            }
        }

        // Get packed module path
        if (applicationContext != null && applicationContext.getApplicationInfo() != null) {
            // Read from the application's native library directory. If no ApplicationInfo is
            // available, the path stays null.
            packedModuleFilePath = applicationContext.getApplicationInfo().nativeLibraryDir + "/libnccrid.so";
        }

        // Create breakpad macro instance and set dump path
        resultBreakpadInitialize = breakpadManager.Initialize(instance, dumpPath, packedModuleFilePath);
        if (resultBreakpadInitialize == 0) {
            Log.e(NCCRLogManager.tag, "breakpadManager.Initialize is failed !!!");
            return false;
        }

        // Create ExceptionHandler module
        if (!exceptionHandler.Initialize(instance)) {
            Log.e(NCCRLogManager.tag, "Initialize failed. - ExceptionHandler");
            return false;
        }

        // Load extra data after Breakpad Init
        LoadExtraData();

        // Initialize bread crumbs
        breadCrumbs = new NCCRBreadCrumbs(instance, 200);
        // The saved breadcrumbs are loaded so the previous run's trail can go into its converted
        // dumps. They are cleared further below.
        LoadBreadCrumbs();

        // Initialize network traffic history
        networkRequest = new NCCRNetworkRequest(5, applicationContext);
        LoadNetworkRequests();

        // Change breakpad's crash file to report send url and apply prev executionID
        storedReportSender.ChangeDumpFileToReport(nccrCollector, dumpPath, appStartTimePrevious, !isLiveApp, executionIDPrevious);

        // Remove breakpad's report files to prevent keep infinite queue
        removeAllExtensionFiles("dmp");

        // Remove breadCrumb and networkRequest file
        ClearNetworkRequests();
        ClearBreadCrumbs();

        // Save result value from shared preference
        nccrCollector.SaveSharedPreferences();

        // Crash Reporter for Android is initialized.
        // 1 : initialized with apk packer, 2 : initialized without apk packer
        String startUpInfo = "NC Crash Reporter is initialized.";
        if (resultBreakpadInitialize == 1)
            startUpInfo = "NC Crash Reporter is initialized with apk packer";
        else if (resultBreakpadInitialize == 2)
            startUpInfo = "NC Crash Reporter is initialized without apk packer";

        NCCRLogManager.v(startUpInfo);
        LeaveBreadCrumb(startUpInfo, NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO);

        // Set last, only when every step above has succeeded. HandledException,
        // UnHandledException* and UpdateServerProperty stay no-ops until then.
        isInitialized = true;

        return true;
    }

    /**
     * Init appStartTime(current) and appStartTimePrevious from shared preference
     */
    private void initAppStartTime() {
        // create appStartTime
        appStartTime = TimeStampUtil.getISO8601StringForCurrentDate();

        SharedPreferences settings = applicationContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();

        // load previous start time
        appStartTimePrevious = settings.getString("nccrPref_startTime", "");

        // save current start time
        prefEditor.putString("nccrPref_startTime", appStartTime);

        // save the shared preference values
        prefEditor.commit();

        NCCRLogManager.v("appStartTimePrevious : " + appStartTimePrevious + ", appStartTime : " + appStartTime);
    }

    /**
     * Init executionID(current) and previous executionID from shared preference
     */
    private void initExecutionID() {
        // create executionID (uuid), remove "-" and transform to uppercase
        executionID = (NccrUtil.GetUUID().replace("-", "")).toUpperCase();

        SharedPreferences settings = applicationContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);

        // load previous executionID
        executionIDPrevious = settings.getString("nccrPref_executionID", "");

        SharedPreferences.Editor prefEditor = settings.edit();
        // save current executionID
        prefEditor.putString("nccrPref_executionID", executionID);
        // apply(), unlike the commit() in initAppStartTime, does not wait for the write. A crash
        // right after start may leave the old execution ID on disk.
        prefEditor.apply();
    }

    /**
     * @return Crash dump path string. Get from Getfilesdir
     */
    private String getCrashDumpPath() {
        if (applicationContext == null)
            return null;

        dirSaveFileDir = applicationContext.getFilesDir();

        // If the files directory is not available, fall back to the application private storage
        if (dirSaveFileDir == null || (!dirSaveFileDir.exists() && !dirSaveFileDir.mkdirs())) {
            NCCRLogManager.e("Development mode active, but sdcard is not available.  Make sure you have added\n" +
                    "<uses-permission android:name='android.permission.WRITE_EXTERNAL_STORAGE' />\n" +
                    "to your AndroidManifest.xml file.");
            dirSaveFileDir = applicationContext.getFilesDir();
        }

        File crashDumpFolder = new File(dirSaveFileDir, "app_info");

        if (!crashDumpFolder.exists()) {
            // The mkdir result is not checked. Later writes into the folder fail if it could not
            // be created.
            crashDumpFolder.mkdir();
            NCCRLogManager.v("create folder path = " + crashDumpFolder.getAbsolutePath());
        }

        return crashDumpFolder.toString();
    }

    /**
     * Matches by substring, not suffix. UUID-based report names are hex and contain no 'm', so
     * "tmp" and "dmp" cannot hit them. If dumpPath is not a directory, listFiles returns null and
     * the exception is caught.
     */
    private void removeAllExtensionFiles(String extension) {
        try {
            // delete files from breakpad dump path
            File breakpadFolder = new File(dumpPath);
            if (!breakpadFolder.exists())
                return;

            File[] filesArrayList = breakpadFolder.listFiles();
            if (filesArrayList.length == 0)
                return;

            for (File file : filesArrayList) {
                if (file.isFile()) {
                    if (file.getName().contains(extension))
                        file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Apply NCCR server properties.
     * @param jsonObject A properties data to apply
     * @return returns whether the function was successful (only for demo function)
     */
    public boolean UpdateServerProperties(JsonObject jsonObject) {
        boolean mIsDisabled = false;
        // Keys absent from jsonObject leave the current field values unchanged. If parsing fails,
        // fields already assigned keep their new values.
        float mNetLogSamplingRate = 0;

        try {
            // parse disable flag
            if (jsonObject.has(Config.NCCR_PROPERTIES_DISABLENCCR)) {
                mIsDisabled = jsonObject.get(Config.NCCR_PROPERTIES_DISABLENCCR).getAsBoolean();

                NCCRLogManager.v("NCCR is " + (mIsDisabled ? "disabled" : "enabled"));
            }

            // parse is live service
            if (jsonObject.has(Config.NCCR_PROPERTIES_ISLIVE)) {
                isLiveApp = jsonObject.get(Config.NCCR_PROPERTIES_ISLIVE).getAsBoolean();

                NCCRLogManager.v("App service state is " + (isLiveApp ? "Live" : "Dev"));
            }

            if (jsonObject.has(Config.NCCR_PROPERTIES_SAMPLING)) {
                samplingRate = jsonObject.get(Config.NCCR_PROPERTIES_SAMPLING).getAsInt();
                NCCRLogManager.v("samplingRate = " + samplingRate);
            }

            if (jsonObject.has(Config.NCCR_PROPERTIES_EXCEPTION_SAMPLING)) {
                exceptionSamplingRate = jsonObject.get(Config.NCCR_PROPERTIES_EXCEPTION_SAMPLING).getAsInt();
                NCCRLogManager.v("exceptionSamplingRate = " + exceptionSamplingRate);
            }

            if (jsonObject.has(Config.NCCR_PROPERTIES_NETLOG_SAMPLING)) {
                Number number = jsonObject.get(Config.NCCR_PROPERTIES_NETLOG_SAMPLING).getAsNumber();
                if(number != null) {
                    String log = String.valueOf(number);
                    if(log.length() > 0) {
                        mNetLogSamplingRate = Float.valueOf(log);
                        NCCRLogManager.v("netLogSamplingRate = " + mNetLogSamplingRate);
                    }
                }
            }

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Runs even when parsing failed part-way, because it sits outside the try. In that case
        // mNetLogSamplingRate stays 0 and monitoring turns off. It must run before initNccr below,
        // which creates networkMonitor only when this flag is set. The random draw repeats on
        // every call, so re-applying properties can flip the flag.
        isEnableNetMonitor = GetEnableNetMonitor(mNetLogSamplingRate);
        NCCRLogManager.v("Network monitor is " + (isEnableNetMonitor ? "enabled" : "disabled"));

        // if NCCR is disabled, then stop process and return false
        if (mIsDisabled) {
            NCCRLogManager.v("[NCCR] NCCR is disabled");

            // If NCCR is initialized, NCCR will be paused
            // Otherwise, NCCR isn't initialized
            if (isInitialized)
                Pause();

            return false;
        } else {
            // If NCCR disabled before, NCCR will be run
            if (!isInitialized) {
                if (!initNccr()) {
                    return false;
                }

                // Create/save runrp, run events
                if (!SaveRunInfo(NccrUtil.GetUUID())) {
                    return false;
                }

                // Send unsent crash events
                if (!SendStoredReportFiles()) {
                    return false;
                }
            } else
                ResumeNccr();
        }

        return true;
    }

    /**
     * Save run information
     * @param runID uuid for saving run information
     * @return return whether the function was successful (only for demo function)
     */
    public boolean SaveRunInfo(String runID) {
        // temporary saved for this, then it's renamed to runID.runrp
        String fileName = dumpPath + "/" + runID + ".tmp";
        String fileNameRP = dumpPath + "/" + runID + ".runrp";

        // Uses the same .tmp-then-rename scheme as exception files. Here every failure returns
        // false, but a thrown exception still falls through to true.
        try {
            if (!nccrCollector.CollectRunInfoToFile(fileName, executionID))
                return false;

            File file = new File(fileName);
            if (!file.exists()) {
                NCCRLogManager.e("Save RunInfo temp file failed : " + fileName);
                return false;
            }

            File file2 = new File(fileNameRP);
            if (file2.exists()) {
                NCCRLogManager.e("Save RunInfo file failed - Aleady same file name exists : " + fileNameRP);
                return false;
            }

            if (!file.renameTo(file2)) {
                NCCRLogManager.e("Save RunInfo file failed : " + fileNameRP);
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void StopNccr() {
        NCCRLogManager.v("StopCrashReport");
        // breakpadManager exists only after InitCrashReporter.
        breakpadManager.Stop();
    }

    /**
     * Save unhandled exceptions occurring while using apps.
     * if not call this function, NCCR error log isn't saved.
     * <p/>
     * It is recommended to use except when using Native Exception Method under Normal Mode.
     * <p/>
     * Note. Operation can be not guaranteed when unhandled exception occurred in the catch block.
     * @param ex java exception to save
     */
    public void UnHandledExceptionLog(Exception ex) {
        // If not initialized yet, return without process
        if (!isInitialized) {
            NCCRLogManager.e("UnHandledException occured. But NCCR is not initialized.");
            return;
        }

        // If NCCR paused, return without process
        if (isPaused) {
            NCCRLogManager.e("UnHandledException occured. But NCCR is paused.");
            return;
        }

        //Converting the stack trace as a string
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String stacktrace = sw.toString();

        // The state checks repeat inside UnHandledExceptionString. This path only saves the report
        // and starts no send, unlike HandledException.
        UnHandledExceptionString(stacktrace);
    }

    /**
     * Save unhandled exceptions occurring while using apps.
     * if not call this function, NCCR error log isn't saved.
     * <p/>
     * It is recommended to use except when using Native Exception Method under Normal Mode.
     * <p/>
     * Note. Operation can be not guaranteed when unhandled exception occurred in the catch block.
     * @param stacktrace exception stacktrace saved to string format
     */
    public boolean UnHandledExceptionString(String stacktrace) {
        // If not initialized yet, return without process
        if (!isInitialized) {
            NCCRLogManager.e("UnHandledException occured. But NCCR is not initialized.");
            return false;
        }

        // If NCCR paused, return without process
        if (isPaused) {
            NCCRLogManager.e("UnHandledException occured. But NCCR is paused.");
            return false;
        }

        return SaveExceptionInfo(stacktrace, false, NccrUtil.GetUUID());
    }

    /**
     * To apply the server properties value that was changed, use this function.
     */
    public void UpdateServerProperty() {
        // If not initialized yet, return without process
        if (!isInitialized) {
            NCCRLogManager.e("Failed to UpdateServerPorperty : NCCR is not initialized.");
            return;
        }

        // Init server properties reader
        NCCRPropertiesReader propertiesReader = new NCCRPropertiesReader(Config.NCCFG_URL_SERVER, Config.appID, instance);
        new Thread(propertiesReader).start();
    }
}
