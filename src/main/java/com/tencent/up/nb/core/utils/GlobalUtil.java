/*
 * Process-wide holder for SDK settings: the debug flag, the default package type (initially 1),
 * the default module id and SD directory, a list of HippyAPIProvider instances, and a log
 * interface with its tag. Each setting has an overloaded getter and setter with the same name.
 * destroy only clears the singleton, so the next getInstance builds fresh defaults, while
 * references obtained earlier keep the old state.
 */
package com.tencent.up.nb.core.utils;

import com.tencent.mtt.hippy.HippyAPIProvider;

import java.util.ArrayList;

public class GlobalUtil {
    protected static final String TAG = "GlobalUtil";
    protected static GlobalUtil mInstance;
    private   boolean isDebug = false;
    private   int defaultPackageType = 1;
    private   ArrayList<HippyAPIProvider> hippyPackages = new ArrayList<>();
    private   LogInterface mLogInterface;
    private   String       logTag;
    private   String       defaultPackageSDDir = "";
    private String defaultModuleId = "";

    protected GlobalUtil()
    {

    }

    public static synchronized GlobalUtil getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new GlobalUtil();
        }

        return mInstance;
    }



    public void defaultModuleID(String moduleId){
        defaultModuleId = moduleId;
    }

    public String defaultPackageSDDir() {
        return defaultPackageSDDir;
    }

    public int defaultPackageType() {
        return defaultPackageType;
    }

    /**
     * The providers are copied into the held list, replacing its contents; a null argument leaves
     * the list as it was.
     */
    public void setHippyPackages(ArrayList<HippyAPIProvider> packages)
    {
        if (packages != null && hippyPackages != null)
        {
            hippyPackages.clear();
            hippyPackages.addAll(packages);
        }
    }

    public void setLogInterface(String logTag,LogInterface mLogInterface)
    {
        this.mLogInterface = mLogInterface;
        this.logTag = logTag;
    }

    /*
     * get defaultModuleID info
     */
    public String defaultModuleID()
    {
        return defaultModuleId;
    }

    public void defaultPackageSDDir(String defaultPackageSDDir){
        this.defaultPackageSDDir = defaultPackageSDDir;
    }
    public void defaultPackageType(int type) {
        this.defaultPackageType = type;
    }


    public void destroy() {
        mInstance = null;
    }


    /**
     * Returns the held list itself, so changes a caller makes to it are seen by later readers.
     */
    public ArrayList<HippyAPIProvider> getHippyPackages() {
        return hippyPackages;
    }


    public LogInterface getLogInterface()
    {
        return mLogInterface;
    }

    public String getLogTag()
    {
        // A null tag, for example before setLogInterface is called, is returned as "".
        return logTag == null ? "" : logTag;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }
}
