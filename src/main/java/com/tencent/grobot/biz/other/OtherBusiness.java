/*
 * Opens and closes a module view on request from native code. open parses the request string into
 * an OtherSession and loads a cached or built-in package url and md5 from the settings_grobot
 * preferences. If both are present it opens the view at once, then either downloads directly (type
 * 0) or first asks a PackLoaderNB for package info. Download results arrive in
 * onResDownloadFinish, which stores the url and md5 per module id and opens the view only when
 * nothing was cached at open time. Outcomes are reported back through JNIManager callbacks with a
 * numeric code, 0 meaning success.
 */
package com.tencent.grobot.biz.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.IPackLoader;
import com.tencent.grobot.pack.PackListener;
import com.tencent.grobot.pack.PackLoaderNB;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Files;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OtherBusiness extends SessionBusiness<OtherSession> implements IResDealResultListener, PackListener {
    private static final String TAG = "OtherEnterManager";

    /**
     * Tag passed to closeSession in close() and returned by tag(), so close() works on sessions
     * opened through this class.
     */
    private static final String TAG_FG = "TAG_OTHER_FG";

    /**
     * 通用sdk初始化标志
     */
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

    /**
     * closeSession is called with no session object, only the data and this class's tag; a true
     * result reports 0, anything else reports 1201.
     */
    public static void close(String data) {
        boolean result = closeSession(null, data, TAG_FG);
        if (result) {
            JNIManager.nbCloseCallback(0, "");
        } else {
            JNIManager.nbCloseCallback(1201, "NBView not exist");
        }
    }

    /**
     * Requires a host context and throws IllegalStateException without one; the shared flag is set
     * on the first call and stays set for later calls.
     */
    private void initOtherSDK() {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        if (!sOtherSDKInited.get()) {
            sOtherSDKInited.set(true);
        }
    }

    /**
     * An empty string and a parse failure both report code 1102; a missing host context reports
     * 1105 before any parsing is tried.
     */
    public static void open(final String data) {
        TLog.d(TAG, "open called");

        if (TextUtils.isEmpty(data)) {
            JNIManager.nbOpenCallback(1102, "moduleId/moduleName is empty");
            return;
        }

        Context context = AppContexts.host();

        if (context == null) {
            TLog.d(TAG, "open no context");
            JNIManager.nbOpenCallback(1105, "sdk init failed");
            return;
        }

        try {
            OtherSession session = OtherSession.parse(data);
            initNBCore(context, session, session.moduleName(), true, Files.getInnerFilesDir("grobot" + File.separator + "preload"));

            OtherBusiness manager = new OtherBusiness(session);
            manager.initOtherSDK();

            TLog.d(TAG, data);
            manager.checkSecurityAgreementFromRemote();

            // Must run before the cache check below, because it fills cacheUrl and cacheMd5 from
            // preferences or clears them.
            manager.loadExistPack();

            // When both cached values hold text the view is opened right away, before any fresh
            // package is fetched.
            if (!TextUtils.isEmpty(session.cacheUrl()) && !TextUtils.isEmpty(session.cacheMd5())) {
                manager.jump();
            }

            // Type 0 downloads session.url directly; any other type first requests package info,
            // which arrives in onReceivePackInfo and then calls download().
            if (session.type() == 0) {
                manager.download();
            } else {
                manager.request();
            }
        } catch (SessionsException ex) {
            TLog.d(TAG, "open failed, ex=" + ex);
            JNIManager.nbOpenCallback(1102, "moduleId/moduleName is empty");
        }
    }

    public OtherBusiness(OtherSession session) {
        super(session);
    }

    @Override
    public boolean download() {
        // Registers before the download starts so onResDownloadFinish receives the result;
        // onResDownloadFinish removes the listener again after each finish.
        ResManager.getInstance().addListener(this);
        boolean valid = super.download();
        if (valid) {
            jump();
        }
        return valid;
    }

    @Override
    public boolean jump() {
        // The check is made on session.url(), not the cached url; a rejected url returns false
        // without any native callback.
        if (!checkSecurityValid(session.url())) {
            TLog.d(TAG, "invalid url to jump.");
            return false;
        }
        boolean isOK = super.jump();
        if (!isOK) {
            JNIManager.nbOpenCallback(1105, "sdk init failed");
        }
        return isOK;
    }

    /**
     * True when either cached value is empty, meaning no package was available to show when the
     * session opened.
     */
    private boolean needJump() {
        return TextUtils.isEmpty(session.cacheUrl()) || TextUtils.isEmpty(session.cacheMd5());
    }

    @Override
    protected void loadExistPack() {
        Context context = AppContexts.host();
        if (context == null) {
            throw new IllegalStateException("context is null.");
        }
        //尝试加载preference里缓存的值
        if (TextUtils.isEmpty(session.moduleId())) {
            // Without a module id there is no preference key to look up, so both cached values are
            // cleared.
            session.cacheUrl("");
            session.cacheMd5("");
        } else {
            // A url/md5 pair saved by an earlier download wins; if either half is empty, the
            // default_ pair written by the preload flow is used instead, which may itself be
            // empty.
            SharedPreferences preferences = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            String cacheUrl = preferences.getString("url_module_" + session.moduleId(), "");
            String cacheMd5 = preferences.getString("md5_module_" + session.moduleId(), "");
            if (!TextUtils.isEmpty(cacheUrl) && !TextUtils.isEmpty(cacheMd5)) {
                session.cacheUrl(cacheUrl);
                session.cacheMd5(cacheMd5);
            } else {
                //再尝试用内置的值
                session.cacheUrl(preferences.getString("default_url_module_" + session.moduleId(), ""));
                session.cacheMd5(preferences.getString("default_md5_module_" + session.moduleId(), ""));
            }
        }
    }

    @Override
    public void onReceivePackInfo(IPackLoader loader, int errorCode, PackageInfo pkgInfo, boolean isLastPkg) {
        // On success the package info replaces url and md5, isLastPkg becomes the force flag, and
        // the download starts; any non-zero error reports 1103.
        if (errorCode == 0) {
            session.url(pkgInfo.downloadUrl);
            session.md5(pkgInfo.fileMD5);
            session.isForce(isLastPkg);
            download();
        } else {
            JNIManager.nbOpenCallback(1103, "fetch url parse respone");
        }
    }

    @Override
    public void onResDownloadFinish(final String url, int code, String arg) {
        TLog.d(TAG, "onResDownloadFinish state = " + code);
        // Only a finish for this session's url is stored; other urls are ignored, yet the listener
        // is still removed at the end of the method.
        if (code >= 0) {
            if (url.equals(session.url())) {
                Context context = AppContexts.host();
                if (context == null) {
                    throw new IllegalStateException("context is null.");
                }
                SharedPreferences.Editor edit = context.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE).edit();
                // Saved under url_module_<id>, so the next open's loadExistPack prefers this pair
                // over the default_ values.
                edit.putString("url_module_" + session.moduleId(), session.url());
                edit.putString("md5_module_" + session.moduleId(), session.md5());
                edit.apply();
                // If nothing was shown at open, the fresh download becomes the cache and is shown
                // now.
                if (needJump()) {
                    session.cacheUrl(session.url());
                    session.cacheMd5(session.md5());
                    jump();
                }
            }
        } else {
            JNIManager.nbOpenCallback(1104, "fetch url parse respone");
        }
        ResManager.getInstance().removeListener(this);
    }

    @Override
    public void request() {
        // The loader reports back to onReceivePackInfo on this object.
        PackLoaderNB packLoaderNB = new PackLoaderNB(session.requestUrl());
        packLoaderNB.listener(this);
        packLoaderNB.request();
    }

    @Override
    public boolean show(Context context) {
        // Shows the cached pair, so loadExistPack or onResDownloadFinish must have filled cacheUrl
        // and cacheMd5 first; the result is sent as the final open callback, 0 or 1105.
        boolean suc = showInternal(context, session.cacheUrl(), session.cacheMd5());
        if (suc) {
            JNIManager.nbOpenCallback(0, "");
        } else {
            JNIManager.nbOpenCallback(1105, "sdk init failed");
        }
        return suc;
    }

    @Override
    public String tag() {
        return TAG_FG;
    }

}
