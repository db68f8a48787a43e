/*
 * Checks that MSDKTDMNativeProxy's static report calls reach the TDataMaster singleton with their
 * source id, event name and payload. The tests wait for reports on TDataMaster's queue with a
 * timeout rather than expecting them at once. setUp clears that queue because the singleton
 * outlives each test. For a missing file, the tests look for the error in Robolectric's captured
 * log, polled until a deadline, and then check that the queue stays empty.
 */
package com.syrotro.gcloud.msdk.pixui.core.tdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tdatamaster.tdm.TDataMaster;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MSDKTDMNativeProxyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TDataMaster tdm = TDataMaster.getInstance();

    @Before
    public void setUp() {
        // The singleton keeps its queue between tests; clearing it keeps one test's reports out of
        // the next.
        tdm.reports.clear();
    }

    /**
     * Waits up to five seconds for each of count reports and keys them by event name, so arrival
     * order does not matter. A report that never comes fails at once, and a repeated name keeps
     * only the later report.
     */
    private Map<String, TDataMaster.Report> take(int count) throws InterruptedException {
        Map<String, TDataMaster.Report> byEvent = new HashMap<>();
        for (int i = 0; i < count; i++) {
            TDataMaster.Report report = tdm.reports.poll(5, TimeUnit.SECONDS);
            assertNotNull(report);
            byEvent.put(report.eventName, report);
        }
        return byEvent;
    }

    @Test
    public void eachReportReachesTdmWithItsArguments() throws Exception {
        File file = folder.newFile("report.bin");
        Files.write(file.toPath(), new byte[] {9, 8, 7});
        Map<String, String> event = new HashMap<>();
        event.put("k", "v");
        Map<String, String> log = new HashMap<>();
        log.put("msg", "hi");

        // The host's native code may call before it has a context: that answers false, and a later call reads the INI.
        assertFalse(MSDKTDMNativeProxy.initialize(null));
        assertTrue(MSDKTDMNativeProxy.initialize(RuntimeEnvironment.getApplication()));
        assertTrue(tdm.initialized);
        // The string is sent as its UTF-8 bytes; "é" takes two bytes in UTF-8, so a one-byte
        // charset would fail the comparison below.
        MSDKTDMNativeProxy.reportBinary(7, "bin", "é");
        MSDKTDMNativeProxy.reportEvent(8, "event", event);
        // The file's bytes are read and reported, and are compared below with 9, 8, 7.
        MSDKTDMNativeProxy.reportFile(9, "file", file.getPath());
        MSDKTDMNativeProxy.reportLog(log);

        Map<String, TDataMaster.Report> reports = take(4);
        assertEquals(7, reports.get("bin").srcId);
        assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), reports.get("bin").data);
        assertEquals(8, reports.get("event").srcId);
        assertEquals(event, reports.get("event").eventInfo);
        assertEquals(9, reports.get("file").srcId);
        assertArrayEquals(new byte[] {9, 8, 7}, reports.get("file").data);
        // reportLog takes no source id: the report carries TDM_MSDK_SRC_ID and holds fields beyond
        // the caller's map.
        assertEquals(MSDKTDMNativeProxy.TDM_MSDK_SRC_ID, reports.get("log").srcId);
        assertEquals("hi", reports.get("log").eventInfo.get("msg"));
        // The game id from the shipped res/raw/msdkpix.ini.
        assertEquals("0", reports.get("log").eventInfo.get("gid"));
    }

    @Test
    public void reportOfAMissingFileSendsNothing() throws Exception {
        MSDKTDMNativeProxy.reportFile(9, "file", new File(folder.getRoot(), "missing.bin").getPath());

        // Polls the captured log every 20 ms for up to 5 seconds, since the read error may be
        // logged after reportFile returns.
        long end = System.currentTimeMillis() + 5000;
        boolean logged = false;
        while (!logged && System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                logged |= "readFile error: byte is null".equals(item.msg);
            }
            Thread.sleep(20);
        }
        assertTrue(logged);
        // Nothing reached the queue for the missing file.
        assertNull(tdm.reports.poll());
    }
}
