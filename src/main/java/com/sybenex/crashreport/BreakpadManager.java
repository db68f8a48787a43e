/*
 * Wraps a native crash-dump library for Java callers. The static block loads the library.
 * Initialize records the NCCrashReporter and starts the native side through InitBreakPad. The
 * instance methods forward to static natives or to that stored reporter, so Initialize must run
 * before GetModuleHash, which dereferences it.
 */
package com.sybenex.crashreport;

public class BreakpadManager
{

    static 
    {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method here can be called. If it can't be found, System.loadLibrary throws
        // UnsatisfiedLinkError.
        System.loadLibrary("nccr");
    }   


    
    private static final String LOG_TAG = "[BreakPad NativeLog] ";    
    private NCCrashReporter crashReporter;
    
    public int Initialize(NCCrashReporter crashReporter, String strAppID, String strServerUrl)
    {
        this.crashReporter = crashReporter;

        return InitBreakPad(strAppID, strServerUrl);
    }
    
    public int BreakpadDumpCallback()
    {
        return 1;
    }

    
    public static native void CrashNullReference();
    
    public static native int InitBreakPad(String strAppID, String strServerUrl);
    
    public static native void SetAndroidRealDeviceMode(boolean enable);
    
    public static native boolean Terminate();    

    public void Crash()
    {
        CrashNullReference();
    }
    
    public String GetDumpFileName()
    {
        String strFileName = "test.dmp";
        
        NCCRLogManager.v("BreakpadManager::GetDumpFileName : " + strFileName);
        
        return strFileName;
    }
    
    public String GetModuleHash(String strModuleName)
    {    
        return crashReporter.GetModuleNameHash(strModuleName);
    }
    
    public void SetAndroidRealDevice(boolean isRealDevice)
    {
        SetAndroidRealDeviceMode(isRealDevice);    
    }
    
    public boolean SetDumpFileName(String strFileName)
    {
        return true;
    }    
    
    public boolean Stop()
    {
        return Terminate();
    }
    
}
