/*
 * Static helpers the SDK uses from its activities and pages: working out screen orientation,
 * parsing query strings, hiding the soft keyboard and navigation bar, and handing log events and
 * permission results to Hippy engines. Several helpers pick where to look by the same rule: when
 * the current session uses its own activity they search CoreActivity's fragments, otherwise the
 * host activity's window. Contexts come from AppContexts and the session from Sessions under the
 * key "current_session"; the class keeps no state of its own.
 */
package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.tencent.grobot.CoreActivity;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.nb.modules.XYPermissionModule;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Devices;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.utils.TLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FuncUtils {
    private static final String TAG = "FuncUtils";
    /**
     * Accepts only the four fixed orientations; sensor, user, unspecified and similar requests
     * return false, so the caller falls back to reading the display.
     */
    private static boolean isRequestOrientationRecognized(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }
    /**
     * Prefers the orientation the activity requested when it is a fixed one, and otherwise derives
     * it from the configuration and the display rotation. Example: a requested sensor orientation,
     * a portrait configuration and ROTATION_180 yield SCREEN_ORIENTATION_REVERSE_PORTRAIT.
     */
    public static int getOrientation(Activity activity) {
        int requestOrientation = activity.getRequestedOrientation();
        if (isRequestOrientationRecognized(requestOrientation)) {
            return requestOrientation;
        }

        Configuration config = activity.getResources().getConfiguration();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // In portrait, rotation 0 or 270 is portrait and any other rotation is reported as reverse
        // portrait. Any non-portrait configuration, including undefined, is treated as landscape:
        // rotation 0 or 90 is normal and every other rotation is reversed.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
    }

    /**
     * Only text after the first '?' is read, and a later pair with the same name replaces an
     * earlier one. Example: "p?a=1&b=%20" gives a="1" and b=" ". A pair without '=' makes
     * substring(0, -1) throw, so parsing stops there and only earlier pairs are kept; a null
     * query, a query without '?' or one ending in '?' gives an empty map.
     */
    public static Map<String, String> getParameter(String urlQuery) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        try {
            // Each name and value is decoded after splitting, so an encoded & or = inside a value
            // stays part of that value.
            // 判断是否有参数。
            if (urlQuery.indexOf('?') != -1) {
                // 取得参数字符串。
                String[] strArr = urlQuery.substring(urlQuery.indexOf('?') + 1).split("&");
                for (int iIndex = 0; iIndex < strArr.length; iIndex++) {
                    // 取得参数名称。
                    String strObj = URLDecoder.decode(strArr[iIndex].substring(0, strArr[iIndex].indexOf("=")), "utf-8");
                    // 取得参数值。
                    String strValue = URLDecoder.decode(strArr[iIndex].substring(strArr[iIndex].indexOf("=") + 1), "utf-8");
                    // 将参数存于容器中。
                    mapRequest.put(strObj, strValue);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapRequest;
    }

    /**
     * Uses AppContexts.get(2) when it is a CoreActivity, else the host context when that is an
     * Activity, and returns otherwise. The keyboard and then the navigation bar are hidden only
     * when a focused view with a window token exists; cloud systems are skipped entirely.
     */
    public static void hideSoftkeyboard() {
        TLog.d("FuncUtils", "hideSoftkeyboard");
        Context ctx = AppContexts.get(2);
        if (!(ctx instanceof CoreActivity)) {
            TLog.d("FuncUtils", "hideSoftkeyboard no coreactivity");
            ctx = AppContexts.host();
            if (!(ctx instanceof Activity)) {
                TLog.d("FuncUtils", "hideSoftkeyboard no activity");
                return;
            }
        }

        final Activity aty = (Activity) ctx;
        if (Devices.isRunningOnCloudSystem(ctx)) {
            // 云手机上不主动收起键盘
            return;
        }
        if (aty.getCurrentFocus() != null && aty.getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) aty.getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(),
                    0);

            hideVirtualNavigation(aty);
        } else {
            TLog.d("FuncUtils", "hideSoftkeyboard getCurrentFocus null");
        }
    }

    /**
     * 关闭虚拟导航栏
     *
     * @param activity
     */
    public static void hideVirtualNavigation(final Activity activity) {
        // Posting to the main looper lets callers on any thread use this; the flags are applied
        // later, when the main thread runs the task, which is why the window is checked for null
        // inside it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                TLog.d("FuncUtils", "hideVirtualNavigation");
                if (activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
                    TLog.d("FuncUtils", "hideVirtualNavigation getWindow null");
                } else {
                    // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide
                    // again, and the LAYOUT flags keep content laid out as if the bars were
                    // absent.
                    int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                    activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                }
            }
        });
    }

    /**
     * Does nothing below API 27 (O_MR1) or without a window; otherwise it excludes the whole
     * window tree from autofill.
     */
    public static void noFocus(Activity aty) {
        Window window = aty.getWindow();
        // 禁止窗口及其子视图的自动填充。
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * Returns null for a null or empty url; otherwise an object with sdkType "1", the trimmed url
     * and one entry per query pair, with values left URL-encoded. Example: "p?a=1&b=" gives a="1"
     * and b="", and "p?x=1=2" keeps only "1" for x. A pair named url or sdkType overwrites those
     * entries.
     */
    public static JSONObject parseUrlData(String url) {
        JSONObject retObject = new JSONObject();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String urlCp = url.trim();
        try {
            retObject.put("sdkType", "1");
            retObject.put("url", urlCp);
            // Splitting on every '?' means text after a second '?' is ignored; a url ending in '?'
            // yields one element because split drops trailing empty strings.
            String[] urlArr = urlCp.split("\\?");
            if (urlArr.length == 1) {
                // 无参数，直接返回
                return retObject;
            }
            String[] paramArr = urlArr[1].split("&");
            for (String param : paramArr) {
                // A parameter without '=', such as "k", leaves p with one element and throws. The
                // catch keeps the entries already put. "k=" gives an empty value.
                String[] p = param.split("=", -1);
                retObject.put(p[0], p[1]);
            }
        } catch (Exception e) {
            TLog.e("parseUrlData", e + " " + urlCp);
        }
        return retObject;
    }

    /**
     * Sends a "reportLog" event carrying the url under "result" to the first page engine found;
     * nothing is sent when the session is not an XYBaseSession or no engine turns up.
     */
    public static void reportLog(String url) {
        Session session = Sessions.get("current_session");
        if (!(session instanceof XYBaseSession)) {
            return;
        }
        HippyEngine hippyEngine = null;
        // Sessions with their own activity host pages as NBBaseFragment inside CoreActivity, and
        // only the first such fragment's engine is used.
        if (session.isNewActivity()) {
            Context ctx = AppContexts.get(2);
            if (ctx instanceof CoreActivity) {
                final List<Fragment> fragmentArrayList = ((CoreActivity) ctx).getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentArrayList) {
                    if (fragment instanceof NBBaseFragment) {
                        hippyEngine = ((NBBaseFragment) fragment).mHippyEngine;
                        break;
                    }
                }
            }
        } else {
            // Otherwise the page is looked up by the "TAG_XY_FG" tag anywhere below the host
            // window's decor view.
            Context ctx = AppContexts.hostActivity();
            if (ctx instanceof Activity) {
                ViewGroup decorView = (ViewGroup) (((Activity) ctx).getWindow().getDecorView());
                if (decorView != null) {
                    View view = decorView.findViewWithTag("TAG_XY_FG");
                    if (view instanceof NBBaseContainer) {
                        hippyEngine = ((NBBaseContainer) view).mHippyEngine;
                    }
                }
            }
        }

        if (hippyEngine != null) {
            HippyMap hippyMap = new HippyMap();
            hippyMap.pushString("result", url);
            hippyEngine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class)
                    .receiveNativeEvent("reportLog", hippyMap);
        }
    }

    /**
     * Hands a permission result on to the permission module of each open page's engine: the pages in
     * CoreActivity and those on the host's window. A module settles only the promise it waits on.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Collects engines from every NBBaseFragment and from NBBaseContainer views that are
        // direct children of the decor view; nested containers are not searched, unlike
        // reportLog's tag lookup.
        List<HippyEngine> engines = new ArrayList<>();
        Context core = AppContexts.get(2);
        if (core instanceof CoreActivity) {
            for (Fragment fragment : ((CoreActivity) core).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NBBaseFragment) {
                    engines.add(((NBBaseFragment) fragment).mHippyEngine);
                }
            }
        }
        Context host = AppContexts.hostActivity();
        if (host instanceof Activity) {
            ViewGroup decorView = (ViewGroup) ((Activity) host).getWindow().getDecorView();
            for (int i = 0; i < decorView.getChildCount(); i++) {
                if (decorView.getChildAt(i) instanceof NBBaseContainer) {
                    engines.add(((NBBaseContainer) decorView.getChildAt(i)).mHippyEngine);
                }
            }
        }
        for (HippyEngine engine : engines) {
            // A null engine, or one without XYPermissionModule, is skipped.
            XYPermissionModule module = engine == null ? null
                    : engine.getEngineContext().getModuleManager().getNativeModule(XYPermissionModule.class);
            if (module != null) {
                module.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static SharedPreferences getSharedPreferences(Context ctx) {
        // Goes through the application context, so any Context passed yields the same file, named
        // "sharepefs_nb_GRobotSDK".
        return ctx.getApplicationContext().getSharedPreferences(Const.PREFERENCE_NAME + "_" + Const.ID_MODULE_XIAOYUE, Context.MODE_PRIVATE);
    }

    /**
     * A session that uses its own activity gets AppContexts.get(2); a missing session or any other
     * session gets the host activity.
     */
    public static Context getContext() {
        Session session = Sessions.get("current_session");
        if (session != null && session.isNewActivity()) {
            return AppContexts.get(2);
        } else {
            return AppContexts.hostActivity();
        }
    }
}
