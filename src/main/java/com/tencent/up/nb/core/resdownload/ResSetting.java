/*
 * Holds the cache state for one resource type: a directory at rootPath + resType + "/", created
 * when the object is built, and a SharedPreferences file named after the type. That file is opened
 * on the first getSharedPreferences call, in private mode through the application context.
 * ResManager builds one per type and reads the directory and preferences through it.
 */
package com.tencent.up.nb.core.resdownload;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.up.nb.core.utils.TLog;

import java.io.File;

/**
 * 缓存对象,用于各业务保存自己的缓存配置的对象
 * 每个对象维护自己的缓存资源
 */

public class ResSetting
{
    private static final String TAG = "ResSetting";
    private String resType;
    private String       cachePath;
    private SharedPreferences mSp;
    private Context mContext;


    public ResSetting(Context context, String resType, String rootPath)
    {
        this.resType = resType;
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held for the life of this object.
        mContext = context.getApplicationContext();
        initDir(rootPath + resType + "/");
    }

    private void initDir(String cachePath)
    {
        this.cachePath = cachePath;

        File dir = new File(cachePath);

        if (!dir.exists())
        {
            try
            {
                // Only thrown exceptions are logged; later file writes under this path rely on the
                // directory existing.
                dir.mkdirs();
            }
            catch (Exception e)
            {
                TLog.e(TAG, "initDir mkdirs" + e);
            }
        }
    }

    public SharedPreferences getSharedPreferences()
    {
        if (mSp == null)
        {
            initSp();
        }

        return mSp;
    }

    private void initSp()
    {
        mSp = mContext.getSharedPreferences(resType, 0);
    }

    public String getCachePath()
    {
        return cachePath;
    }

    public Context getContext()
    {
        return mContext;
    }

    public String getResType()
    {
        return resType;
    }
}
