/*
 * Runs StorePaymentManager's repeated purchase against the store billing service, whose paid flag
 * the test sets, and checks BasePaymentManager's session and PG id checks. The buy helper clears
 * the result, starts purchaseRepeatedly with the given keys and count, and returns either the
 * error object or the data object. The paid flag and the event receiver are static and are reset
 * after each test.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybenex.android.mop.billing.BillingStatus;
import com.sybenex.android.mop.billing.StorePaymentManager;
import com.sybenex.android.mop.internal.EventReceiverHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import storebilling.StoreBillingService;

/** BasePaymentManager's checks and repeated purchase, through the store's billing manager. */
@RunWith(RobolectricTestRunner.class)
public class StorePaymentManagerTest {
    private MopTestSupport api;
    private final AtomicReference<NcResult> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        api = MopTestSupport.start();
    }

    @After
    public void tearDown() {
        // Both are static, so leaving them set would change the next test's purchases.
        StoreBillingService.setPaidForTest(false);
        EventReceiverHandler.setEventReceiver(null);
        api.stop();
    }

    private JSONObject buy(int repeatCount, String... keys) throws Exception {
        result.set(null);
        StorePaymentManager.INSTANCE.purchaseRepeatedly(new ArrayList<>(Arrays.asList(keys)), repeatCount, result::set, MetaData.get());
        NcResult done = MopTestSupport.await(result);
        // Errors and data come back as one JSONObject, so tests read either one by key.
        return done.hasError() ? done.getError() : done.getData();
    }

    @Test
    public void storeAnswersUnpaidUnlessTheTestPays() throws Exception {
        // Unpaid answers with the message unpaid, and the repeated-run flag is cleared afterwards.
        assertEquals("unpaid", buy(2, "gem").getString("message"));
        assertFalse(BillingStatus.getInstance().isPurchaseRepeatedlyRunning());

        List<Object[]> events = new CopyOnWriteArrayList<>();
        EventReceiverHandler.setEventReceiver((type, args) -> events.add(args));
        StoreBillingService.setPaidForTest(true);
        // Two keys repeated twice make four requests. Each success also sends one event, so four
        // events are received.
        JSONObject data = buy(2, "gem", "coin");
        assertEquals(4, data.getInt("requested_count"));
        assertEquals(4, data.getInt("success_count"));
        assertTrue(data.getBoolean("is_completed"));
        assertEquals(4, events.size());
        assertFalse(BillingStatus.getInstance().isRunning());
    }

    @Test
    public void commonChecksComeFirst() throws Exception {
        NcPreference.putSession(null);
        // With no session, the purchase fails with INVALID_SESSION before any other check.
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(), buy(1, "gem").getInt("error"));

        NcPlatformSdk.initialize(RuntimeEnvironment.getApplication(), MopTestSupport.APP_ID, NcPlatformSdk.getAppSignatureInternal(),
                "1.2.3", "en", Collections.singletonMap(NcEnvironment.PG_ID, "2"), null);
        // The session is restored so that only the PG id of 2 from the environment is left to
        // fail, as INVALID_PG_ID.
        NcPreference.putSession("s-1");
        assertEquals(NcError.Error.INVALID_PG_ID.getErrorCode(), buy(1, "gem").getInt("error"));
    }
}
