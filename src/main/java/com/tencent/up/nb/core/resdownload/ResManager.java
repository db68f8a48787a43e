/*
 * Keeps one cache setting (directory plus SharedPreferences) per resource type, and decides
 * whether a script bundle can be served from disk or must be downloaded. init must run for a type
 * before any other call that uses it, because getResSetting returns null for an unknown type and
 * every caller dereferences it. checkAndDownloadRes looks for the bundle under
 * cachePath/moduleId/md5(url)/. If that is absent, it falls back to an older bundle recorded for
 * the same moduleId, and otherwise hands the URL to startDownloadTask. A URL stays in
 * downloadingUrl from the start of its task until onResStateChanged reports the result, and that
 * call also passes the result to every registered listener.
 */
package com.tencent.up.nb.core.resdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.ResFileManager;
import com.tencent.up.nb.core.utils.FileUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ResManager
{
    public static final String     TYPE_JSBUNDLE = "jsbundle";
    public static final String     KEY_VERSION   = "version_";
    public static final String     KEY_TIME      = "time_";
    /**
     * KEY_URL itself begins with KEY_VERSION, so any key stored under KEY_URL also contains
     * KEY_VERSION; getAllResVersion has to test startsWith(KEY_URL) first to tell the two apart.
     */
    public static final String     KEY_URL       = "version_URLMD5";
    private static final String    TAG           = "ResManager";
    /**
     * One entry per resType, filled only by init; a type that was never passed to init has no
     * entry.
     */
    private HashMap<String, ResSetting> settingHashMap;
    protected final ArrayList<IResDealResultListener> mListeners;
    /**
     * URLs whose download task has started and has not yet been reported through
     * onResStateChanged; used to drop duplicate requests.
     */
    private HashSet<String> downloadingUrl;

    /**
     * 单例
     */
    private static ResManager      mInstance;

    public static synchronized ResManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ResManager();
        }

        return mInstance;
    }

    /**
     * A URL already in flight is ignored even if a different md5 or cache path is passed. Note
     * that cacheStr is handed to the task before filterFileStr, the reverse of this method's
     * parameter order.
     */
    private void startDownloadTask(String resType, String downloadUrl, String fileMd5, String cachePath,
                                   String filterFileStr,String cacheStr)
    {
        if(downloadingUrl.contains(downloadUrl))
        {
            TLog.w(TAG, "startDownloadTask downloadUrl = ["+ downloadUrl + "], isdownloading,do not need start");
            return;
        }
        ResSetting mSetting = getResSetting(resType);

        downloadingUrl.add(downloadUrl);

        ResDownloadTask task = new ResDownloadTask(mSetting);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl, fileMd5, cachePath,cacheStr, filterFileStr);
    }

    public ResManager()
    {
        settingHashMap = new HashMap<>();
        mListeners = new ArrayList<>();
        downloadingUrl = new HashSet<>();
    }

    public synchronized void addListener(IResDealResultListener mListener)
    {
        if (!mListeners.contains(mListener))
        {
            mListeners.add(mListener);
        }
    }



    /**
     * Returns a ConfigBean pointing at a usable local bundle, or null after queuing a download (or
     * finding one already running). isPurgeCache true skips the fallback to an older bundle.
     */
    public ConfigBean checkAndDownloadRes(String downloadUrl, String fileMd5, String moduleId, boolean useCache, boolean isPurgeCache){
        TLog.i(TAG, "checkAndDownloadRes() called with: downloadUrl = [" + downloadUrl + "], fileMd5 = [" + fileMd5 + "], moduleId = [" + moduleId + "], useCache = [" + useCache + "]");
        // With no moduleId, md5(url) is used, so the cache directory becomes
        // <md5(url)>/<md5(url)>.
        if (TextUtils.isEmpty(moduleId))
            moduleId = MD5Util.getMD5(downloadUrl);
        // Example: moduleId "home" gives "home/<md5(url)>", and getLoaclResPath turns it into
        // cachePath + "home/<md5(url)>/".
        String resCachePath = moduleId + File.separator + MD5Util.getMD5(downloadUrl);
        String resPath = ResManager.getInstance().getLoaclResPath(ResManager.TYPE_JSBUNDLE, resCachePath);
        ConfigBean config = ResFileManager.getConfig(resPath);

        // A non-empty moduleId in the config read from disk is what marks the bundle as present;
        // the URL must also be non-empty.
        if (useCache && !TextUtils.isEmpty(config.moduleId) && !TextUtils.isEmpty(downloadUrl))
        {
            //本地已缓存
            config.path = resPath;
            config.requireDownload = false;
            TLog.d(TAG, "本地有downloadUrl缓存: " + config.moduleId + " " + downloadUrl);
            return config;
        } else {

            // KEY_URL + moduleId holds the directory name of a bundle kept earlier for this
            // module, or "" if none is recorded.
            String localResMD5 = ResManager.getInstance().getLoaclResMD5(TYPE_JSBUNDLE, moduleId);
            if(!isPurgeCache && !TextUtils.isEmpty(localResMD5)){
                String localRespath = moduleId + "/" + localResMD5 ;
                String localResPath = ResManager.getInstance().getLoaclResPath(ResManager.TYPE_JSBUNDLE, localRespath);
                ConfigBean localconfig = ResFileManager.getConfig(localResPath);
                if(!TextUtils.isEmpty(localconfig.moduleId)){
                    // The older bundle is returned flagged requireDownload; no download is started
                    // here for this URL.
                    localconfig.requireDownload = true;
                    localconfig.path = localResPath;
                    TLog.d(TAG, "本地没有downloadUrl缓存，加载相同moduleId下的旧包: " + localconfig.moduleId + " " + downloadUrl);
                    return localconfig;
                }
            }
        }

        //本地无缓存,去下载
        downloadJsBundle(downloadUrl, fileMd5, moduleId, useCache);
        return null;
    }
    /**
     * cachePath is concatenated directly, so it must end with a separator. The ".zip" file is
     * deleted and the contents of the same-named directory are removed. deleteDir leaves the
     * directory itself in place. Exceptions are only logged.
     */
    public void deleteResFile(String cachePath, String resName)
    {
        String fileName = cachePath + resName + ".zip";
        String markName = cachePath + resName + "/";
        TLog.d(TAG, "fileName=" + fileName);
        File file = new File(fileName);

        try
        {
            if (file.exists())
            {
                TLog.d(TAG, "file " + file.getName() + " deleted");
                file.delete();
            }

            FileUtil.deleteDir(new File(markName));
        }
        catch (Exception e)
        {
            TLog.e(TAG, "delete old file  failed ");
        }
    }

    public void downloadJsBundle(String downloadUrl, String fileMd5, String moduleId, boolean useCache){
        TLog.w(TAG, "downloadJsBundle() called with: downloadUrl = [" + downloadUrl + "], fileMd5 = [" + fileMd5 + "], moduleId = [" + moduleId + "], useCache = [" + useCache + "]");
        // The cache path is built the same way as in checkAndDownloadRes, so a finished download
        // lands where the next check looks.
        String resCachePath = moduleId + File.separator + MD5Util.getMD5(downloadUrl);
        //需要重新下载
        startDownloadTask(TYPE_JSBUNDLE, downloadUrl, fileMd5, resCachePath, "1",useCache?"1":"0");
    }
    /**
     * Maps each key containing "version_", with that prefix removed, to its stored value. This
     * happens only when cachePath + key + "/" + value + ".zip" exists; otherwise the version_ and
     * time_ entries for that key are removed. A key written under KEY_URL (moduleId to md5(url))
     * is checked against the zip kept in that bundle's directory and is not listed.
     */
    public Map<String, String> getAllResVersion(String resType)
    {
        SharedPreferences sp = getResSetting(resType).getSharedPreferences();
        Map<String, ?> all = sp.getAll();
        Map<String, String> versionMap = new HashMap<>();

        if (null != all) {
            Iterator<String> keyIter = all.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                // Non-string values such as the Long time_ entries become text here; a null value
                // becomes "null".
                String cachePath = getResSetting(resType).getCachePath();

                String value = all.get(key) + "";
                if ((!TextUtils.isEmpty(key)) && (key.contains(KEY_VERSION))) {
                    boolean isUrlKey = key.startsWith(KEY_URL);
                    String fixKey = key.replace(KEY_VERSION, "");
                    if(!TextUtils.isEmpty(key))
                        key = isUrlKey ? key.substring(KEY_URL.length()) : key.replaceAll(KEY_VERSION, "").replaceAll(KEY_TIME, "");
                    String filePath = cachePath + key + "/" + value;
                    if (isUrlKey)
                        filePath += "/" + sp.getString(KEY_VERSION + key + "/" + value, "");
                    try
                    {
                        //没有zip文件的情况下删除缓存
                        if (!new File(filePath + ".zip").exists())
                        {
                            // Each removal is committed on its own; the prefix removed matches the
                            // kind of key that failed the check.
                            getResSetting(resType).getSharedPreferences().edit().remove((isUrlKey ? KEY_URL : KEY_VERSION) + key).commit();
                            getResSetting(resType).getSharedPreferences().edit().remove(KEY_TIME + key).commit();
                        } else if (!isUrlKey) {
                            versionMap.put(fixKey, value);
                        }
                    }
                    catch (Exception e)
                    {
                        TLog.e(TAG, "versionMaptoJson " + filePath + ", " + e);
                    }
                }
            }
        }

        return versionMap;
    }

    /**
     *@param cacheName 缓存的moduleId/fileMd5
     * */

    public long getLoaclResCreatTime(String resType, String cacheName)
    {
        // Returns 0 when no time_ entry exists for cacheName.
        return getInstance().getResSetting(resType).getSharedPreferences().getLong(KEY_TIME + cacheName, 0L);
    }

    /**
     * 从本地取出业务缓存
     *@param moduleId
     * */
    public String getLoaclResMD5(String resType,String moduleId){
        return getInstance().getResSetting(resType).getSharedPreferences().getString(KEY_URL + moduleId, "");
    }

    public String getLoaclResVersion(String resType, String cacheName)
    {
        return getInstance().getResSetting(resType).getSharedPreferences().getString(KEY_VERSION + cacheName, "");
    }

    public long getResVersion(String resType, String moduleId)
    {
        // A missing entry defaults to "0". A stored value that Long.parseLong rejects, for example
        // "1.2", is logged and yields 0; "12" yields 12.
        String version = getResSetting(resType).getSharedPreferences().getString(KEY_VERSION + moduleId, "0");
        long lversion = 0;

        try
        {
            lversion = Long.parseLong(version);
        }
        catch (Exception e)
        {
            TLog.e(TAG, "checkH5Zip " + e);
        }

        return lversion;
    }

    /**
     * Only the first call for a resType takes effect; later calls with another context or rootPath
     * are ignored.
     */
    public void init(Context context, String resType, String rootPath)
    {
        ResSetting mSetting = settingHashMap.get(resType);

        if (mSetting == null)
        {
            mSetting = new ResSetting(context, resType, rootPath);
            settingHashMap.put(resType, mSetting);
        }
    }


    /**
     * Synchronized with addListener and removeListener. Listeners are called on a copy of the
     * list, so a listener may add or remove itself during the callback without disturbing the
     * loop.
     */
    protected synchronized void onResStateChanged(String downloadUrl, int state, String errorMsg)
    {
        if(downloadingUrl.contains(downloadUrl)){
            downloadingUrl.remove(downloadUrl);
        }
        for (IResDealResultListener mListener : new ArrayList<>(mListeners) ) {
            mListener.onResDownloadFinish(downloadUrl, state, errorMsg);
        }
    }

    public synchronized void removeListener(IResDealResultListener mListener)
    {
        mListeners.remove(mListener);
    }

    /**
     * Example: rootPath "/data/r/" with type "jsbundle" and cacheName "home/abc" gives
     * "/data/r/jsbundle/home/abc/".
     */
    public String getLoaclResPath(String resType, String cacheName)
    {
        String cacheRootPath = getResSetting(resType).getCachePath();
        return cacheRootPath + cacheName + "/";
    }

    public ResSetting getResSetting(String resType)
    {
        return settingHashMap.get(resType);
    }
}
