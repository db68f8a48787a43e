/*
 * Gives Hippy script, under the name "XYCommonModule", session, login, device and screen data, and
 * lets it drive native UI. Most getters read the shared session through session() and fall back to
 * zeros or default objects when there is no XY session. The constructor registers the module with
 * NativeManager as the keyboard listener, so onKeyBoardEvent can push "NBKeyboardHeightChanged"
 * events back into script through the stored engine context. The image browser is built on the
 * main thread, while the other methods act on the calling thread.
 */
package com.tencent.grobot.nb.modules;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.biz.xy.XYLoginInfo;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.biz.xy.XYUserInfo;
import com.tencent.grobot.common.Debug;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Devices;
import com.tencent.grobot.system.Threads;
import com.tencent.grobot.ui.dialog.PhotoBrowsingDialog;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;

import org.json.JSONObject;

@HippyNativeModule(name = "XYCommonModule")
public class XYCommonModule extends HippyNativeModuleBase implements KeyBoardListener {
    static final String TAG = "XYCommonModule";

    /**
     * Kept so that keyboard events, which arrive from native code rather than from a script call,
     * can reach the engine's EventDispatcher.
     */
    private HippyEngineContext hippyContext;

    public XYCommonModule(HippyEngineContext context) {
        super(context);
        hippyContext = context;
        // Registering in the constructor means keyboard events start reaching this instance as
        // soon as the engine creates the module.
        NativeManager.getInstance().setKeyBoardListener(this);
    }

    /**
     * Returns the current session only when it is an XYBaseSession, and null otherwise, so callers
     * need only one null check.
     */
    private XYBaseSession session() {
        Session session = Sessions.get("current_session");
        if (session instanceof XYBaseSession) {
            return (XYBaseSession) session;
        }
        return null;
    }

    @HippyMethod(name = "getSceneCode")
    public void getSceneCode(Promise promise) {
        if (promise != null) {
            HippyMap resultMap = new HippyMap();
            XYBaseSession session = session();
            if (session instanceof XYSession) {
                XYSession xySession = (XYSession) session;
                resultMap.pushInt("code", xySession.sceneCode());
                resultMap.pushInt("heroId", xySession.heroId());
            } else {
                resultMap.pushInt("code", 0);
                resultMap.pushInt("heroId",  0);
            }
            promise.resolve(resultMap);
        }
    }

    @HippyMethod(name="getScreenEdgeInsets")
    public void getScreenEdgeInsets(Promise promise) {
        HippyMap map = new HippyMap();
        map.pushBoolean("isNotchScreen", ViewUtils.checkHasNavigationBar());
        map.pushInt("top", ViewUtils.getNavHeight());
        map.pushInt("left", 0);
        map.pushInt("right", 0);
        map.pushInt("bottom", 0);

        // The rotation defaults to 0 and is replaced only when the host context is an Activity
        // whose display rotation can be read; for example Surface.ROTATION_90 becomes 90. An
        // unknown value or an exception keeps 0.
        map.pushInt("rotation", 0);
        if (AppContexts.host() instanceof Activity) {
            try {
                int rotation = ((Activity) AppContexts.host()).getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation){
                    case Surface.ROTATION_0:
                        map.pushInt("rotation", 0);
                        break;
                    case Surface.ROTATION_90:
                        map.pushInt("rotation", 90);
                        break;
                    case Surface.ROTATION_180:
                        map.pushInt("rotation", 180);
                        break;
                    case Surface.ROTATION_270:
                        map.pushInt("rotation", 270);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        promise.resolve(map);
    }

    @HippyMethod(name = "getUserInfo")
    public void getUserInfo(Promise promise) {
        HippyMap resultMap = new HippyMap();
        XYLoginInfo loginInfo;
        XYUserInfo userInfo;
        XYBaseSession session = session();
        if (session != null) {
            loginInfo = session.loginInfo();
            userInfo = session.userInfo();
        } else {
            loginInfo = new XYLoginInfo();
            userInfo = new XYUserInfo();
        }
        resultMap.pushInt("paramsType", loginInfo.ticketType);
        resultMap.pushString("appId", loginInfo.appId);
        resultMap.pushString("source", loginInfo.source);
        resultMap.pushString("openId", loginInfo.openId);
        if (loginInfo.ticketType == 3) {
            // For this type the timestamp is sent as a string, while the type-6 branch sends it as
            // a long.
            resultMap.pushString("timestamp", String.valueOf(loginInfo.timestamp));
            resultMap.pushString("sig", loginInfo.sig);
            resultMap.pushInt("enc", loginInfo.enc);
            resultMap.pushInt("loginType", loginInfo.loginType);
            resultMap.pushString("token", loginInfo.token);
        } else if (loginInfo.ticketType == 6) {
            String sigString;
            // The timestamp is taken now, in seconds, and written into loginInfo before it is
            // used, so the signed string and the returned value match.
            loginInfo.timestamp = System.currentTimeMillis() / 1000;
            resultMap.pushLong("timestamp", loginInfo.timestamp);

            resultMap.pushString("itopGameId", userInfo.msdkGameId);
            resultMap.pushInt("channelId", loginInfo.msdkChannelId);
            // The signed text is the path and query (channel id, game id, fixed os=4 and source=0,
            // timestamp), then a JSON body with openid and token, then the sig key. For example,
            // channel 1, game "g", ts 100, openid "o", token "t" and key "k" give
            // /v2/auth/verify_login?channelid=1&gameid=g&os=4&source=0&ts=100{"openid":"o","token":"t"}k.
            sigString = "/v2/auth/verify_login?channelid="
                    + loginInfo.msdkChannelId
                    + "&gameid="
                    + userInfo.msdkGameId
                    + "&os=4&source=0&ts="
                    + loginInfo.timestamp
                    + "{\"openid\":\""
                    + loginInfo.openId
                    + "\",\"token\":\""
                    + loginInfo.msdkToken + "\"}"
                    + loginInfo.msdkSigKey;
            // Only the MD5 digest goes to script; the sig key itself is never put in the result
            // map.
            String sig = MD5Util.getMD5(sigString);
            resultMap.pushString("sig", sig);
            resultMap.pushString("token", loginInfo.msdkToken);
        }
        if (loginInfo.ticketType == 1 || loginInfo.ticketType == 2) {
            try {
                JSONObject params = new JSONObject();
                params.put("accessToken", loginInfo.token);
                params.put("openId", loginInfo.openId);
                // initParam is a JSON string, not a nested map, holding accessToken and openId.
                resultMap.pushString("initParam", params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resultMap.pushString("gameId", userInfo.gameId);
        resultMap.pushString("partitionId", userInfo.partitionId);
        resultMap.pushString("roleId", userInfo.roleId);
        resultMap.pushInt("systemId", userInfo.systemId);
        resultMap.pushInt("platId", userInfo.platId);
        resultMap.pushInt("areaId", userInfo.areaId);
        resultMap.pushInt("regionId", userInfo.regionId);
        resultMap.pushString("gameCode", userInfo.gameCode);
        resultMap.pushString("headUrl", userInfo.hreadUrlStr);
        resultMap.pushString("userName", userInfo.userName);
        resultMap.pushString("question", userInfo.question);
        resultMap.pushString("ext", userInfo.ext);
        resultMap.pushString("scene", userInfo.scene);
        resultMap.pushString("phoneRelease", Devices.systemVersion());
        resultMap.pushString("phoneBrand", Devices.deviceBrand());
        resultMap.pushString("phoneModel", Devices.model());
        // msdkEnv is added only with a session, and greeting only for an XYSession, so script must
        // handle both keys being absent.
        if (session != null) {
            resultMap.pushInt("msdkEnv", session.msdkEnv());
        }

        if (session instanceof XYSession) {
            resultMap.pushString("greeting", ((XYSession)session).greeting());
        }

        // With a null promise the map is still built but never delivered.
        if (promise != null) {
            promise.resolve(resultMap);
        }
    }

    @HippyMethod(name = "hideSoftkeyboard")
    public void hideSoftkeyboard() {
        TLog.d(TAG, "enter hideSoftkeyboard");
        FuncUtils.hideSoftkeyboard();
    }

    @Override
    public void onKeyBoardEvent(boolean showed, int type, int height) {
        boolean isCloud = false;

        Context ctx = AppContexts.host();
        if (ctx != null && Devices.isRunningOnCloudSystem(ctx)) {
            isCloud = true;
        }

        HippyMap data = new HippyMap();
        int targetHeight = 0;
        if (isCloud) {
            targetHeight = 0;
        } else {
            if (!showed) {
                targetHeight = 0;
            } else {
                targetHeight = height;
            }
        }
        data.pushInt("height", targetHeight);
        data.pushBoolean("showed", showed);
        data.pushInt("type", type);
        hippyContext.getModuleManager().getJavaScriptModule(EventDispatcher.class)
                .receiveNativeEvent("NBKeyboardHeightChanged", data);
    }

    @HippyMethod(name = "showImageBrowser")
    public void showImageBrowser(final HippyMap params) {
        final HippyArray pics = params.getArray("images");
        params.getInt("pos");
        if (pics == null || pics.size() == 0) {
            return;
        }
        final ArrayList<String> images = new ArrayList<>();
        for (int i=0; i<pics.size(); i++) {
            images.add(pics.getString(i));
        }
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                final Session session = Sessions.get("current_session");
                if (session == null) {
                    TLog.d(TAG, "showImageBrowser, no Session");
                    return;
                }
                Context ctx;
                // A session that uses its own activity shows the dialog in AppContexts.get(2);
                // otherwise it uses the host activity. Without a context the request is only
                // logged.
                if (session.isNewActivity()) {
                    ctx = AppContexts.get(2);
                } else {
                    ctx = AppContexts.hostActivity();
                }
                if (ctx == null) {
                    TLog.d(TAG, "showImageBrowser, no ctx");
                    return;
                }
                PhotoBrowsingDialog dialog = new PhotoBrowsingDialog(ctx);
                dialog.setCanceledOnTouchOutside(true);
                String indexInfo = params.getString("currentIndex");
                int cur = 0;
                // "currentIndex" is read as a string and must be a decimal integer, because
                // Integer.valueOf throws otherwise; an empty or missing value starts at image 0.
                if (!TextUtils.isEmpty(indexInfo)) {
                    cur = Integer.valueOf(indexInfo).intValue();
                }
                dialog.setImagesAndShow(images, cur);

                String saveBtnImageURL = params.getString("saveButtonImage");
                if (!TextUtils.isEmpty(saveBtnImageURL)) {
                    dialog.setSaveBntImage(saveBtnImageURL);
                }

                String defaultPageDot = params.getString("pageImage");
                String focusPageDot = params.getString("currentPageImage");
                // Dot images with their sizes and spacing take priority when both image URLs are
                // set. Otherwise both colours must be set to restyle the dots, and if neither pair
                // is complete the dialog's own dots remain.
                if (!TextUtils.isEmpty(defaultPageDot) && !TextUtils.isEmpty(focusPageDot)) {
                    int focusSize = params.getInt("focusSize");
                    int unFocusSize = params.getInt("unFocusSize");
                    int dotSpace = params.getInt("dotSpace");
                    dialog.setDotImage(focusPageDot, defaultPageDot, focusSize, unFocusSize, dotSpace);
                } else {
                    String defaultDotColor = params.getString("pageColor");
                    String focusDotColor = params.getString("currentPageColor");
                    if (!TextUtils.isEmpty(defaultDotColor) && !TextUtils.isEmpty(focusDotColor)) {
                        dialog.setDotImageColor(focusDotColor, defaultDotColor);
                    }
                }

            }
        });
    }

    @HippyMethod(name = "closeCurrentPage")
    public void closeCurrentPage() {
        XYBaseBusiness.close();
    }

    @HippyMethod(name = "debug")
    public void debug(final String msg) {
        Debug.debug(msg);
    }

    @HippyMethod(name = "log")
    public void log(final String msg) {
        Log.e("WebLog", msg);
    }
}
