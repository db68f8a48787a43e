package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The web screens: PlatformSdkManager.openWebView in the SDK's web view or the browser, and the policy consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private MopTestSupport api;
    private Activity game;
    /**
     * Filled by the openWebView callback. It stays null while the screen is open and is set when
     * the screen finishes.
     */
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

    /**
     * Builds a main-frame GET request with a user gesture and null headers, as if the page had
     * navigated to url.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** The web view of the SDK's web screen that the game's activity shows. */
    private WebView shownWebView() throws Exception {
        return shownWebView(NcWebViewFragment.class.getSimpleName());
    }

    /**
     * Polls up to 500 times, 10 ms apart, for a fragment with this tag whose dialog holds a
     * webview that has loaded some URL. The test fails if none appears in time.
     */
    private WebView shownWebView(String tag) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Idling first lets posted fragment transactions and page loads run before each
            // look-up.
            shadowOf(Looper.getMainLooper()).idle();
            NcWebViewDialogFragment fragment = (NcWebViewDialogFragment) game.getFragmentManager()
                    .findFragmentByTag(tag);
            // The dialog exists only once the fragment has been shown, so both the fragment and
            // its dialog are checked for null.
            WebView view = fragment == null || fragment.getDialog() == null ? null
                    : fragment.getDialog().findViewById(ResourceUtils.getIdResId(game, "webview"));
            if (view != null && shadowOf(view).getLastLoadedUrl() != null) return view;
            Thread.sleep(10);
        }
        throw new AssertionError("no page loaded");
    }

    @Test
    public void inAppPageHandlesAlertAndClose() throws Exception {
        NcPlatformSdk.openWebView(game, "game.example/notice", false, false, result::set);
        WebView view = shownWebView();
        String loaded = shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://game.example/notice?") && loaded.contains("locale=en"));

        // The ncmop alert URL shows a native AlertDialog whose message is the content parameter.
        // The screen stays open, so there is no result yet.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("ncmop://alert?title=Hi&content=Welcome"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", shadowOf(alert).getMessage().toString());
        assertNull(result.get());

        // ext_browser=yes sends the link to an outside activity with that parameter removed and
        // page=2 kept.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("https://game.example/guide?page=2&ext_browser=yes"));
        assertEquals("https://game.example/guide?page=2", shadowOf(game).getNextStartedActivity().getDataString());

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("ncmop://close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.get().isSucceed());
    }

    /** The media store: every image is the file named by {@link #picked}. */
    public static class Gallery extends NcUtilTest.Contacts {
        /**
         * Set by the test before any query. It is static because Robolectric creates the provider
         * instance itself.
         */
        static java.io.File picked;

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getAbsolutePath()});
            return cursor;
        }
    }

    @Test
    public void inquiryImageFromTheFinderIsUploaded() throws Exception {
        // The stubbed answer includes a file field. The page later receives this JSON.
        api.on("POST /upload/inquiry", 200, "{\"successed\":\"true\",\"file\":\"f-9\"}");
        Gallery.picked = new java.io.File(game.getCacheDir(), "bug.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(Gallery.picked)) {
            out.write(new byte[100]);
        }
        Robolectric.buildContentProvider(Gallery.class).create(android.provider.MediaStore.AUTHORITY);
        NcPlatformSdk.openWebView(game, "https://game.example/inquiry", false, false, result::set);
        WebView view = shownWebView();
        // The finder asks for an image for the inquiry service, of type png or jpg and within a
        // size of 1048576, so the 100-byte file passes. The upload URL is passed as URI-encoded
        // JSON in service_parameter.
        String finder = "ncmop://open_finder?type=image&service_type=inquiry&size=1048576&extensions=png,jpg&service_parameter="
                + Uri.encode("{\"upload_url\":\"" + api.url + "/upload/inquiry\"}");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(finder));
        // The finder starts a pick activity for a result instead of uploading at once.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/3");
        // Registers content for the picked URI, so opening it through the content resolver yields
        // 100 bytes.
        shadowOf(game.getContentResolver()).registerInputStream(image, new java.io.ByteArrayInputStream(new byte[100]));
        // Returns the picked image as if the gallery had answered, which sets off the check and
        // the upload.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The upload finishes asynchronously. This polls up to 1000 times, 10 ms apart, until the
        // screen hands the answer to the page as a javascript: URL.
        for (int i = 0; i < 1000 && !shadowOf(view).getLastLoadedUrl().startsWith("javascript:"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The page gets the upload answer through setUploadedFileInfo, with the JSON passed as a
        // quoted string argument.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:setUploadedFileInfo('{\"successed\":\"true\""));
        assertTrue(api.last("POST", "/upload/inquiry").body.contains("name=\"attachment_filename\"\r\n\r\nbug.png"));
    }

    @Test
    public void loginAndSignUpPagesHandTheirTokensBack() throws Exception {
        AtomicReference<Object[]> signUp = new AtomicReference<>();
        // Internal callbacks receive an Object[]. For SIGN_UP, index 1 is the login_token taken
        // from the page's URL.
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.SIGN_UP, args -> { signUp.set(args); return null; });
        // Shown under the tag sign-up, so shownWebView can find this fragment.
        NcWebViewDialogFragment.Companion.newInstance(104, 104, "https://game.example/join", false, MetaData.get())
                .show(game.getFragmentManager(), "sign-up");
        WebView view = shownWebView("sign-up");
        // The join URL is expected to load exactly as given, with no query parameters appended,
        // unlike pages opened through openWebView.
        assertEquals("https://game.example/join", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("ncmop://sign-up?login_token=lt-1"));
        assertEquals("lt-1", signUp.get()[1]);

        AtomicReference<Object[]> login = new AtomicReference<>();
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, args -> { login.set(args); return null; });
        // With an empty URL, this fragment is expected to load the stub server's /nclogin/signin
        // page instead.
        NcWebViewDialogFragment.Companion.newInstance(1, 101, "", false, MetaData.get()).show(game.getFragmentManager(), "login");
        view = shownWebView("login");
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(api.url + "/nclogin/signin"));
        // open_external_browser takes a percent-encoded url parameter and starts an activity for
        // its decoded form.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("ncmop://open_external_browser?url=https%3A%2F%2Fgame.example%2Fhelp"));
        assertEquals("https://game.example/help", shadowOf(game).getNextStartedActivity().getDataString());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("ncmop://login_token?authn_token=at-9"));
        // The login callback gets a success flag, the authn_token from the URL and a provider
        // string, in that order.
        assertEquals(Arrays.asList(true, "at-9", "plaync"), Arrays.asList(login.get()));
    }

    @Test
    public void ssoPageOpensThroughTheLoginApi() throws Exception {
        // Stubs the token endpoint. With the third openWebView argument true, the page is expected
        // to load through the server's /login/sso, passing the app id, that token and the original
        // URL percent-encoded as return_url.
        api.on("POST /sessions/v1.0/authn_token", 200, "{\"authn_token\":\"tok\"}");
        NcPlatformSdk.openWebView(game, "https://game.example/shop", true, false, result::set);
        String loaded = shadowOf(shownWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(api.url + "/login/sso?app_id=test-app&authn_token=tok&return_url=https%3A%2F%2Fgame.example%2Fshop"));
    }

    @Test
    public void customTabsOpenTheBrowser() {
        // With the fourth argument true, the page opens in the browser. An ACTION_VIEW intent is
        // started and the callback reports success without any page interaction.
        NcPlatformSdk.openWebView(game, "https://game.example/event", false, true, result::set);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://game.example/event?"));
        assertTrue(result.get().isSucceed());
    }

    @Test
    public void policyConsentIsStoredAndReported() {
        AtomicReference<Object[]> reported = new AtomicReference<>();
        // After consent, the policy callback is expected to get true at index 0 and 1 at index 1.
        InternalCallbackHelper.registerCallback(InternalCallbackHelper.CallbackId.POLICY_CONSENT_CALLBACK, args -> {
            reported.set(args);
            return null;
        });
        ShowPolicyConsentFragment.Companion.newInstance(NcPolicyType.GDPR, "https://game.example/policy")
                .show(game.getFragmentManager(), "policy");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Consent is expected both to store the YES status as the GDPR consent mode in
        // NcPreference and to report it.
        dialog.findViewById(ResourceUtils.getIdResId(game, "btn_consent")).performClick();
        assertEquals(NcPolicyConsentValue.YES.getStatus(), NcPreference.getGdprConsentMode());
        assertEquals(true, reported.get()[0]);
        assertEquals(1, reported.get()[1]);

        // Opens a second consent dialog under another tag, policy2, after consent has already been
        // stored.
        dialogReopenAndSeeDetails();
    }

    /**
     * Tapping the see-details link is expected to open the policy page in the SDK's web view
     * fragment, found by its class-name tag.
     */
    private void dialogReopenAndSeeDetails() {
        ShowPolicyConsentFragment.Companion.newInstance(NcPolicyType.GDPR, "https://game.example/policy")
                .show(game.getFragmentManager(), "policy2");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdResId(game, "tv_policy_consent_see_details")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.getFragmentManager().findFragmentByTag(NcWebViewFragment.class.getSimpleName()) != null);
    }
}
