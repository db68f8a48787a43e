/*
 * Drives the SDK's router acceleration and thread-affinity jobs end to end under Robolectric.
 * setUp starts the SDK against a local config and report server. tearDown resets the global state
 * the tests touch: the router link, the foreground flag and the applied config. The router test
 * points the Wi-Fi gateway at a loopback socket that records every text line. It then pushes
 * config, tuples and scene changes and waits for the matching HELLO, HEARTBEAT, TUPLES, DATA 8 and
 * CLOSE lines. The affinity test reads the reported CPU mask before binding a thread, after
 * binding it and after resetting it.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.belmeno.mgpa.gradish.BackgroundState;
import com.belmeno.mgpa.gradish.DataType;
import com.belmeno.mgpa.gradish.RouterAccelerator;
import com.belmeno.mgpa.gradish.ThreadAffinityManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Issue 13: router acceleration and thread affinity through libtgpa (the C stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MgpaNativeJobsTest {
    /**
     * Made fresh for each test; affinity reports are read back from its request queue by matching
     * their text.
     */
    private MgpaTestSupport.Server server;
    private IMGPAService mgpa;

    @Before
    public void setUp() throws Exception {
        server = new MgpaTestSupport.Server();
        // start writes an ini that points the SDK at this server's URLs, so it must run after the
        // server is up.
        mgpa = MgpaTestSupport.start(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        // The router link and the foreground flag are static and outlive each test, so they are
        // put back before the next test's setUp runs.
        RouterAccelerator.disconnectRouter();
        BackgroundState.isForeground = true;
        MgpaTestSupport.applyConfig("{}");
        server.close();
    }

    /** A router on 127.0.0.1: every line any connection sends. */
    private static LinkedBlockingQueue<String> router(ServerSocket socket) {
        // One queue shared by every connection's reader, so lines from a reconnect arrive in the
        // same place as the first connection's lines.
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    // Loops until the test's try-with-resources closes the socket; accept then
                    // throws and the thread ends quietly.
                    Socket client = socket.accept();
                    // A reader thread per connection, so a new connection is read while an older
                    // one is still open.
                    new Thread(() -> {
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
                            for (String line; (line = in.readLine()) != null; ) {
                                lines.add(line);
                            }
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so an accept that is still blocked never keeps the JVM alive.
        accept.setDaemon(true);
        accept.start();
        return lines;
    }

    /** The next line with the prefix; Robolectric's clock moves 100 ms per try (the heartbeat is delayed by it). */
    private static String nextStartingWith(LinkedBlockingQueue<String> lines, String prefix) throws InterruptedException {
        // idle counts only empty polls, so giving up takes 50 empty tries, about 5 s of real time
        // and 5 s of simulated time; lines without the prefix are skipped and do not count.
        for (int idle = 0; idle < 50; ) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line == null) {
                idle++;
                // Robolectric's clock does not move by itself, so without this step a delayed
                // heartbeat would never come due.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            } else if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void battleSceneConnectsTheRouterWhichHeartbeatsUntilLongInBackground() throws Exception {
        // Port 0 takes any free port; binding to loopback keeps the router reachable only from
        // this machine.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            LinkedBlockingQueue<String> lines = router(socket);
            Application app = RuntimeEnvironment.getApplication();
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0100007f; // 127.0.0.1
            // The shadow Wi-Fi manager reports the loopback gateway, which is where the router is
            // looked up.
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
            // Scene 3 counts as battle and scene 2 as game. The router is probed on the test
            // socket's port, heartbeats come every 50 ms, and one second in the background ends
            // the link.
            MgpaTestSupport.applyConfig("{\"switches\":{\"router\":true},\"scene\":{\"battle\":\"3\",\"game\":\"2\"},"
                    + "\"router\":{\"ports\":[" + socket.getLocalPort() + "],\"probeTimeoutMs\":500,"
                    + "\"heartbeatIntervalMs\":50,\"backgroundTimeoutSec\":1}}");

            // The second tuple has an empty ip; the HELLO check below expects only one tuple to
            // reach the router.
            RouterAccelerator.updateTuples("{\"tuples\":[{\"ip\":\"10.0.0.1\",\"port\":5000},{\"ip\":\"\",\"port\":1}]}");
            // Entering the battle scene is what opens the connection.
            mgpa.updateGameInfo(DataType.SCENE.getValue(), "3");

            String hello = nextStartingWith(lines, "HELLO");
            assertNotNull(hello);
            // The tuples travel as JSON after the first brace of the HELLO line; two tuples went
            // in and one came out.
            JSONObject tuples = new JSONObject(hello.substring(hello.indexOf('{')));
            assertEquals(1, tuples.getJSONArray("tuples").length());
            assertNotNull(nextStartingWith(lines, "HEARTBEAT"));

            RouterAccelerator.updateTuples("{\"tuples\":[{\"ip\":\"10.0.0.2\",\"port\":6000}]}");
            // Tuples changed while the link is up are sent as a TUPLES line, not as a new HELLO.
            assertTrue(nextStartingWith(lines, "TUPLES").contains("10.0.0.2"));
            // back in the game (lobby) scene the router is told to pause (message 8)
            mgpa.updateGameInfo(DataType.SCENE.getValue(), "2");
            assertNotNull(nextStartingWith(lines, "DATA 8"));

            // Starting and then stopping an activity moves the app to the background, which starts
            // the one-second background timeout.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
            activity.stop();
            // 2 s of simulated time passes the configured backgroundTimeoutSec of 1.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            assertNotNull(nextStartingWith(lines, "CLOSE"));
            // The ready flag can drop after CLOSE is sent, so this waits in real time.
            MgpaTestSupport.await(() -> !RouterAccelerator.isRouterReady());
        }
    }

    @Test
    public void threadTidIsBoundToTheConfiguredCoresAndResetToAll() throws Exception {
        ThreadAffinityManager affinity = ThreadAffinityManager.getInstance();
        // The first report gives the mask of cores the calling thread may use now, before any
        // binding.
        affinity.reportAffinity(DataType.THREAD_TID.getValue(), 0);
        long allowed = new JSONObject(server.next("affinity").split(" ", 2)[1]).getLong("affinity");
        // Takes the lowest allowed core, e.g. mask 0b1100 gives 2, so the test binds to a core the
        // thread can really use.
        int lowest = Long.numberOfTrailingZeros(allowed);
        // coreCount 64 matches the bit width of the long mask.
        MgpaTestSupport.applyConfig("{\"threadAffinity\":{\"threadCores\":[" + lowest + "],\"coreCount\":64}}");

        // tid 0 is the calling thread
        mgpa.updateGameInfo(DataType.THREAD_TID.getValue(), "0");
        // After binding only the lowest bit should remain, e.g. core 2 gives 1L << 2 = 4.
        affinity.reportAffinity(DataType.THREAD_TID.getValue(), 0);
        assertEquals(1L << lowest, new JSONObject(server.next("affinity").split(" ", 2)[1]).getLong("affinity"));

        // The reset undoes the binding for the same tid 0.
        mgpa.updateGameInfo(DataType.RESET_THREAD_TID.getValue(), "0");
        affinity.reportAffinity(DataType.RESET_THREAD_TID.getValue(), 0);
        // all cores again: at least those the thread had (the kernel may allow more than a pinned test run had)
        long reset = new JSONObject(server.next("affinity").split(" ", 2)[1]).getLong("affinity");
        // Masking with allowed checks that every core allowed at the start is back, without
        // requiring the two masks to be equal.
        assertEquals(allowed, reset & allowed);

        // a tid that is not a number is refused, the game's call returns normally
        mgpa.updateGameInfo(DataType.THREAD_TID.getValue(), "main");
    }
}
