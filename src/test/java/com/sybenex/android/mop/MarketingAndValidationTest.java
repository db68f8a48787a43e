/*
 * Checks two SDK behaviours that need no server route: marketing info merges into
 * SdkPreferenceManager across calls, and public calls check arguments and initialisation before
 * doing any work. Each test starts and at once stops the MopTestSupport server, only to get an
 * initialised SDK.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Marketing info in the preferences; the checks every public call makes first. */
@RunWith(RobolectricTestRunner.class)
public class MarketingAndValidationTest {

    @Test
    public void marketingInfoIsMergedWithoutEmptyValues() throws Exception {
        // start initialises the SDK; the server is closed at once because no request is expected.
        MopTestSupport.start().stop();
        // Cleared first, since the stored info may outlive an earlier test in the same process.
        SdkPreferenceManager.INSTANCE.clearMarketingInfo$security();
        Map<String, String> first = new HashMap<>();
        first.put("campaign", "spring");
        first.put("channel", "ads");
        SdkPreferenceManager.INSTANCE.setMarketingInfo$security(first);
        Map<String, String> second = new HashMap<>();
        second.put("channel", "");
        second.put("medium", "video");
        // Merges into the stored map: the empty "channel" removes the existing entry rather than
        // storing "", and "medium" is added, leaving campaign and medium.
        SdkPreferenceManager.INSTANCE.setMarketingInfo$security(second);
        Map<String, String> stored = SdkPreferenceManager.INSTANCE.getMarketingInfo$security();
        assertEquals(2, stored.size());
        assertEquals("spring", stored.get("campaign"));
        assertEquals("video", stored.get("medium"));
    }

    @Test
    public void badParameterAndCallBeforeInitialisation() throws Exception {
        MopTestSupport.start().stop();
        AtomicReference<NcResult> result = new AtomicReference<>();
        // An empty id is refused before any request is made.
        NcReport.getReportForm("", result::set);
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), result.get().getError().getInt("error"));

        Field initialized = NcPlatformSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Forcing the flag to false by reflection makes the next call behave as if the SDK had
        // never been initialised.
        initialized.set(null, false);
        NcReport.getReportForm("7", result::set);
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(), result.get().getError().getInt("error"));
        // A null context and empty app id are refused with INVALID_PARAMETER, which the test
        // expects to be checked as arguments.
        NcPlatformSdk.initialize(null, "", "", null, null, null, result::set);
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), result.get().getError().getInt("error"));
    }
}
