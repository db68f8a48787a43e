/*
 * Exercises the PlatformSdkManager singleton across API calls through the local MopTestSupport
 * server, theme storage, SSO URL building, customer-service web parameters, cached advertising
 * lookups, runtime permissions and preference housekeeping. Network calls answer through a
 * callback that is read with MopTestSupport.await. Calls that post work are settled by sleeping
 * and idling the main looper. Permission requests go through NcActivity, which the test builds
 * from the started intent. The housekeeping test writes NcPreference directly and reads it back
 * after the manager runs.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.LongSparseArray;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** PlatformSdkManager's jobs: generic API call, theme, SSO, web params, permissions, housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSdkManagerTest {
    private MopTestSupport api;
    /**
     * One shared instance for all tests, so anything the manager keeps, such as the theme, can
     * carry from one test into the next.
     */
    private final PlatformSdkManager manager = PlatformSdkManager.get();

    @Before
    public void setUp() throws Exception {
        api = MopTestSupport.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Runs callApi with the current MetaData and returns the answer that its callback stored.
     */
    private NcResult call(String method, String resource, JSONObject params) throws Exception {
        AtomicReference<NcResult> result = new AtomicReference<>();
        manager.callApi(method, resource, params, result::set, MetaData.get());
        return MopTestSupport.await(result);
    }

    @Test
    public void callApiSendsEachMethodWithTheSession() throws Exception {
        for (String method : new String[]{"GET", "POST", "PUT", "DELETE"}) {
            // Each verb gets its own canned reply that echoes the verb, so the answer shows which
            // route was hit.
            api.on(method + " /game/v1/items", 200, "{\"method\":\"" + method + "\"}");
            // Lowercase verbs are passed in, so callApi must accept them; the id parameter goes
            // along with every request.
            assertEquals(method, call(method.toLowerCase(), "/game/v1/items", new JSONObject().put("id", 5)).getData().getString("method"));
            assertEquals("s-1", api.last(method, "/game/v1/items").claims.getString("access_token"));
        }
        // For POST, the parameter must arrive in the JSON body as id 5.
        assertEquals(5, new JSONObject(api.last("POST", "/game/v1/items").body).getInt("id"));
    }

    @Test
    public void callApiServerErrorAndUnknownMethod() throws Exception {
        api.on("GET /game/v1/broken", 500, "{\"error\":4242}");
        // The error field of a 500 reply, 4242, becomes the result's error code.
        assertEquals(4242, call("GET", "/game/v1/broken", null).getError().getInt("error"));

        List<NcResult> results = new ArrayList<>();
        // PATCH is not one of the four verbs, and the answer is INVALID_PARAMETER.
        manager.callApi("PATCH", "/game/v1/items", null, results::add, MetaData.get());
        // The sleep lets background work finish and idle runs posted callbacks, so a second answer
        // would be counted before the size check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), results.get(0).getError().getInt("error"));
    }

    @Test
    public void themeIsSetAndRead() throws Exception {
        // LIGHT is stored with one colour. getTheme answers at once, giving the type as the name
        // Light and the colour set unchanged.
        manager.setTheme(NcStyle.Type.LIGHT.getTypeValue(), new JSONObject().put("background", "#123456"));
        AtomicReference<NcResult> result = new AtomicReference<>();
        manager.getTheme(result::set, MetaData.get());
        JSONObject data = result.get().getData();
        assertEquals("Light", data.getString("theme_type"));
        assertEquals("#123456", data.getJSONObject("theme_color_set").getString("background"));
    }

    @Test
    public void ssoUrlCarriesTheAuthnTokenAndReturnUrl() throws Exception {
        api.on("POST /sessions/v1.0/authn_token", 200, "{\"authn_token\":\"tok\"}");
        AtomicReference<NcResult> result = new AtomicReference<>();
        manager.generateSsoUrl("https://game.example/news", result::set, MetaData.get());
        String url = MopTestSupport.await(result).getData().getString("url");
        assertTrue(url, url.startsWith(api.url + "/login/sso?app_id=test-app&authn_token=tok&return_url=https%3A%2F%2Fgame.example%2Fnews"));
        // The token request names app_id plaync-app, not test-app, which the URL carries.
        assertEquals("plaync-app", new JSONObject(api.last("POST", "/sessions/v1.0/authn_token").body).getString("app_id"));
    }

    @Test
    public void customerServiceParamsNameTheSdkAndApp() {
        // Every value is an array; only its first element is checked.
        Map<String, String[]> params = manager.getWebExtraParamsForCustomerService();
        assertEquals("ncmop", params.get("sdk")[0]);
        assertEquals("android", params.get("os")[0]);
        assertEquals("test-app", params.get("appId")[0]);
        assertEquals("1.2.3", params.get("appVersion")[0]);
    }

    @Test
    public void cachedAdidAndPermissionAreFilledByTheLookups() throws Exception {
        AtomicReference<String> adid = new AtomicReference<>();
        AtomicReference<Boolean> permitted = new AtomicReference<>();
        // The cached values are filled in later, so the loop polls up to 500 rounds of 20 ms
        // (about ten seconds), idling the main looper each round.
        for (int i = 0; i < 500 && (adid.get() == null || permitted.get() == null); i++) {
            adid.set(manager.getCachedAdid());
            permitted.set(manager.getCachedAdidPermission());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No advertising id is available here, so the cache holds an empty string and the
        // permission false.
        assertEquals("", adid.get());
        assertFalse(permitted.get());
    }

    @Test
    public void permissionsGrantedOrAskedThroughNcActivity() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AtomicReference<NcResult> granted = new AtomicReference<>();
        // Already granted, so the answer arrives before the call returns, with is_granted_all
        // true.
        NcPlatformSdk.checkRuntimePermission(game, Manifest.permission.READ_CONTACTS, granted::set);
        assertTrue(granted.get().getData().getBoolean("is_granted_all"));

        AtomicReference<NcResult> asked = new AtomicReference<>();
        // Not granted, so the request goes through NcActivity. Its denial answer lists each
        // permission under details, and the host finishes.
        manager.checkPermissions(game, new String[]{Manifest.permission.CAMERA}, asked::set, MetaData.get());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(NcActivity.class.getName(), started.getComponent().getClassName());
        NcActivity host = Robolectric.buildActivity(NcActivity.class, started).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject data = asked.get().getData();
        assertFalse(data.getBoolean("is_granted_all"));
        assertEquals(Manifest.permission.CAMERA, data.getJSONArray("details").getJSONObject(0).getString("permission"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void housekeepingKeepsFiveVersionsAndAKnownCountry() {
        NcPreference.putMultinationalLoginCountryCode("XX");
        // An unknown country code such as XX is migrated to GLOBAL.
        manager.migrateCountryCodeType();
        assertEquals("GLOBAL", NcPreference.getMultinationalLoginCountryCode());

        LongSparseArray<String> history = new LongSparseArray<>();
        // Keys 1 to 5 hold versions 0.1 to 0.5. The array stays ordered by key, so valueAt(0) is
        // the oldest.
        for (int i = 1; i <= 5; i++) history.put(i, "0." + i);
        NcPreference.putSdkVersionHistory(history);
        NcPreference.putCurrentSdkVersion("0.5");
        // Recording the running version keeps five entries: 0.1 is dropped, 0.2 becomes first and
        // the running SDK version is last. The previous version then reads back as 0.5.
        manager.checkAndUpdateSdkVersionHistory();
        LongSparseArray<String> now = NcPreference.getSdkVersionHistory();
        assertEquals(5, now.size());
        assertEquals("0.2", now.valueAt(0));
        assertEquals(NcPlatformSdk.getSdkVersionInternal(), now.valueAt(4));
        assertEquals("0.5", Utils.getPreviousSdkVersion());
    }
}
