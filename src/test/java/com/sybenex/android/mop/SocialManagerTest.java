/*
 * Checks both ways SocialManager.getFacebookOAuthClientCode answers. It can answer directly from
 * the server's access-token reply. When the server replies with an error from
 * NCSOCIAL_CLIENT_CODE_ERROR_LIST, it answers through NcSingleTopActivity, which opens the browser
 * login and takes the code from the deep link that comes back.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** SocialManager.getFacebookOAuthClientCode: from the server, or through the browser login when the server asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {
    private MopTestSupport api;
    private Activity game;
    private final AtomicReference<NcResult> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        api = MopTestSupport.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void clientCodeFromTheServer() throws Exception {
        // A reply of type code hands its token back as the result's code. The request names
        // facebook as its provider.
        api.on("POST /social/v1.0/access_token", 200, "{\"token\":\"c-1\",\"type\":\"code\"}");
        SocialManager.INSTANCE.getFacebookOAuthClientCode(game, result::set, MetaData.get());
        assertEquals("c-1", MopTestSupport.await(result).getData().getString("code"));
        assertEquals("facebook", new org.json.JSONObject(api.last("POST", "/social/v1.0/access_token").body).getString("auth_provider_code"));
    }

    @Test
    public void clientCodeThroughTheBrowserLogin() throws Exception {
        // Any code from that list should send the call to the browser login; the first one is
        // taken.
        int webLoginCode = NcError.NP.NCSOCIAL_CLIENT_CODE_ERROR_LIST.iterator().next();
        api.on("POST /social/v1.0/access_token", 500, "{\"error\":" + webLoginCode + "}");
        SocialManager.INSTANCE.getFacebookOAuthClientCode(game, result::set, MetaData.get());
        Intent started = null;
        // The server answer arrives off the main thread. The test polls up to 500 times, 10 ms
        // apart, idling the main looper until the host launch shows up.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(game).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertEquals(NcSingleTopActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NcSingleTopActivity> host = Robolectric.buildActivity(NcSingleTopActivity.class, started).setup();
        Intent browser = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The return uri starts with the ncmop scheme that the deep link below uses.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(api.url + "/auth/facebook/login/authntoken?return_uri=ncmop"));

        // Pause, then a new intent, then resume delivers the redirect to the single-top host. Its
        // code parameter, web-7, becomes the answer, and the host finishes.
        host.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ncmop" + game.getPackageName() + "://nc_authn_token?code=web-7"))).resume();
        assertEquals("web-7", result.get().getData().getString("code"));
        assertTrue(host.get().isFinishing());
    }
}
