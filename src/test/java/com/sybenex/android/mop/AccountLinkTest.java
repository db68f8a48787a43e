/*
 * Exercises AuthManagerNew's external-account jobs against the MopTestSupport server, with a plain
 * Activity standing in as the game. Each test passes result::set as the callback. It then either
 * waits with MopTestSupport.await while the main looper runs, or drives the screen the job started
 * by hand: NcSingleTopActivity and its return link for browser types, NcActivity and its
 * WebViewClient for web-view types, or the stored-session dialog found through ShadowDialog.
 * Successful links are checked against the body of the last POST to the external_account route,
 * which setUp answers with 200 for every test.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.sybenex.android.mop.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import googleauth.GoogleSignInModule;

/** AuthManagerNew's account jobs: link (Google, browser, web view), unlink, transferred session, stored sessions. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkTest {
    private MopTestSupport api;
    private Activity game;
    /**
     * Holds the one answer from the callback; await returns as soon as it is non-null, so tests
     * that call twice clear it in between.
     */
    private final AtomicReference<NcResult> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        api = MopTestSupport.start();
        api.on("POST /account/v2.0/me/external_account", 200, "{}");
        // setup runs the activity through create, start and resume, so jobs can start other
        // activities from it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private JSONObject linked() throws Exception {
        // last returns null when no such POST was recorded, so this throws NullPointerException if
        // the link never reached the server.
        return new JSONObject(api.last("POST", "/account/v2.0/me/external_account").body);
    }

    @Test
    public void googleLinksWithTheModulesIdToken() throws Exception {
        // The sign-in module must be registered before the link, which takes an ID token from it.
        GoogleSignInModule.register();
        AuthManagerNew.linkExternalAccount(game, "google", result::set, MetaData.get());
        assertEquals("google", MopTestSupport.await(result).getData().getString("login_type"));
        // For this type the server receives the token Base64-encoded without line breaks as an
        // "id_token=" pair, so it is decoded before checking.
        String authnToken = new String(Base64.decode(linked().getString("authn_token"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(authnToken, authnToken.startsWith("id_token=standin-"));
    }

    @Test
    public void browserTypesLinkOnTheReturnLink() throws Exception {
        AuthManagerNew.linkExternalAccount(game, "twitter", result::set, MetaData.get());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(4, started.getBundleExtra("extra_fragment_data").getInt("extra_action"));
        // The started intent is replayed into the host screen, which on setup opens the browser
        // with ACTION_VIEW.
        ActivityController<NcSingleTopActivity> host = Robolectric.buildActivity(NcSingleTopActivity.class, started).setup();
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.get()).getNextStartedActivity().getAction());
        // Pausing and then delivering the return link as a new intent mimics coming back from the
        // browser; the scheme is "ncmop" plus the package name, and the query carries the token
        // and provider code.
        host.pause().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("ncmop" + game.getPackageName() + "://nc_authn_token?authn_token=at-1&auth_provider_code=twitter"))).resume();
        assertEquals("twitter", MopTestSupport.await(result).getData().getString("login_type"));
        // Here the token from the link is sent as it is, not Base64-encoded as in the module case.
        assertEquals("at-1", linked().getString("authn_token"));
    }

    @Test
    public void browserLoginLeftWithoutReturnIsCanceled() throws Exception {
        AuthManagerNew.linkExternalAccount(game, "line", result::set, MetaData.get());
        ActivityController<NcSingleTopActivity> host =
                Robolectric.buildActivity(NcSingleTopActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Resuming with no return link counts as leaving the login; the result is read without
        // waiting, so the cancel must be delivered during resume.
        host.pause().resume();
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), result.get().getError().getInt("error"));
    }

    @Test
    public void webViewTypesLinkOnTheAuthnTokenLink() throws Exception {
        AuthManagerNew.linkExternalAccount(game, "steam", result::set, MetaData.get());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(NcActivity.class.getName(), started.getComponent().getClassName());
        NcActivity host = Robolectric.buildActivity(NcActivity.class, started).setup().get();
        WebView view = host.findViewById(ResourceUtils.getIdResId(host, "webview"));
        // The URL is built from the third-party auth base that MopTestSupport.start sets to url
        // plus "/auth", then the type, the URL-encoded return link and the app id.
        assertEquals(api.url + "/auth/steam/login/authntoken?return_uri=ncmop%3A%2F%2Fnc_authn_token&app_id=test-app",
                shadowOf(view).getLastLoadedUrl());
        // Feeding the return link to the client mimics the login page redirecting; the client
        // takes the token from it instead of loading it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                WebScreensTest.request("ncmop://nc_authn_token?authn_token=at-2&auth_provider_code=steam"));
        assertEquals("steam", MopTestSupport.await(result).getData().getString("login_type"));
        assertEquals("steam", linked().getString("auth_provider_code"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void unlinkAndUnknownType() throws Exception {
        // Unlinking sends a DELETE with the type as the last path segment.
        api.on("DELETE /account/v2.0/me/external_account/vk", 200, "{}");
        AuthManagerNew.unlinkExternalAccount("vk", result::set, MetaData.get());
        assertEquals("vk", MopTestSupport.await(result).getData().getString("login_type"));

        result.set(null);
        // The test expects this type to be refused as a link target before any request, with the
        // error set before the call returns.
        AuthManagerNew.linkExternalAccount(game, "plaync", result::set, MetaData.get());
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), result.get().getError().getInt("error"));
    }

    @Test
    public void transferredSessionReplacesTheUser() throws Exception {
        AuthManagerNew.loginByTransferAccountSession(result::set, MetaData.get());
        // With no created session info stored, the job fails at once without a request.
        assertEquals(NcError.Error.SESSION_NOT_CREATED.getErrorCode(), result.get().getError().getInt("error"));

        // Once created session info exists, the transfer makes its session current and its user
        // first in the stored list.
        AuthManager.get().setCreatedSessionInfo(new JSONObject().put("session", "s-2").put("user_id", "u-2")
                .put("game_account_id", "ga-2").put("user_name", "Kim").put("login_name", "kim@example"));
        AuthManagerNew.loginByTransferAccountSession(result::set, MetaData.get());
        assertEquals("ga-2", result.get().getData().getString("game_account_id"));
        assertEquals("s-2", NcPreference.getSession());
        assertEquals("u-2", NcPreference.getUserList().get(0).getString("user_id"));
    }

    @Test
    public void storedSessionIsChosenFromTheList() throws Exception {
        NcPreference.putUser(new JSONObject().put("user_id", "u-7").put("game_account_id", "ga-7").put("session", "s-7")
                .put("login_name", "lee@example").put("user_name", "Lee"));
        AuthManagerNew.showStoredSessionsForLogin(game, true, result::set, MetaData.get());
        // The dialog is shown through the main looper, so it exists only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdResId(game, "lv_simple_login"));
        // populateItems makes the list build its rows, without which getChildAt(0) is null.
        shadowOf(list).populateItems();
        // Choosing the only row logs in with that stored user and makes its session current.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("ga-7", result.get().getData().getString("game_account_id"));
        assertEquals("Lee", result.get().getData().getString("user_name"));
        assertEquals("s-7", NcPreference.getSession());
    }

    @Test
    public void storedSessionsEmptyAddAndClose() throws Exception {
        AuthManagerNew.showStoredSessionsForLogin(game, true, result::set, MetaData.get());
        // With no stored users, the job answers an error at once and shows no dialog.
        assertEquals(NcError.Error.EMPTY_STORED_SESSIONS.getErrorCode(), result.get().getError().getInt("error"));

        // A stored user without game_account_id is still enough to show the dialog.
        NcPreference.putUser(new JSONObject().put("user_id", "u-8").put("session", "s-8").put("login_name", "park@example"));
        AuthManagerNew.showStoredSessionsForLogin(game, true, result::set, MetaData.get());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdResId(game, "btn_add_account")).performClick();
        assertEquals(NcError.Error.NEED_ANOTHER_LOGIN.getErrorCode(), result.get().getError().getInt("error"));

        // result is not cleared; each error below overwrites the previous one.
        AuthManagerNew.showStoredSessionsForLogin(game, true, result::set, MetaData.get());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdResId(game, "close")).performClick();
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), result.get().getError().getInt("error"));
    }
}
