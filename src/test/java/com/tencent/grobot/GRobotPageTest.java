/*
 * Drives GRobot's page sessions from the game's calls to the close. setUp resets process state,
 * serves the pack plus an empty report answer and an empty whitelist answer from a local server,
 * and attaches a fresh host activity. With newActivity 0, the page is a container added to the
 * host's window under XYBaseBusiness.TAG_FG. In the sessions here that omit that field, GRobot
 * starts CoreActivity instead, and the tests build it from the captured intent to reach its
 * fragment and Hippy engine. Checks read the server's request log and the calls recorded by
 * GRobotTestSupport.nativeCalls.
 */
package com.tencent.grobot;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.gcloud.GRobotLifecycleListener;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBBaseFragment;
import com.tencent.up.nb.core.NbTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GRobot's pages opened and closed by the game, against a local pack server. */
@RunWith(RobolectricTestRunner.class)
public class GRobotPageTest {
    private GRobotTestSupport.Server server;
    private FragmentActivity host;
    private String md5;

    @Before
    public void setUp() throws Exception {
        GRobotTestSupport.reset();
        server = new GRobotTestSupport.Server();
        byte[] pack = NbTestSupport.bundleZip("GRobotSDK");
        md5 = NbTestSupport.md5(pack);
        // The report endpoint answers "{}" and the whitelist answer is empty.
        server.on("/pack.zip", pack).on("/native/sdk/log/report", "{}").on("/v3/xiaoyue/sdk/setting/whitelist_v2", "");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GRobot.setActivity(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The page's view on the host window, or null once it has been removed.
     */
    private View page() {
        return host.getWindow().getDecorView().findViewWithTag(XYBaseBusiness.TAG_FG);
    }

    @Test
    public void xySessionOpensInTheHostWindowReportsAndCloses() throws Exception {
        server.on("/native/pack/nburl", GRobotTestSupport.v2Reply(server, "g1", "/pack.zip", md5));

        GRobot.showNativeView("{\"gameId\":\"g1\",\"openId\":\"o1\",\"newActivity\":0}");

        // Exactly one report POST marks the open flow as done; the page is read only after it.
        assertTrue(NbTestSupport.await(() -> server.count("POST /native/sdk/log/report") == 1));
        NBBaseContainer container = (NBBaseContainer) page();
        assertEquals("GRobotSDK", container.hippyRootView.getComponentName());
        assertTrue(GRobot.isShowing());
        // The open report carries report_type 1005 and the player's open_id taken from the session
        // JSON.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("\"report_type\":1005") && r.contains("\"open_id\":\"o1\"")));
        // Native calls are recorded one per line with a trailing newline, hence the "\n" in the
        // expected strings.
        assertTrue(GRobotTestSupport.nativeCalls().contains("globalCallback(1003,No exist pack.)\n"));
        assertTrue(GRobotTestSupport.nativeCalls().contains("onGRobotShow()\n"));

        GRobot.closeNativeView();
        assertTrue(NbTestSupport.await(() -> page() == null));
        assertFalse(GRobot.isShowing());
        // The close calls must reach the game in exactly this order.
        assertTrue(GRobotTestSupport.nativeCalls().contains("reportClose()\nonGRobotClose()\ndisableGVoice()\n"));
    }

    @Test
    public void gcloudSessionOpensCoreActivityWithTheGamesAccount() throws Exception {
        // The gcloud session takes the player from these account properties, not from the JSON:
        // the nburl request is expected to carry openId=itop-o2.
        System.setProperty("grobot.native.msdk.openId", "itop-o2");
        System.setProperty("grobot.native.msdk.token", "tk");
        server.on("/native/pack/nburl", GRobotTestSupport.v2Reply(server, "g2", "/pack.zip", md5));

        // Type 1 selects the gcloud session; the JSON carries only gameId.
        GRobot.showNativeView(1, "{\"gameId\":\"g2\"}", "", "");

        assertTrue(NbTestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(CoreActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /native/pack/nburl") && r.contains("openId=itop-o2")));

        // Robolectric records started activities without launching them, so CoreActivity is built
        // here from the captured intent.
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, open).setup().get();
        NBBaseFragment fragment = (NBBaseFragment) core.getSupportFragmentManager().findFragmentByTag(XYBaseBusiness.TAG_FG);
        assertNotNull(fragment.hippyRootView);
        assertTrue(GRobot.isShowing());
        assertTrue(GRobotTestSupport.nativeCalls().contains("onGRobotShow()"));

        GRobot.closeGCloudView();
        // The await result is ignored; the next line asserts the same condition directly.
        NbTestSupport.await(() -> core.isFinishing());
        assertTrue(core.isFinishing());
        assertTrue(GRobotTestSupport.nativeCalls().contains("reportClose()\nonGRobotClose()"));
    }

    @Test
    public void aPermissionResultAnswersThePromiseOfAPageInCoreActivity() throws Exception {
        server.on("/native/pack/nburl", GRobotTestSupport.v2Reply(server, "g1", "/pack.zip", md5));
        GRobot.showNativeView("{\"gameId\":\"g1\",\"openId\":\"o1\"}");
        assertTrue(NbTestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null));
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // This is the Hippy engine of the page fragment inside CoreActivity, used to call native
        // modules as the page script would.
        HippyEngine engine = ((NBBaseFragment) core.getSupportFragmentManager().findFragmentByTag(XYBaseBusiness.TAG_FG)).mHippyEngine;

        // Argument "0" asks for RECORD_AUDIO, requested through the host activity.
        Promise voice = engine.callNativeModule("XYPermissionModule", "setPermission", "0");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result for request code 1001 arrives through the game-side lifecycle listener and
        // resolves the pending promise with permission_state 0.
        new GRobotLifecycleListener().onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ((HippyMap) voice.getValue()).getInt("permission_state"));

        Promise photo = engine.callNativeModule("XYPermissionModule", "setPermission", "1");
        // Argument "1" followed by a denied result passed to CoreActivity itself must settle the
        // promise as rejected.
        core.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(photo.isSettled());
        assertFalse(photo.isResolved());
    }

    @Test
    public void aSessionWithoutPlayerIsRefused() {
        // A missing openId and unparseable JSON are each refused with 1001, twice in a row, and no
        // request reaches the server.
        GRobot.showNativeView("{\"gameId\":\"g1\"}");
        GRobot.showNativeView("not json");
        assertTrue(GRobotTestSupport.nativeCalls().contains(
                "globalCallback(1001,EMPTY gameID or itopOpenID)\nglobalCallback(1001,EMPTY gameID or itopOpenID)\n"));
        assertEquals(0, server.requests.size());
        assertFalse(GRobot.isShowing());
    }
}
