/*
 * Robolectric tests that drive the service the way a game does: scene changes through
 * updateGameInfo and FPS samples through updateSampleData, checked against what reaches the local
 * test server. They cover the once-a-day cloud config download on scene "1", the FPS batch
 * reported when play ends, the frameReport switch and a task started from a start scene.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmeno.mgpa.function.GameAdaptionHelper;
import com.belmeno.mgpa.gradish.CloudConfigUpdater;
import com.belmeno.mgpa.gradish.DataType;
import com.belmeno.mgpa.gradish.TransceiverTool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 13: the start, cloud config, stats and observers, as a game drives them. */
@RunWith(RobolectricTestRunner.class)
public class MgpaCoreTest {
    private MgpaTestSupport.Server server;
    private IMGPAService mgpa;

    @Before
    public void setUp() throws Exception {
        server = new MgpaTestSupport.Server();
        Application app = RuntimeEnvironment.getApplication();
        mgpa = MgpaTestSupport.start(app, server);
    }

    @After
    public void tearDown() {
        MgpaTestSupport.applyConfig("{}");
        server.close();
    }

    private static float[] frame(float fps) {
        // Each sample holds two values, fps and fps + 1. The report's per-sample key joins them
        // with "_", so 41 gives "41.0_42.0".
        return new float[]{fps, fps + 1};
    }

    @Test
    public void mainUiDownloadsCloudConfigAtMostOnceADay() throws Exception {
        server.answers.put("/config", "{\"switches\":{\"gameAdaption\":true},\"gameAdaption\":{\"gameCode\":7}}");
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "1");
        String request = server.next("/config");
        assertNotNull(request);
        // The request text is the assertion message, so a failure shows what was sent.
        assertTrue(request, request.contains("type=CloudContrl"));
        MgpaTestSupport.await(GameAdaptionHelper::isFuncOpen);
        assertEquals(7, GameAdaptionHelper.getConfig().getInt("gameCode"));

        // the same day: no second download
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "2");
        MgpaTestSupport.drainWorker();
        // Once the worker has drained, none of the recorded requests may be another config
        // download.
        for (String other : server.requests) {
            assertTrue(other, !other.startsWith("/config"));
        }

        // a day later the next main UI downloads again
        CloudConfigUpdater.lastUpdateTime -= 86400L;
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "1");
        assertNotNull(server.next("/config"));
    }

    @Test
    public void fpsSamplesAreReportedAsHistoryPerStatKeyWhenPlayingEnds() throws Exception {
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "3");
        for (int i = 0; i < 12; i++) {
            mgpa.updateSampleData(DataType.FPS.getValue(), frame(30 + i));
        }
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "4");
        // Only the text after the first space is parsed as the JSON report.
        JSONObject report = new JSONObject(server.next("fpsAvg").split(" ", 2)[1]);
        // The -1 limit keeps trailing empty fields, so any empty average still counts toward the
        // 12.
        String[] averages = report.getString("fpsAvg").split("\\|", -1);
        assertEquals(12, averages.length);
        // Each average is the mean of a sample's two values: 30 and 31 give "30.50", and 41 and 42
        // give "41.50".
        assertEquals("30.50", averages[0]);
        assertEquals("41.50", averages[11]);
        assertEquals("41.0_42.0", report.getString(DataType.FPS.getKeyStr()).split("\\|")[11]);
        // matchState is also a '|'-joined history, whose first entry here is "1".
        assertEquals("1", report.getString("matchState").split("\\|")[0]);
    }

    @Test
    public void sceneFourOutsidePlayingKeepsTheBatchAndFiveFlushesIt() throws Exception {
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "2");
        for (int i = 0; i < 12; i++) {
            mgpa.updateSampleData(DataType.FPS.getValue(), frame(50));
        }
        // Scene "4" after scene "2" sends nothing; the sleep gives a stray send time to show up
        // before the check.
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "4");
        MgpaTestSupport.drainWorker();
        Thread.sleep(200);
        for (String request : server.requests) {
            assertTrue(request, !request.contains("fpsAvg"));
        }
        // Scene "5" then sends the batch kept since scene "2".
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "5");
        assertNotNull(server.next("fpsAvg"));
    }

    @Test
    public void frameReportSwitchReportsEveryTwelveSamples() throws Exception {
        MgpaTestSupport.applyConfig("{\"switches\":{\"frameReport\":true}}");
        for (int i = 0; i < 12; i++) {
            mgpa.updateSampleData(DataType.FPS.getValue(), frame(60));
        }
        JSONObject report = new JSONObject(server.next("fpsAvg").split(" ", 2)[1]);
        assertEquals(12, report.getString("fpsAvg").split("\\|", -1).length);
    }

    @Test
    public void startSceneFromTheTaskConfigStartsTheTaskRunner() throws Exception {
        final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        TransceiverTool tool = TransceiverTool.getInstance();
        tool.stop();
        tool.initialize("tid", "", "1.0", RuntimeEnvironment.getApplication(), "ch");
        tool.callLocalTaskWithCallback("{\"cmd\":\"noSuchTask\"}", info -> {
            results.add(info);
            return 0;
        });
        // No start scene has been seen yet, so the 200 ms poll returns null.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
        // MAIN_UI is always a start scene of the task config
        mgpa.updateGameInfo(DataType.SCENE.getValue(), "1");
        String result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull(result);
        // The unknown command "noSuchTask" is answered with code 2 inside localTaskApi.
        assertEquals(2, new JSONObject(result).getJSONObject("localTaskApi").getInt("code"));
    }
}
