/*
 * Drives the vendor bridge through the MGPA service under Robolectric. Each test marks fake vendor
 * game services as present and applies a cloud config, which the tests expect to start the bridge
 * check. It then asserts which bridge type connected and what reached the fake service or the game
 * callback. setUp clears the bridge statics by reflection, starts a local server and the service,
 * and queues every message sent to the game in toGame. tearDown unhooks the callback, applies an
 * empty config and closes the server.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.gradish.DataType;
import com.belmeno.mgpa.gradish.VendorBridgeHelper;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorStrategy;
import com.belmeno.mgpa.vendor.utils.VendorGameService;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 14: the vendor bridge, with one maker's game service made present on the phone. */
@RunWith(RobolectricTestRunner.class)
public class MgpaVendorTest {
    private MgpaTestSupport.Server server;
    private IMGPAService mgpa;
    /**
     * Each entry is the callback's source, a space, then its data; the thermal checks strip the
     * "VENDOR " prefix and parse the rest as JSON, polling with a timeout because messages may
     * arrive on another thread.
     */
    private final LinkedBlockingQueue<String> toGame = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // the bridge found by an earlier test stays in these statics
        setStatic(VendorBridgeManager.class, "sAvailableVendorBridge", null);
        // Type and connected flag are reset too, so getVendorType and isConnected start at NONE
        // and false rather than whatever the previous test left.
        setStatic(VendorBridgeHelper.class, "vendorType", VendorBridgeType.NONE);
        setStatic(VendorBridgeHelper.class, "connected", false);
        server = new MgpaTestSupport.Server();
        mgpa = MgpaTestSupport.start(RuntimeEnvironment.getApplication(), server);
        // Only this callback feeds toGame, so the queue holds just what this test's service sent
        // to the game.
        mgpa.registerCallback((source, data) -> toGame.add(source + " " + data));
    }

    @After
    public void tearDown() {
        mgpa.registerCallback(null);
        // The empty config is applied before the server closes, leaving no switches or vendor
        // section for the next test.
        MgpaTestSupport.applyConfig("{}");
        server.close();
    }

    /**
     * getDeclaredField looks only at fields declared on owner itself, so a renamed field fails
     * setUp with NoSuchFieldException.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void withoutATypeListFromTheCloudTheMakersDefaultListIsChecked() {
        VendorGameService socket = new VendorGameService();
        VendorGameService.setPresent("socket", socket);
        // The vendor section has client data but no types list; the test expects the check to fall
        // back to a default list that includes "socket", so the present socket service is found.
        MgpaTestSupport.applyConfig("{\"vendor\":{\"clientData\":\"c\"}}");
        assertEquals(VendorBridgeType.SOCKET, VendorBridgeHelper.getVendorType());
        assertTrue(VendorBridgeHelper.isConnected());
        // Presence is static, so it is cleared here to keep this service out of later tests.
        VendorGameService.setPresent("socket", null);
    }

    @Test
    public void firstServiceThatBindsGetsTheGameDataAndItsThermalLevelReachesTheGame() throws Exception {
        VendorGameService socket = new VendorGameService();
        // The socket service offers SSP data and a system value "1" that getPreDownloadSwitch
        // later returns.
        socket.sspAvailable = true;
        socket.systemData.put("preDownloadServiceSwitch", "1");
        VendorGameService vivo = new VendorGameService();
        // This service only accepts the code "granted", but the config below sends "refused", so
        // it never binds.
        vivo.requiredPermissionCode = "granted";
        VendorGameService.setPresent("socket", socket);
        VendorGameService.setPresent("vivo_socket", vivo);

        // before the check, game data is cached
        mgpa.updateGameInfo(DataType.NET_LATENCY.getValue(), "20");
        // Scene "3" is transformed to "103", and "999" is filtered under key "10". The types list
        // is tried in order: the first entry has no present service, the second refuses, "socket"
        // binds, and the unknown last entry is never needed.
        MgpaTestSupport.applyConfig("{\"switches\":{\"sceneReport\":true,\"sceneTransform\":true,\"netLatencyReport\":true},"
                + "\"sceneTransform\":{\"3\":\"103\"},\"dataFilter\":{\"10\":[\"999\"]},"
                + "\"vendor\":{\"clientData\":\"refused\",\"types\":[\"xiaomi\",\"vivo_socket\",\"socket\",\"bogus\"]}}");

        // vivo refuses the wrong permission code, so the socket service is the bridge
        assertEquals(VendorBridgeType.SOCKET, VendorBridgeHelper.getVendorType());
        assertTrue(VendorBridgeHelper.isConnected());
        assertEquals("20", socket.gameInfo.get(DataType.NET_LATENCY.getValue()));
        // The refusing service never bound, so the cached latency went only to the socket service.
        assertTrue(vivo.gameInfo.isEmpty());

        mgpa.updateGameInfo(DataType.SCENE.getValue(), "3");
        assertEquals("103", socket.gameInfo.get(DataType.SCENE.getValue()));
        // The filtered latency is dropped, so the socket keeps "20"; USERS_COUNT has no switch in
        // the config and the test expects it never to arrive.
        mgpa.updateGameInfo(DataType.NET_LATENCY.getValue(), "999");
        mgpa.updateGameInfo(DataType.USERS_COUNT.getValue(), "4");
        assertEquals("20", socket.gameInfo.get(DataType.NET_LATENCY.getValue()));
        assertFalse(socket.gameInfo.containsKey(DataType.USERS_COUNT.getValue()));

        HashMap<String, String> game = new HashMap<>();
        game.put("1", "2");
        HashMap<String, String> ssp = new HashMap<>();
        ssp.put("50", "hw");
        // SSP keys are strings here but are read back from sspInfo under the integer 50, so the
        // helper converts keys when passing them on.
        VendorBridgeHelper.sendGameAndSspInfo(game, ssp);
        assertEquals("hw", socket.sspInfo.get(50));
        // The service's system value "1" wins over the default "0" passed in.
        assertEquals("1", VendorBridgeHelper.getPreDownloadSwitch("0"));

        // The game receives one JSON message holding both levels: temperatureLevel as pushed and
        // frequencyLevel as "2".
        socket.pushPhoneInfo("temperatureLevel", "3");
        JSONObject thermal = new JSONObject(toGame.poll(5, TimeUnit.SECONDS).substring("VENDOR ".length()));
        assertEquals("2", thermal.getString("frequencyLevel"));
        assertEquals("3", thermal.getString("temperatureLevel"));
        // within 5 s another value is held back
        socket.pushPhoneInfo("frequencyLevel", "1");
        assertNull(toGame.poll(100, TimeUnit.MILLISECONDS));
        // 6 s later (the throttle reads the wall clock)
        java.lang.reflect.Field lastThermalTime = VendorBridgeHelper.class.getDeclaredField("lastThermalTime");
        lastThermalTime.setAccessible(true);
        // Moving the last send time back 6000 ms puts it outside the 5 s window without sleeping,
        // so the next push is forwarded.
        lastThermalTime.setLong(null, lastThermalTime.getLong(null) - 6000);
        socket.pushPhoneInfo("frequencyLevel", "1");
        assertEquals("1", new JSONObject(toGame.poll(5, TimeUnit.SECONDS).substring("VENDOR ".length())).getString("frequencyLevel"));

        socket.pushPhoneInfo("uniqueId", "u-1");
        assertEquals("u-1", VendorBridgeHelper.getUniqueId());
        // SupportFunc is a JSON array held in a string, and SupportScene is a comma list; the test
        // expects the entry written with a leading space not to count as scene 9.
        socket.pushPhoneInfo("strategySupport", "{\"SupportFunc\":\"[1,3]\",\"SupportScene\":\"2,7, 9\"}");
        assertTrue(VendorBridgeManager.isStrategySupported(VendorStrategy.CPU_BOOST));
        assertFalse(VendorBridgeManager.isStrategySupported(VendorStrategy.GPU_BOOST));
        assertTrue(VendorBridgeManager.isSceneSupported(7));
        assertFalse(VendorBridgeManager.isSceneSupported(9));
        // the support report stays inside the SDK
        for (String message : toGame) {
            assertFalse(message, message.contains("SupportFunc"));
        }
    }
}
