/*
 * Drives NcReport's report calls against the local server that MopTestSupport starts before each
 * test and stops after it. Canned replies are registered with on, and what arrived is checked
 * through last and seen. Each test hands over a callback that stores the NcResult and reads it
 * back with MopTestSupport.await. It then inspects both the decoded answer and the request the
 * server recorded. The last two tests run NcPlatformSdk.initialize again with their own
 * environment, with API_URL pointing at the same server, to check logging and a bad app signature.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** NcReport's jobs against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class NcReportTest {
    private MopTestSupport api;
    /**
     * Shared by each test's callback. Because result::set keeps only the latest answer, a second
     * answer would not show here; the bad-attachment test uses a list to catch that.
     */
    private final AtomicReference<NcResult> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        api = MopTestSupport.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void dailyLimitsTurnCountsIntoNumbers() throws Exception {
        // The server sends both counts as strings, "3" and "10". The asserts below expect NcReport
        // to hand them back as the integers 3 and 10.
        api.on("GET /report/v1.0/me/daily_report_limits", 200, "{\"daily_report_count\":\"3\",\"max_report_limit\":\"10\"}");
        NcReport.getMyDailyReportLimits("chat", result::set);
        JSONObject data = MopTestSupport.await(result).getData();
        assertEquals(3, data.get("daily_report_count"));
        assertEquals(10, data.get("max_report_limit"));
        MopTestSupport.Seen seen = api.last("GET", "/report/v1.0/me/daily_report_limits");
        // The counting key travels in the query string, so only the path is searched for it. The
        // access_token claim read from the request must be the test session s-1.
        assertTrue(seen.path.contains("counting_key=chat"));
        assertEquals("s-1", seen.claims.getString("access_token"));
    }

    @Test
    public void reportFormIsPassedThrough() throws Exception {
        api.on("GET /report/v1.0/report_types/7/form", 200, "{\"fields\":[\"reason\"]}");
        NcReport.getReportForm("7", result::set);
        assertEquals("reason", MopTestSupport.await(result).getData().getJSONArray("fields").getString(0));
    }

    @Test
    public void reportSendsTargetTypesAndContext() throws Exception {
        api.on("POST /report/v1.0/reports", 200, "{\"report_id\":\"r-1\"}");
        // Two report type ids become a JSON array of length 2, and the context map becomes a
        // nested object whose chat entry is checked below. The fourth argument is null.
        NcReport.report("ga-9", Arrays.asList("1", "2"), Collections.singletonMap("chat", "bad words"), null, result::set);
        assertEquals("r-1", MopTestSupport.await(result).getData().getString("report_id"));
        JSONObject body = new JSONObject(api.last("POST", "/report/v1.0/reports").body);
        assertEquals("ga-9", body.getString("game_account_id"));
        assertEquals(2, body.getJSONArray("report_type_ids").length());
        assertEquals("bad words", body.getJSONObject("context").getString("chat"));
    }

    @Test
    public void uploadAttachmentAnswersTheTokenId() throws Exception {
        // The token answer points upload_url back at this server, so the upload itself also lands
        // where last can see it.
        api.on("POST /report/v1.0/attachment_tokens", 200,
                "{\"token_id\":\"t-5\",\"upload_info\":{\"upload_url\":\"" + api.url + "/upload/t-5\"}}");
        api.on("POST /upload/t-5", 200, "{\"fileId\":\"f-1\"}");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 4x4 PNG, Base64 without line breaks, so decoding succeeds and the upload runs.
        // The answer must carry the token id t-5 under attachment_token_id, not the fileId that
        // the upload returned.
        NcReport.uploadAttachmentFile(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), result::set);
        assertEquals("t-5", MopTestSupport.await(result).getData().getString("attachment_token_id"));
        assertTrue(api.last("POST", "/upload/t-5").body.length() > 0);
    }

    @Test
    public void badAttachmentIsAnsweredOnceWithoutARequest() throws Exception {
        // A list instead of the shared reference, so a second answer would make the size 2.
        java.util.List<NcResult> results = new java.util.ArrayList<>();
        NcReport.uploadAttachmentFile("@@ not base64 @@", results::add);
        assertEquals(1, results.size());
        assertEquals(NcError.Error.PROFILE_IMAGE_CREATE_IMAGE_ERROR.getErrorCode(), results.get(0).getError().getInt("error"));
        // The server saw no request at all, so the decode failure is answered before the token
        // call.
        assertEquals(0, api.seen.size());
    }

    @Test
    public void requestLogShowsOnlyTheAuthorizationScheme() throws Exception {
        java.util.Map<String, String> environment = new java.util.HashMap<>();
        environment.put(NcEnvironment.API_URL, api.url);
        environment.put(NcEnvironment.ENABLE_LOG, "true");
        // Initializing again with ENABLE_LOG set turns on logging for the request below.
        NcPlatformSdk.initialize(org.robolectric.RuntimeEnvironment.getApplication(), MopTestSupport.APP_ID,
                NcPlatformSdk.getAppSignatureInternal(), "1.2.3", "en", environment, null);
        api.on("GET /report/v1.0/report_types/7/form", 200, "{\"fields\":[\"reason\"]}");
        NcReport.getReportForm("7", result::set);
        assertTrue(MopTestSupport.await(result).isSucceed());
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // The (?s) flag lets the dot span lines. A match is JWT followed by a token-like word
            // and a dot, so the scheme alone may be logged but no token after it.
            assertFalse(item.msg, item.msg.matches("(?s).*JWT [\\w-]+\\..*"));
        }
    }

    @Test
    public void badAppSignatureIsAnsweredAsAnError() throws Exception {
        java.util.Map<String, String> environment = new java.util.HashMap<>();
        environment.put(NcEnvironment.API_URL, api.url);
        // An app signature that cannot be used as a key. The form request must still answer, and
        // the answer must be an UNKNOWN error.
        NcPlatformSdk.initialize(org.robolectric.RuntimeEnvironment.getApplication(), MopTestSupport.APP_ID,
                "not-a-key", "1.2.3", "en", environment, null);
        api.on("GET /report/v1.0/report_types/7/form", 200, "{\"fields\":[\"reason\"]}");
        NcReport.getReportForm("7", result::set);
        assertEquals(NcError.Error.UNKNOWN.getErrorCode(), MopTestSupport.await(result).getError().getInt("error"));
    }
}
