/*
 * Opens a GRobot page inside a FragmentActivity, with a fixed JSON of game, user and scene values.
 * The tests then call the page engine's native modules by name, as its JavaScript would. They
 * check the returned promises, the native-call log, started intents and dispatched events. Each
 * call idles the main looper before the promise is read. A local GRobotTestSupport.Server serves
 * the files the modules download and is stopped after each test, and reset clears shared state
 * first. Values asserted below, such as scene 5, hero 7, role r1 and openId o1, come from the JSON
 * passed to openPage.
 */
package com.tencent.grobot;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.nb.NativeManager;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NbTestSupport;
import com.tencent.up.nb.core.utils.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's JS calls to GRobot's native modules, played through the engine that the page's container runs. */
@RunWith(RobolectricTestRunner.class)
public class GRobotModulesTest {
    private GRobotTestSupport.Server server;
    private FragmentActivity host;
    private Application app;
    private NBBaseContainer container;
    private HippyEngine engine;

    @Before
    public void setUp() throws Exception {
        GRobotTestSupport.reset();
        server = new GRobotTestSupport.Server();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = GRobotTestSupport.openPage(host, "{\"gameId\":\"g1\",\"openId\":\"o1\",\"roleId\":\"r1\","
                + "\"newActivity\":0,\"sceneCode\":5,\"heroId\":7,\"msdkGameId\":\"1001\",\"channelId\":2,\"token\":\"tk\","
                + "\"msdkSigKey\":\"key\"}");
        // The container's engine is the one the page runs, so calls go through the same module
        // registry the page uses.
        engine = container.mHippyEngine;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls module.method with args and idles the main looper before returning, so work posted
     * there has run by the time the promise is read.
     */
    private Promise call(String module, String method, Object... args) {
        Promise promise = engine.callNativeModule(module, method, args);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return promise;
    }

    /**
     * The events the engine has dispatched to JavaScript, in dispatch order.
     */
    private List<EventDispatcher.Event> events() {
        return engine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class).getEvents();
    }

    /**
     * Builds a one-entry map: a String goes in as a string, and any other value must be a Number
     * and goes in as a long, so 100 is stored as 100L.
     */
    private static HippyMap map(String key, Object value) {
        HippyMap map = new HippyMap();
        if (value instanceof String) {
            map.pushString(key, (String) value);
        } else {
            map.pushLong(key, ((Number) value).longValue());
        }
        return map;
    }

    @Test
    public void jsCommonModule() throws Exception {
        call("JsCommonModule", "callNativeAction", "game://shop");
        // The action URL reaches native code as urlCallback.
        assertTrue(GRobotTestSupport.nativeCalls().contains("urlCallback(game://shop)\n"));
        assertEquals(0, ((HippyMap) call("JsCommonModule", "getParameters").getValue()).size());
        // No parameters were given, so the map is empty; the native version reads "1".
        assertEquals("1", call("JsCommonModule", "getNativeVersion").getValue());

        call("JsCommonModule", "openURL", "https://example.test/a");
        // openURL starts an ACTION_VIEW intent from the host activity.
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        call("JsCommonModule", "openIsolateWebView", "example.test/page");
        // openIsolateWebView starts IsolateWebViewActivity rather than a view intent.
        assertEquals(IsolateWebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        call("JsCommonModule", "reportLog", "{\"certificate\":\"c1\",\"sessionId\":\"s1\",\"event\":{\"moduleId\":3,\"clickId\":4}}");
        String calls = GRobotTestSupport.nativeCalls();
        assertTrue(calls.contains("reportEvent.certificate(c1)\n"));
        // Cuts out the logged JSON: "reportEvent(" is 12 characters, so indexOf plus 12 lands on
        // the brace, and the last ")\n" ends it.
        JSONObject event = new JSONObject(calls.substring(calls.indexOf("reportEvent({") + 12, calls.lastIndexOf(")\n")));
        // The logged event has moduleId as module_id, user_id from the page's openId and
        // session_id from the call's sessionId.
        assertEquals(3, event.getInt("module_id"));
        assertEquals("o1", event.getString("user_id"));
        assertEquals("s1", event.getString("session_id"));

        server.on("/f.ttf", new byte[]{1, 2, 3});
        HippyArray fonts = new HippyArray();
        HippyMap font = map("name", "f2");
        font.pushString("fontUrl", server.base() + "/f.ttf");
        fonts.pushMap(font);
        // The promise value is false, and await then waits for the file named by the font's name
        // field under files/grobot/font.
        assertEquals(false, call("JsCommonModule", "setBizFont", fonts).getValue());
        assertTrue(NbTestSupport.await(() -> new java.io.File(app.getFilesDir(), "grobot/font/f2").isFile()));

        call("JsCommonModule", "closePage", "demo");
        assertTrue(GRobotTestSupport.nativeCalls().contains("nbCloseCallback(0,)"));
    }

    @Test
    public void socketModuleRejects() {
        // Given an empty options map, connect settles unresolved with code 2003 and
        // createConnection answers with code 2001.
        Promise connect = call("SMWebSocketModule", "connect", new HippyMap());
        assertFalse(connect.isResolved());
        assertEquals("2003", ((HippyMap) connect.getValue()).getString("code"));
        assertEquals("2001", ((HippyMap) call("SMWebSocketModule", "createConnection", new HippyMap()).getValue()).getString("code"));
    }

    @Test
    public void xyCommonModule() throws Exception {
        HippyMap scene = (HippyMap) call("XYCommonModule", "getSceneCode").getValue();
        assertEquals(5, scene.getInt("code"));
        assertEquals(7, scene.getInt("heroId"));
        // Robolectric's default display rotation is 0.
        assertEquals(0, ((HippyMap) call("XYCommonModule", "getScreenEdgeInsets").getValue()).getInt("rotation"));

        HippyMap user = (HippyMap) call("XYCommonModule", "getUserInfo").getValue();
        assertEquals(6, user.getInt("paramsType"));
        assertEquals("r1", user.getString("roleId"));
        // Rebuilds the signed text: the path and query with the returned timestamp, then the
        // openid and token JSON, then msdkSigKey. Its MD5 must equal sig, so any change to field
        // order or values breaks the match.
        String signed = "/v2/auth/verify_login?channelid=2&gameid=1001&os=4&source=0&ts=" + user.getLong("timestamp")
                + "{\"openid\":\"o1\",\"token\":\"tk\"}key";
        assertEquals(MD5Util.getMD5(signed), user.getString("sig"));

        // A keyboard shown with height 300 reaches the page as an NBKeyboardHeightChanged event
        // carrying that height.
        NativeManager.getInstance().onKeyBoardShow(true, 0, 300);
        EventDispatcher.Event keyboard = events().get(events().size() - 1);
        assertEquals("NBKeyboardHeightChanged", keyboard.name);
        assertEquals(300, ((HippyMap) keyboard.data).getInt("height"));

        call("XYCommonModule", "closeCurrentPage");
        // After closeCurrentPage no view tagged TAG_XY_FG remains in the host's window.
        assertNull(host.getWindow().getDecorView().findViewWithTag("TAG_XY_FG"));
    }

    @Test
    public void networkModule() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network reads as "wifi"; with no active network the answer is "none".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", call("XYNetWorkModule", "getNetworkType").getValue());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", call("XYNetWorkModule", "getNetworkType").getValue());
    }

    @Test
    public void permissionModule() {
        // checkState for type 0 answers 0 until RECORD_AUDIO is granted, then 1.
        assertEquals(0, call("XYPermissionModule", "checkState", 0).getValue());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, call("XYPermissionModule", "checkState", 0).getValue());
        assertEquals(0, ((HippyMap) call("XYPermissionModule", "getPermission", "0").getValue()).getInt("permission_state"));
        assertEquals(0, ((HippyMap) call("XYPermissionModule", "setPermission", "0").getValue()).getInt("permission_state"));
        // An unknown type "9" does not resolve the promise.
        Promise invalid = call("XYPermissionModule", "getPermission", "9");
        assertFalse(invalid.isResolved());

        Promise photo = call("XYPermissionModule", "setPermission", "1");
        // Type 1 asks the host for WRITE_EXTERNAL_STORAGE, and the promise stays unsettled while
        // no answer has come.
        assertFalse(photo.isSettled());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, call("XYPermissionModule", "requestPermission", 1).getValue());
        call("XYPermissionModule", "openSetting");
        // openSetting starts the application-details settings screen.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
        HippyMap all = (HippyMap) call("XYPermissionModule", "getAllPermission").getValue();
        assertEquals(0, all.getInt("code"));
        // getAllPermission answers code 0 and a map keyed by permission name.
        assertTrue(all.getMap("permission").containsKey(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void storeModule() {
        HippyArray values = new HippyArray();
        values.pushMap(map("timestamp", 100));
        values.getMap(0).pushString("value", "a");
        values.pushMap(map("timestamp", 200));
        values.getMap(1).pushString("value", "b");
        // save answers with the number of stored items, 2.
        assertEquals(2, call("XYStoreModule", "save", values).getValue());
        HippyArray other = new HippyArray();
        other.pushMap(map("timestamp", 150));
        other.getMap(0).pushString("value", "g");
        // Stored under the group "team", apart from the ungrouped items.
        call("XYStoreModule", "saveWithGroup", other, "team");

        // loadMsg with arguments 10 and 1000 returns the two ungrouped items in saved order,
        // without the team item.
        HippyArray loaded = (HippyArray) call("XYStoreModule", "loadMsg", 10, 1000L).getValue();
        assertEquals(2, loaded.size());
        assertEquals("a", loaded.getMap(0).getString("value"));
        // The second item comes back with timestamp 201, although 200 was saved.
        assertEquals(201L, loaded.getMap(1).getLong("timestamp"));
        assertEquals("g", ((HippyArray) call("XYStoreModule", "loadMsgWithGroup", 10, "team", 1000L).getValue()).getMap(0).getString("value"));

        // delete removes the two ungrouped items while the team group keeps its item.
        assertEquals(2, call("XYStoreModule", "delete", 1000L).getValue());
        // With the ungrouped store empty, loadMsg does not resolve, while the team group still
        // does.
        assertFalse(call("XYStoreModule", "loadMsg", 10, 1000L).isResolved());
        assertTrue(call("XYStoreModule", "loadMsgWithGroup", 10, "team", 1000L).isResolved());
    }
}
