/*
 * Static entry points for the XY module, which open the page (show), fetch its package without
 * showing it (preload), report whether it is displayed (isShowing) and forward speech results.
 * show parses the JSON into an XYSession, or a GCloudSession when the first parse fails its check,
 * and stores it as the current session. It then initializes the core and the one-time SDKs, loads
 * the saved package, and jumps at once when one exists. It then asks the loaders for a newer
 * package, so an update found later downloads in the background. The constructor builds both pack
 * loaders from the session's gameId, oriented, openid and debug flag.
 */
package com.tencent.grobot.biz.xy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.grobot.CoreActivity;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Encrpyt;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot.webview.WebViews;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class XYBusiness extends XYBaseBusiness<XYBaseSession> {

    private static final String TAG = "XYBusiness";
    /**
     * Process-wide flag shared by all instances, so WebViews and voice are set up once even when
     * show is called repeatedly.
     */
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

    /**
     * 判断当前Module是否正在显示
     */
    public static boolean isShowing() {
        // Reports false unless the current session is an XY session. In new-activity mode it looks
        // for the tagged fragment in CoreActivity; otherwise it looks for a tagged NBBaseContainer
        // view in the host activity's window.
        boolean isShowing = false;
        Session session = Sessions.get("current_session");
        if (session instanceof XYBaseSession) {
            if (session.isNewActivity()) {
                Context ctx = AppContexts.get(2);
                if (ctx instanceof CoreActivity) {
                    CoreActivity activity = (CoreActivity) ctx;
                    isShowing = activity.getSupportFragmentManager().findFragmentByTag(TAG_FG) != null;
                }
            } else {
                Context ctx = AppContexts.hostActivity();
                if (ctx instanceof Activity) {
                    Activity activity = (Activity) ctx;
                    ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
                    if (view != null) {
                        View page = view.findViewWithTag(TAG_FG);
                        isShowing = (page instanceof NBBaseContainer);
                    }
                }
            }
        }
        return isShowing;
    }

    /**
     * 对录音进行语音识别
     */
    public static void onSpeechToText(String result, int completeCode) {
        TLog.d(TAG, "onSpeechToText completeCode:" + completeCode + ",result:" + result);
        // Results are dropped when no voice service is registered.
        VoiceService voiceService = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        if (voiceService != null) {
            voiceService.onSpeechToText(completeCode, result);
        }
    }

    /**
     * NB预加载，加载js资源，并不显示页面
     */
    public static void preload(String paramJson) {
        // Unlike show, preload does not store the session as current, does not load a saved
        // package, and does not jump. The business is set to preload mode, so a download happens
        // only for a forced update.
        TLog.d(TAG, "preload called");
        if (TextUtils.isEmpty(paramJson)) {
            return;
        }
        if (AppContexts.host() == null) {
            TLog.d(TAG, "open no context");
            return;
        }
        try {
            XYSession session = XYSession.parse(paramJson);
            if (TextUtils.isEmpty(session.gameId()) || TextUtils.isEmpty(session.openid())) {
                TLog.d(TAG, "EMPTY gameID or openID");
                return;
            }

            SessionBusiness.initNBCore(AppContexts.host(), session, session.moduleName(), false, "");
            XYBusiness business = new XYBusiness(session);
            business.businessType = TYPE_BUSINESS_PRELOAD;
            business.request();
        } catch (SessionsException e) {
            TLog.i(TAG, "preload SessionsException: " + e.toString());
        }
    }

    /**
     * 需要打开NB页面
     */
    public static void show(String paramJson) {
        TLog.d(TAG, "show called");
        if (TextUtils.isEmpty(paramJson)) {
            return;
        }
        // 获取activity容器，如果为空，则直接返回
        if (AppContexts.host() == null) {
            TLog.d(TAG, "open no context");
            return;
        }
        try {
            // If the XY parse fails its value check, the same JSON is parsed again as a GCloud
            // session. That result is stored and checked even if it also fails.
            XYBaseSession session = XYSession.parse(paramJson);
            if (!session.checkValuePassed()) {
                session = GCloudSession.parse(paramJson);
            }

            // Stored before validation, so an invalid session still becomes the current one.
            Sessions.put("current_session", session);
            if (session.checkValuePassed()) {
                SessionBusiness.initNBCore(AppContexts.host(), session, session.moduleName(), false, "");
                XYBusiness business = new XYBusiness(session);
                business.initOtherSDK(session.debugLog() == 1);

                // The saved package is loaded first so the page can open at once from cache. The
                // request after it may download a newer package; because hasJump is then set, a
                // show-mode download success does not jump again.
                business.checkSecurityAgreementFromRemote();
                business.loadExistPack();
                if (!TextUtils.isEmpty(session.url()) &&
                        !TextUtils.isEmpty(session.md5())) {
                    business.jump();
                } else {
                    TLog.d(TAG, "No exist pack.");
                    // Code 1003 reports that no saved or bundled package was found; the version
                    // request below can still supply one.
                    JNIManager.globalCallback(1003, "No exist pack.");
                }
                // In NB debug mode no version request is made, so only the saved or bundled
                // package is used.
                if (!session.debugNB()) {
                    business.request();
                }
            } else {
                JNIManager.globalCallback(1001, "EMPTY gameID or itopOpenID");
                TLog.d(TAG, "EMPTY gameID or openID");
            }
        } catch (SessionsException e) {
            TLog.i(TAG, "SessionsException: " + e.toString());
            JNIManager.globalCallback(1001, "SessionsException: " + e.toString());
        }
    }

    /**
     * Throws if there is no host context. The flag is set only after both initializations return,
     * so an exception leaves it unset and a later show tries again.
     */
    private void initOtherSDK(boolean showDebugLog) {
        if (!sOtherSDKInited.get()) {
            final Context ctx = AppContexts.host();
            if (ctx == null) {
                throw new IllegalStateException("context is null.");
            }
            WebViews.init(ctx, session.tbsDisable());
            ((VoiceService) GRobotManager.getInstance()
                    .getServices(VoiceService.class.getSimpleName()))
                    .initVoice(AppContexts.host(), session.openid());

            sOtherSDKInited.set(true);
        }
    }

    /**
     * The v2 pack id joins gameId and oriented with no separator; for example, gameId "g1" with
     * oriented "land" gives "g1land". v1 always uses the plain gameId. Both loaders report back to
     * this business through onReceivePackInfo.
     */
    public XYBusiness(XYBaseSession session) {
        super(session);
        // 当前的包是否需要下载，如果需要，作相应的更新
        String packId = TextUtils.isEmpty(session.oriented()) ? session.gameId()
                : session.gameId() + session.oriented();
        this.v2Loader = new PackLoaderV2(packId, session.openid(), session.debug() == 1);
        this.v2Loader.listener(this);
        this.v1Loader = new PackLoaderV1(session.gameId(), session.openid(), session.debug() == 1);
        this.v1Loader.listener(this);
    }

    /**
     * Looks for a bundled package in the app assets at "jsbundle/<moduleId>/<md5 of the fixed
     * local url>.zip" and hashes its contents. Throws if there is no host context.
     */
    @Override
    protected String[] loadDefaultPack() {
        Context ctx = AppContexts.host();
        if (ctx == null) {
            throw new IllegalStateException("context is null.");
        }
        String[] strings = new String[2];
        String md5 = null;
        try {
            // 本次使用本地资源
            String localFilePath = "jsbundle" + File.separator + session.moduleId() +
                    File.separator + Encrpyt.md5("https://localhost?mid=xiaoyue") + ".zip";
            InputStream inputStream = ctx.getAssets().open(localFilePath);
            md5 = Encrpyt.md5(inputStream);
            TLog.d(TAG, "Load asset pack");
        } catch (IOException e) {
            TLog.d(TAG, "showNBView get default package ex=" + e);
        }

        // The fixed local url is paired with the asset's MD5 only when hashing succeeded;
        // otherwise both elements are empty, and loadExistPack then sets an empty url.
        if (!TextUtils.isEmpty(md5)) {
            strings[0] = "https://localhost?mid=xiaoyue";
            strings[1] = md5;
        } else {
            strings[0] = "";
            strings[1] = "";
        }
        return strings;
    }

}
