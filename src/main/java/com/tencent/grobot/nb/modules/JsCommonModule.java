/*
 * Exposes native operations to Hippy script under the name "JsCommonModule": passing action
 * strings to the native layer, opening URLs or an in-app web view, building analytics events,
 * downloading fonts and closing pages. Several methods look up the shared session stored under
 * "current_session" and do nothing when it is absent or of the wrong type. Results reach script
 * only through Promise.resolve, and methods without a Promise return nothing to script.
 */
package com.tencent.grobot.nb.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.grobot.IsolateWebViewActivity;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Fonts;
import com.tencent.grobot.system.Threads;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.TLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@HippyNativeModule(name = "JsCommonModule")
public class JsCommonModule extends HippyNativeModuleBase {
    /**
     * Log tag used when openURL or reportLog fails.
     */
    private final String TAG = "JsCommonModule";

    static final String CLASSNAME = "JsCommonModule";

    public JsCommonModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "callNativeAction")
    public void callNativeAction(final String msg) {
        TLog.d("callNativeAction", msg);
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                JNIManager.urlCallback(msg);
            }
        });
    }

    @HippyMethod(name = "getParameters")
    public void getParameters(Promise promise) {
        if (promise == null) {
            return;
        }
        HippyMap res = new HippyMap();
        if (promise != null) {
            promise.resolve(res);
        }
        TLog.d("getParameters", "getParameters = " + res.toString());
    }

    @HippyMethod(name = "log")
    public void log(HippyMap map) {
        TLog.d("Weblog", map.getString("msg"));
    }

    @HippyMethod(name = "openIsolateWebView")
    public void openIsolateWebView(String url) {
        final Session session = Sessions.get("current_session");
        if (session != null) {
            Intent intent = IsolateWebViewActivity.getOpenIntent(AppContexts.host(),
                    url, session.isLandscape());
            AppContexts.host().startActivity(intent);
        }
    }

    @HippyMethod(name = "openURL")
    public void openURL(String url) {
        // Any exception, such as ActivityNotFoundException when no app handles the URL, is caught
        // and only logged, so script gets no error back.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Adding CATEGORY_BROWSABLE and clearing the component and selector leaves the intent
            // to be resolved only by action, category and data, never by an explicit target class.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            AppContexts.host().startActivity(intent);
        } catch (Exception e) {
            TLog.d(TAG, "openUrl failed, ex=" + e);
        }
    }

    @HippyMethod(name = "reportLog")
    public void reportLog(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            final String certificate = jsonObject.optString("certificate", "");
            String sessionId = jsonObject.optString("sessionId","");
            final JSONObject param1 = jsonObject.optJSONObject("event");
            // With no "event" object nothing is reported.
            if (param1 == null) {
                return;
            }
            String extend = "";
            // The extension may be a JSON object, which is serialised, or a string, which is used
            // as is; any other type or a missing key leaves it empty.
            Object object = param1.opt("extension");
            if (object instanceof JSONObject) {
                extend = ((JSONObject)object).toString();
            } else if (object instanceof String) {
                extend = (String)object;
            }

            // optInt gives 0 when the key is missing or not numeric.
            int moduleId = param1.optInt("moduleId");
            int clickId = param1.optInt("clickId");
            final JSONObject resultObj = new JSONObject();
            resultObj.put("module_id", moduleId);
            resultObj.put("click_id", clickId);
            resultObj.put("content", "xiaoyue-sdk");
            resultObj.put("extension", extend);
            // The time is formatted in the device's default time zone at the moment of the report.
            resultObj.put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

            final Session session = Sessions.get("current_session");
            if (session instanceof XYBaseSession) {
                XYBaseSession baseSession = (XYBaseSession) session;
                // Both log_id and user_id carry the session's openid.
                resultObj.put("log_id", baseSession.openid());
                resultObj.put("user_id", baseSession.openid());
                resultObj.put("system_id", 1);
                // A loginType of exactly 1 gives "1"; every other value gives "0".
                resultObj.put("user_type", baseSession.loginType() == 1 ? "1" : "0");
                resultObj.put("source_id", 1);
                resultObj.put("game_id", baseSession.gameId());
                resultObj.put("level_id", 2);
                // Both times are in whole seconds since the epoch and are read separately, so they
                // can differ by one if a second boundary falls between the two reads.
                resultObj.put("start_time", System.currentTimeMillis() / 1000);
                resultObj.put("end_time", System.currentTimeMillis() / 1000);
                resultObj.put("client_ip", "");
                resultObj.put("err_code", 0);
                resultObj.put("err_msg", "");
                resultObj.put("url", "");
                resultObj.put("session_id", sessionId);
                JNIManager.reportEvent(certificate, resultObj.toString());
            }
        } catch (JSONException e) {
            TLog.d(TAG, "");
        }
    }

    @HippyMethod(name = "setBizFont")
    public void setBizFont(HippyArray array, Promise promise) {
        Context context = AppContexts.host();
        if (context == null) {
            return;
        }
        boolean isSuccess = true;
        int len = array.size();
        for (int i = 0; i < len; i++) {
            HippyMap map = array.getMap(i);
            boolean success = Fonts.findAndDownloadFont(context, map.getString("name"),
                    map.getString("fontUrl"));
            if (!success) {
                isSuccess = false;
            }
        }

        if (isSuccess) {
            promise.resolve(Boolean.valueOf(true));
        } else {
            promise.resolve(Boolean.valueOf(false));
        }
    }

    @HippyMethod(name="closePage")
    public void closePage(String inlineId) {
        OtherBusiness.close(inlineId);
    }

    @HippyMethod(name = "getNativeVersion")
    public void getNativeVersion(Promise promise) {
        if (promise != null) {
            promise.resolve(String.valueOf(1));
        }
    }

    @HippyMethod(name = "webReport")
    public void webReport(String info) {

    }
}
