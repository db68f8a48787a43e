/*
 * Starts a help session from a JSON string given to the static show method. The text is parsed
 * first as a GCloudSession and, if that fails its check, as an XYSession. The result is stored
 * under "current_session" and wrapped in a business object that owns two pack loaders. Before any
 * pack is loaded, it sets up WebView once per process, then the voice engine by reflection, then
 * the voice service. It then opens a local pack or reports that none exists, and requests a remote
 * pack unless NB debug mode is on. Problems are reported to native code through
 * JNIManager.globalCallback with codes 1001 or 1003.
 */
package com.tencent.grobot.biz.gcloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.tencent.grobot.biz.SessionBusiness;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.SessionsException;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.gcloud.account.MSDKAccount;
import com.tencent.grobot.gcloud.account.MSDKIniConfig;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Files;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.grobot.webview.WebViews;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理GRobot逻辑，处理各个模块之间的协作
 *
 * @hide
 */
public class GCloudBusiness extends XYBaseBusiness<XYBaseSession> {
    private static final String TAG = "GCloudBusiness";

    /**
     * Process-wide flag, shared by all instances, so that WebViews.init runs only on the first
     * initOtherSDK call that sees it unset.
     */
    private static final AtomicBoolean sOtherSDKInited = new AtomicBoolean(false);

    public GCloudBusiness(XYBaseSession session) {
        super(session);
        // The v2 loader identity includes the orientation when one is set, for example gameId
        // "123" with oriented "hz" gives "123hz". The v1 loader always uses the bare game id.
        String identify = TextUtils.isEmpty(this.session.oriented()) ? this.session.gameId() : this.session.gameId() + this.session.oriented();
        v2Loader = new PackLoaderV2(identify, this.session.openid(), this.session.debug() == 1);
        v2Loader.listener(this);

        v1Loader = new PackLoaderV1(this.session.gameId(), this.session.openid(), this.session.debug() == 1);
        v1Loader.listener(this);
    }

    private void initOtherSDK(boolean log2file) {
        // Fails fast with IllegalStateException when there is no host context, before any SDK is
        // touched.
        Context ctx = AppContexts.host();
        if (ctx == null) {
            throw new IllegalStateException("context is null.");
        }

        // 初始化WebView环境
        if (!sOtherSDKInited.get()) {
            WebViews.init(ctx, session.tbsDisable());
            sOtherSDKInited.set(true);
        }

        // 初始化游戏语音SDK环境（通过反射调用）
        try {
            int XX = GCloudVoiceEngine.a;
            // Calls the engine's static getInstance and then init(Context, Activity) by
            // reflection. Any exception, including a missing method, is only logged, so session
            // startup continues without the voice engine.
            Method getInstanceMethod = GCloudVoiceEngine.class.getDeclaredMethod("getInstance");
            if (getInstanceMethod != null) {
                Object getInstanceInvoke = getInstanceMethod.invoke(null);

                Method gVoiceInit = GCloudVoiceEngine.class.getDeclaredMethod("init", Context.class, Activity.class);
                if (gVoiceInit != null) {
                    gVoiceInit.invoke(getInstanceInvoke, ctx.getApplicationContext(), (Activity)AppContexts.hostActivity());
                }
            }
        } catch (Exception e) {
            TLog.e(TAG, "gVoiceInitInvoke failed, ex=" + e);
        }

        VoiceService service = (VoiceService)GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());

        // The voice id is the itop open id for a GCloudSession and the plain openid otherwise.
        // GCloudSession.openid returns the same itop value.
        String id = "";
        if(session instanceof GCloudSession){
            GCloudSession session = (GCloudSession)this.session;
            id = session.itopOpenId();
        }else{
            XYSession session = (XYSession)this.session;
            id = session.openid();
        }
        service.initVoice(AppContexts.host(), id);
    }

    public static void show(int callId, String jsonStr, String chiefactivity, String args) {
        TLog.d(TAG, "show, called");

        // An empty JSON string or a missing host context returns silently, with no callback to
        // native code.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        Context context = AppContexts.host();
        if (context == null) {
            TLog.d(TAG, "open no context");
            return;
        }

        // MSDK config and account must be loaded before parsing, because GCloudSession.parse falls
        // back to them for appId, itopGameId, itopSigKey, itopOpenId and itopToken.
        try {
            // 初始化
            MSDKIniConfig.init(AppContexts.host());
            MSDKAccount.sAccount = JNIManager.getMSDKAccount();

            // 解析session
            XYBaseSession xySession = GCloudSession.parse(jsonStr);
            // If the GCloud parse lacks gameId or itopOpenId, the same text is parsed again as a
            // plain XYSession. The result is stored even when it also fails the check.
            if (!xySession.checkValuePassed()) {
                xySession = XYSession.parse(jsonStr);
            }
            Sessions.put("current_session", xySession);
            if (xySession.checkValuePassed()) {
                // 初始化NB
                SessionBusiness.initNBCore(context, xySession, xySession.moduleName(), true,
                                           Files.getInnerFilesDir("grobot" + File.separator + "preload"));

                // The steps below run in order: other SDKs, the security agreement, the local
                // pack, then either a jump or the no-pack callback, then the remote request.
                GCloudBusiness business = new GCloudBusiness(xySession);

                // 初始化其他SDK
                business.initOtherSDK(xySession.debugLog() == 1);

                TLog.d(TAG, "session parsed, gameId=" + xySession.gameId());
                // 安全协议
                business.checkSecurityAgreementFromRemote();

                // 加载本地已有的包，优先加载
                business.loadExistPack();
                // With no url or md5 on the session, native code gets 1003 and no page opens.
                // Otherwise the existing pack is opened at once.
                if (TextUtils.isEmpty(xySession.url())
                    || TextUtils.isEmpty(xySession.md5())) {
                    TLog.d(TAG, "No exist pack.");
                    JNIManager.globalCallback(1003, "No exist pack.");
                } else {
                    business.jump();
                }

                // 非调试NB模式时，请求远程包
                if (!xySession.debugNB()) {
                    business.request();
                }
            } else {
                JNIManager.globalCallback(1001, "EMPTY gameID or itopOpenID");
                TLog.d(TAG, "EMPTY gameID or itopOpenID");
            }
        } catch (SessionsException e) {
            JNIManager.globalCallback(1001,
                                      "SessionsException: " + e.toString());
        }
    }

    @Override
    protected String[] loadDefaultPack() {
        Context ctx = AppContexts.host();
        if (ctx == null) {
            throw new IllegalStateException("context is null.");
        }

        String[] ret = new String[2];
        if (TextUtils.isEmpty(session.moduleId())) {
            ret[0] = "";
            ret[1] = "";
        } else {
            SharedPreferences sp = ctx.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
            ret[0] = sp.getString("default_url_module_" + session.moduleId(), "");
            ret[1] = sp.getString("default_md5_module_" + session.moduleId(), "");
        }
        return ret;
    }
}
