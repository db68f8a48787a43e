/*
 * Runs the download-and-show flow for a session's script package: asks a pack loader for the
 * latest package info, decides whether to download, records the chosen url and md5, and opens the
 * page. request() starts with v2Loader, and a failed v2 reply falls back to v1Loader.
 * onReceivePackInfo compares the offered package with the local cache and either calls download()
 * or goes straight to onNBPackageDownloadSucc. onNBPackageDownloadSucc saves the url and md5 in
 * the "settings_grobot" preferences, where loadExistPack and afterLoaded read them back. It then
 * calls jump() at most once, and only in show mode; hasJump and businessType control this.
 */
package com.tencent.grobot.biz.xy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.pack.IPackLoader;
import com.tencent.grobot.pack.PackListener;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Files;
import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XYBaseBusiness<T extends Session> extends SessionBusiness<T> implements IResDealResultListener, PackListener {
    private static final String TAG = "XYBaseBusiness";
    public static final String TAG_FG = "TAG_XY_FG";
    /**
     * PRELOAD only fetches and caches the package. SHOW also opens the page once it is ready.
     */
    protected static final int TYPE_BUSINESS_PRELOAD = 0;
    protected static final int TYPE_BUSINESS_SHOW = 1;
    protected PackLoaderV1 v1Loader;
    /**
     * Subclasses must assign both loaders and their listeners before request() or any pack reply.
     * request() uses v2Loader, and a v2 failure calls v1Loader.
     */
    protected PackLoaderV2 v2Loader;
    protected int businessType = TYPE_BUSINESS_SHOW;
    /**
     * Set only by a successful jump(), so a later download success does not open the page a second
     * time.
     */
    protected final AtomicBoolean hasJump = new AtomicBoolean(false);

    /**
     * The cache is valid only if the package file exists under the module's local directory and,
     * when an expected MD5 is given, its computed MD5 matches. Any exception while hashing counts
     * as invalid.
     */
    private boolean checkCacheFileValid(PackageInfo info) {
        TLog.d(TAG, "checkCacheFileValid");
        if (info == null) {
            return false;
        }
        String file = Files.getLocalFilePath(session.moduleId(), info.fileName);
        if (!new File(file).exists()) {
            TLog.d(TAG, "file no exist, file=" + file);
            return false;
        }
        // With no expected MD5, the file's existence alone is accepted and no hash is computed.
        if (TextUtils.isEmpty(info.fileMD5)) {
            return true;
        }
        try {
            String md5 = MD5Util.getFileMD5(file);
            TLog.d(TAG, "checkCacheFileValid md5=" + md5);
            if (TextUtils.isEmpty(md5) || !md5.equals(info.fileMD5)) {
                return false;
            }
            TLog.d(TAG, "checkCacheFileValid ok.");
            return true;
        } catch (Exception ex) {
            TLog.d(TAG, "checkCacheFileValid, ex=" + ex);
            return false;
        }
    }

    /**
     * 关闭NB
     */
    public static void close() {
        // Closes only when the stored current session is an XY session. Any other session type, or
        // none, is ignored.
        Session session = Sessions.get("current_session");
        if (session instanceof XYBaseSession) {
            String moduleName = session.moduleName();
            TLog.d(TAG, "close, module=" + moduleName + ", done=" + SessionBusiness.closeSession(session, moduleName, TAG_FG));
        }
    }

    /**
     * Builds the cached package's description from ResManager. The local MD5 serves as both urlMD5
     * and fileName, and the version is looked up under "moduleId/md5". Throws if there is no host
     * context.
     */
    private PackageInfo getLocalPackageInfo() {
        Context ctx = AppContexts.host();
        if (ctx == null) {
            throw new IllegalStateException("context is null.");
        }
        PackageInfo info = new PackageInfo();
        String localResMD5 = ResManager.getInstance().getLoaclResMD5("jsbundle",
                session.moduleId());

        // 本地文件路径

        String fileName = session.moduleId() + File.separator + localResMD5;
        // The version key is the module id plus the MD5; for example, module "GRobotSDK" with MD5
        // "abc" gives "GRobotSDK/abc".
        String localResVersion = ResManager.getInstance().getLoaclResVersion("jsbundle", fileName);
        info.urlMD5 = ResManager.getInstance().getLoaclResMD5("jsbundle",
                session.moduleId());
        info.fileName = localResMD5;
        info.versionNo = localResVersion;
        TLog.d(TAG, "getLocalPackageInfo md5 " + info.urlMD5 + " version " + info.versionNo+" fileName "+info.fileName);
        return info;

    }


    /**
     * Returns true when the cached file is missing or fails its MD5 check, or when the local info
     * is not equal to the offered info under PackageInfo.equals.
     */
    private boolean needDownloadPackage(PackageInfo info) {
        TLog.d(TAG, "needDownloadPackage");
        PackageInfo loaclPackageInfo = getLocalPackageInfo();
        if (!checkCacheFileValid(loaclPackageInfo)) {
            return true;
        }
        return !loaclPackageInfo.equals(info);
    }

    /**
     * Throws if there is no host context. This can happen on the download path as well as the
     * no-download path.
     */
    private void onNBPackageDownloadSucc() {
        TLog.d(TAG, "onNBPackageDownloadSucc, url=" + session.url() + ", md5=" + session.md5());
        Context ctx = AppContexts.host();
        if (ctx == null) {
            throw new IllegalStateException("context is null.");
        }
        // These keys are the ones loadExistPack and afterLoaded read, so the next show starts from
        // this package.
        SharedPreferences.Editor editor = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE).edit();
        editor.putString("url_module_" + session.moduleId(), session.url());
        editor.putString("md5_module_" + session.moduleId(), session.md5());
        editor.apply();
        // A preload never opens the page. A show opens it only if no earlier jump succeeded.
        if (businessType == TYPE_BUSINESS_SHOW && !hasJump.get()) {
            jump();
        }

    }

    public XYBaseBusiness(T session) {
        super(session);
    }

    @Override
    public void afterLoaded(boolean show, Object container) {
        // Reports a successful load only when the page is shown. A missing context, url, openid or
        // gameId skips the report silently.
        if (show) {
            Context ctx = AppContexts.host();
            if (ctx == null) {
                return;
            }
            XYBaseSession xySession = (XYBaseSession) this.session;
            SharedPreferences preferences = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            String downloadUrl = preferences.getString("url_module_" + xySession.moduleId(), "");
            String openId = xySession.openid();
            String gameId = xySession.gameId();

            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(gameId)) {
                return;
            }


            // The bundleId is taken from the container's backUrl for either container type and is
            // left out of the report when empty.
            String bundleId = "";
            if (container instanceof NBBaseFragment) {
                bundleId = ((NBBaseFragment) container).backUrl;
            } else if (container instanceof NBBaseContainer) {
                bundleId = ((NBBaseContainer) container).backUrl;
            }
            JSONObject object = new JSONObject();
            try {
                if (!TextUtils.isEmpty(bundleId)) {
                    object.put("bundleId", bundleId);
                }
                object.put("downloadUrl", downloadUrl);
                object.put("game_id", gameId);
                object.put("open_id", openId);
                object.put("report_type", 1005);
                object.put("status", "success");
                object.put("os", "Android");
            } catch (JSONException e) {
                return;
            }
            // debug() == 1 selects the test report host; any other value selects the production
            // host.
            StringBuilder builder = new StringBuilder();
            if (xySession.debug() == 1) {
                builder.append("https://test.report.example");
            } else {
                builder.append("https://report.example");
            }
            builder.append("/native/sdk/log/report");
            // The response is only logged; a failed report does not change any state.
            HTTPS.post(builder.toString(), object, new HTTPS.Listener() {
                @Override
                public void onHttpResponse(final int rspCode, final String rsp) {
                    TLog.d(TAG, "report updater, code:" + rspCode);
                }
            });
        }
    }

    @Override
    public boolean download() {
        boolean ret;
        // The listener is registered before the download starts so that onResDownloadFinish can
        // receive the result. That callback unregisters it.
        ResManager.getInstance().addListener(this);
        ret = super.download();
        // A true result from the parent download is treated as finished at once and runs the same
        // success path as a finished resource download.
        if (ret) {
            onNBPackageDownloadSucc();
        }
        return ret;

    }

    @Override
    public boolean jump() {
        boolean ret = super.jump();
        if (ret) {
            hasJump.set(true);
        }
        return ret;
    }

    /**
     * Falls back to loadDefaultPack when either the saved url or md5 is empty, so the session
     * never keeps a url without its md5. The result is written into the session either way.
     */
    @Override
    protected void loadExistPack() {
        Context ctx = AppContexts.host();
        if (ctx == null) {
            throw new IllegalStateException("context is null.");
        }
        SharedPreferences preferences = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);

        String downloadUrl = preferences.getString("url_module_" + session.moduleId(), "");
        String md5 = preferences.getString("md5_module_" + session.moduleId(), "");
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(md5)) {
            String[] strings = loadDefaultPack();
            downloadUrl = strings[0];
            md5 = strings[1];
        }
        session.url(downloadUrl);
        session.md5(md5);
        TLog.i(TAG, "url: " + downloadUrl + " || " + "md5: " + md5);
    }

    @Override
    public boolean onBackPressed(FragmentActivity activity) {
        TLog.d(TAG, "onBackPressed, module=" + session.moduleName());
        SessionBusiness.cleanSession(session);
        // Returning false lets the back press carry on after the session is cleaned.
        return false;
    }

    @Override
    public void onReceivePackInfo(IPackLoader loader, int code, PackageInfo info, boolean hasUpdate) {
        // A reply without a pack (code 0 with an empty body) takes the failure path.
        if (code == 0 && info != null) {
            TLog.d(TAG, "onReceivePackInfo md5 " + info.fileMD5 + " version: " + info.versionNo+ " fileName "+info.fileName +" forced "+hasUpdate);
            // In preload mode a package is downloaded only when the reply marks the update as
            // forced. In show mode any non-empty download url is used.
            boolean needDownload = hasUpdate || businessType == TYPE_BUSINESS_SHOW;
            if (!TextUtils.isEmpty(info.downloadUrl) && needDownload) {
                session.url(info.downloadUrl);
                session.md5(info.fileMD5);
                // The session takes the new url and md5 before the cache check, so a later
                // onResDownloadFinish matches against this url.
                if (needDownloadPackage(info)) {
                    download();
                } else {
                    onNBPackageDownloadSucc();
                }
            }
        } else {
            // The loaders are compared by identity. Only a v2 failure falls back to v1, and a v1
            // failure ends the request.
            if (loader == v2Loader) {
                TLog.d(TAG, "v2 download error, code=" + code);
                v1Loader.request();
            }
        }
    }

    @Override
    public void onResDownloadFinish(String url, int isSucc, String loaclResType) {
        TLog.d(TAG, "onResDownloadFinish state = " + isSucc);
        // Any non-negative state counts as success. The result is applied only when its url is the
        // session's current url, so results for other urls are ignored.
        if (isSucc >= 0) {
            TLog.d(TAG, "onResDownloadFinish url = " + url + " done!");
            if (url.equals(session.url())) {
                onNBPackageDownloadSucc();
            }
        }
        // Unregistered after every result, successful or not, which pairs with the addListener
        // call in download().
        ResManager.getInstance().removeListener(this);
    }


    /**
     * 请求资源包版本更新
     */
    @Override
    public void request() {
        // 请求资源包版本更新
        v2Loader.request();

    }

    @Override
    public String tag() {
        return TAG_FG;
    }

    /**
     * Returns two elements, the url first and the md5 second. Both are empty when no default
     * package is available.
     */
    protected abstract String[] loadDefaultPack();
}
