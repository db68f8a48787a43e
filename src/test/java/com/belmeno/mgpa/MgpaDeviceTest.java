/*
 * Robolectric tests for device features reached through the service: the OAID, vibration patterns,
 * fold state, screen-record commands relayed to and from the game, and touch sampling. setUp
 * registers a callback that queues each message to the game as source, a space and the data.
 * tearDown clears that callback and applies "{}", so switches enabled in one test do not leak into
 * the next.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.belmeno.mgpa.deviceid.DeviceIDHelper;
import com.belmeno.mgpa.foldscreen.FoldScreenHelper;
import com.belmeno.mgpa.gradish.HapticManager;
import com.belmeno.mgpa.gradish.OaidProvider;
import com.belmeno.mgpa.gradish.ScreenRecordBridge;
import com.belmeno.mgpa.gradish.TuringShield;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.tencent.turingsmi.sdk.TuringSMIService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: OAID, haptics, fold state, screen-record relay and touch sampling. */
@RunWith(RobolectricTestRunner.class)
public class MgpaDeviceTest {
    private MgpaTestSupport.Server server;
    private IMGPAService mgpa;
    /**
     * Filled by the service's callback and polled with timeouts, hence a blocking queue.
     */
    private final LinkedBlockingQueue<String> toGame = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new MgpaTestSupport.Server();
        mgpa = MgpaTestSupport.start(RuntimeEnvironment.getApplication(), server);
        mgpa.registerCallback((source, data) -> toGame.add(source + " " + data));
    }

    @After
    public void tearDown() {
        mgpa.registerCallback(null);
        MgpaTestSupport.applyConfig("{}");
        server.close();
    }

    @Test
    public void oaidComesFromTheDeviceIdLibraryOnceTheCloudAllowsIt() throws Exception {
        // While the oaid switch is off, fetchOaid returns "-3".
        assertEquals("-3", OaidProvider.fetchOaid());
        MgpaTestSupport.applyConfig("{\"switches\":{\"oaid\":true}}");
        // the phone has no OAID service: the library's code comes back
        assertEquals("1", OaidProvider.getOaid());
        // An OAID set on the device-id helper comes back from fetchOaid and is stored in shared
        // preferences under "OAID". Setting null afterwards clears it for later tests.
        DeviceIDHelper.setDeviceOaid("0f1e2d3c-oaid");
        assertEquals("0f1e2d3c-oaid", OaidProvider.fetchOaid());
        assertEquals("0f1e2d3c-oaid", SharedPrefUtil.get("OAID", null));
        DeviceIDHelper.setDeviceOaid(null);
    }

    @Test
    public void hapticPatternPlaysOnTheVibratorWithClampedValues() throws Exception {
        HapticManager haptics = HapticManager.getInstance();
        haptics.init();
        // With the androidHaptic switch off, nothing vibrates and the enforced type stays 0.
        haptics.playJsonWithDefaults("{\"timings\":[0,100]}");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, haptics.getEnforcedType());

        MgpaTestSupport.applyConfig("{\"switches\":{\"androidHaptic\":true}}");
        haptics.init();
        assertEquals(3, haptics.getEnforcedType());
        assertEquals(1, haptics.getPlayStatus());
        // The pattern JSON travels as a string inside the command, so its quotes are escaped
        // twice.
        haptics.playPattern("{\"json\":\"{\\\"timings\\\":[0,100]}\",\"loop\":2,\"interval\":10,\"amplitude\":0}");
        assertTrue(shadowOf(vibrator).isVibrating());
        // two rounds, the interval raised to 50 ms
        assertArrayEquals(new long[]{0, 100, 50, 0, 100}, shadowOf(vibrator).getPattern());
        haptics.stop();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void foldStateOfTheGameActivityReachesTheListener() throws Exception {
        AtomicReference<Integer> status = new AtomicReference<>();
        FoldScreenHelper.getInstance().registerFoldChangeListener(status::set);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mgpa.onActivityStart(activity);
        // Idling the main looper lets posted fold callbacks reach the listener before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(status.get());
        assertEquals((int) status.get(), FoldScreenHelper.getInstance().getFoldStatus());
        mgpa.onActivityStop(activity);
        // After onActivityStop, isFoldDevice reports false for this activity.
        assertFalse(FoldScreenHelper.getInstance().isFoldDevice());
    }

    private JSONObject nextToGame() throws InterruptedException, org.json.JSONException {
        String message = toGame.poll(5, TimeUnit.SECONDS);
        assertNotNull(message);
        assertTrue(message, message.startsWith("RECODE_SCREEN_JSON "));
        // Each relay message is the source label, a space and JSON; only its localTaskApi object
        // is returned.
        return new JSONObject(message.substring("RECODE_SCREEN_JSON ".length())).getJSONObject("localTaskApi");
    }

    private static String command(String action, String content) throws org.json.JSONException {
        JSONObject param = new JSONObject().put("action", action);
        if (content != null) {
            param.put("content", content);
        }
        // Builds {"cmd":"screenrecord","param":{"action":...,"content":...}}, leaving content out
        // when it is null.
        return new JSONObject().put("cmd", "screenrecord").put("param", param).toString();
    }

    @Test
    public void screenRecordCommandsAreAnsweredAndPandoraResultsRelayed() throws Exception {
        ScreenRecordBridge.handle(command("start", null));
        // With the screenRecord switch off, a start command gets no answer within 100 ms.
        assertNull(toGame.poll(100, TimeUnit.MILLISECONDS));

        MgpaTestSupport.applyConfig("{\"switches\":{\"screenRecord\":true}}");
        assertTrue(ScreenRecordBridge.isScreenRecordCommand(command("start", null)));
        ScreenRecordBridge.handle(command("start", null));
        JSONObject toPandora = nextToGame();
        assertEquals("TGPAToPandora", toPandora.getJSONObject("param").getString("action"));
        // A start is first forwarded as a nested request. The game's start answer comes only after
        // the result command below.
        assertEquals("TGPAStartRecorder", new JSONObject(toPandora.getJSONObject("param").getString("content")).getString("type"));

        ScreenRecordBridge.handle(command("PandoraToTGPA", "{\"type\":\"PandoraStartRecorderResult\",\"content\":\"0\"}"));
        assertEquals("start", nextToGame().getJSONObject("param").getString("action"));
        ScreenRecordBridge.handle(command("isRecording", null));
        assertTrue(nextToGame().getJSONObject("param").getBoolean("isRecording"));

        ScreenRecordBridge.handle(command("end", null));
        assertTrue(nextToGame().getJSONObject("param").getString("content").contains("TGPAStopRecorder"));
        ScreenRecordBridge.handle(command("PandoraToTGPA",
                "{\"type\":\"PandoraStopRecorderResult\",\"content\":\"0\",\"videoinfo\":\"{\\\"localVideoPath\\\":\\\"/v.mp4\\\"}\"}"));
        JSONObject end = nextToGame();
        // The stop result's localVideoPath reaches the game as videoPath with code "0", and
        // isRecording then reports false.
        assertEquals("/v.mp4", end.getJSONObject("param").getString("videoPath"));
        assertEquals("0", end.getString("code"));
        ScreenRecordBridge.handle(command("isRecording", null));
        assertFalse(nextToGame().getJSONObject("param").getBoolean("isRecording"));
    }

    @Test
    public void touchSamplingCountsTheGamesTouchesBetweenStartAndStop() throws Exception {
        AtomicReference<IMGPAService.TouchEventListener> listener = new AtomicReference<>();
        IMGPAService.TouchEventWrapper wrapper = listener::set;
        // This first start, made before isAvailable is asked, hands no listener to the wrapper.
        TuringShield.startWithWrapper("u", 3, wrapper);
        assertNull(listener.get());

        assertTrue(TuringShield.isAvailable());
        TuringShield.startWithWrapper("u", 3, wrapper);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The listener returns true for the touch, and report(3) then counts it as one sample.
        assertTrue(listener.get().onTouch(wrapper, null, touch));
        TuringShield.report(3);
        assertEquals(1, TuringSMIService.getSampleCount());
        TuringShield.stop();
        listener.get().onTouch(wrapper, null, touch);
        // After stop, a further touch adds no sample, so the count stays at 1.
        assertEquals(1, TuringSMIService.getSampleCount());
    }
}
