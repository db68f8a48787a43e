/*
 * Checks the lifecycle listener the host registers and GRobot's static entry points.
 * GRobotTestSupport.reset clears shared state before each test, and nativeCalls gives a text log
 * of the calls made to the native side. The package config is supplied through a system property.
 * The main looper is advanced in two-second steps to pin down when the delayed preload runs.
 */
package com.tencent.grobot;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.gcloud.GRobotLifecycleListener;
import com.tencent.grobot.system.AppContexts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's lifecycle plugin and the game's callback into GRobot. */
@RunWith(RobolectricTestRunner.class)
public class GRobotHostTest {
    @Before
    public void setUp() throws Exception {
        GRobotTestSupport.reset();
    }

    @Test
    public void lifecycleListenerSetsTheHostAndPreloadsOnceAfterTheFirstResume() {
        FragmentActivity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty JSON array as the remote package config that the preload reads.
        System.setProperty("grobot.native.remote.packageConfig", "[]");
        GRobotLifecycleListener listener = new GRobotLifecycleListener();

        listener.onCreate(game, null);
        assertSame(game, AppContexts.hostActivity());
        // Resume, pause, resume: the second resume must not add a second preload.
        listener.onResume();
        listener.onPause();
        listener.onResume();
        // After two seconds the preload has not run yet; by the four-second mark it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(GRobotTestSupport.nativeCalls().contains("getStringFromRemote"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(GRobotTestSupport.nativeCalls().endsWith("getStringFromRemote(packageConfig)\n"));
        // Removing the first occurrence leaves none, so getStringFromRemote ran exactly once.
        assertFalse(GRobotTestSupport.nativeCalls().replaceFirst("getStringFromRemote", "").contains("getStringFromRemote"));
    }

    @Test
    public void aGameWithoutPackageConfigHasNothingToPreload() {
        FragmentActivity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty config still leads to one getStringFromRemote call, as asserted below.
        System.setProperty("grobot.native.remote.packageConfig", "");
        GRobotLifecycleListener listener = new GRobotLifecycleListener();
        listener.onCreate(game, null);
        listener.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(GRobotTestSupport.nativeCalls().endsWith("getStringFromRemote(packageConfig)\n"));

        // With the property cleared, preload returns normally; set to a JSON object instead of an
        // array, it throws IllegalStateException.
        System.clearProperty("grobot.native.remote.packageConfig");
        GRobot.preload();
        System.setProperty("grobot.native.remote.packageConfig", "{\"id\":\"m1\"}");
        assertThrows(IllegalStateException.class, GRobot::preload);
    }

    @Test
    public void globalCallbackReachesTheGame() {
        GRobot.onGlobalCallback(7, null);
        GRobot.onGlobalCallback(8, "{\"a\":1}");
        // A null payload is logged as nothing after the comma, and the two calls appear in the
        // order made.
        assertTrue(GRobotTestSupport.nativeCalls().contains("globalCallback(7,)\nglobalCallback(8,{\"a\":1})\n"));
    }
}
