/*
 * Checks that an nb page whose bundle is already on disk loads through NBBaseFragment and
 * NBBaseContainer. It also checks that the container reports monitor codes, passes back presses to
 * the engine and shuts the engine down when detached. setUp resets nb's singletons, initialises
 * the SDK for module "page" and unpacks a bundle for URL where ResManager looks for it, so that
 * URL loads from the local copy. The last test serves one missing bundle and one unreadable bundle
 * from loopback and checks the code each one reports.
 */
package com.tencent.up.nb.core;

import android.app.Application;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A cached bundle's module hosted through the engine stand-in, as a fragment and as a view. */
@RunWith(RobolectricTestRunner.class)
public class NBPageTest {
    private static final String URL = "http://127.0.0.1:1/page.zip";
    private FragmentActivity activity;
    private final List<Object> loaded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset must come before initSDK, because ResManager and GlobalUtil are singletons
        // that would otherwise carry state over from the previous test.
        NbTestSupport.resetNb();
        Application app = RuntimeEnvironment.getApplication();
        NBCoreInit.initSDK(app, app.getFilesDir() + "/nb/", "page", false, 0, "r1", new ArrayList<>(), "T-", null);
        // Unpacking comes after initSDK, because the target directory is taken from ResManager's
        // settings.
        NbTestSupport.unpack(URL, "page");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void fragmentLoadsTheCachedModule() {
        NBBaseFragment fragment = NBBaseFragment.newInstance(URL, "", "", "0", "page", "{\"q\":1}");
        // The listener is set before the transaction, because commitNow runs the fragment's
        // lifecycle synchronously and the load has already finished when it returns.
        fragment.coreListener = (ok, source) -> loaded.add(source);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "nb").commitNow();

        assertEquals(1, loaded.size());
        assertSame(fragment, loaded.get(0));
        assertEquals("page", fragment.hippyRootView.getComponentName());
        assertEquals("{\"q\":1}", fragment.hippyRootView.getJsParams().getString("params"));
        // The root view is placed directly in the fragment's own view, with no wrapper in between.
        assertSame(fragment.getView(), fragment.hippyRootView.getParent());
    }

    @Test
    public void containerLoadsTheCachedModuleAndBackPressReachesTheEngine() {
        NBBaseContainer container = NBBaseContainer.newInstance(activity, URL, "", "", "0", "page", null);
        List<Integer> codes = new ArrayList<>();
        container.setMonitorListener((code, msg) -> codes.add(code));
        container.coreListener = (ok, source) -> loaded.add(source);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container);

        // Both codes are already recorded by the time addView returns, so no looper idling is
        // needed here.
        assertEquals(List.of(2000, 2001), codes);
        assertSame(container, loaded.get(0));
        assertSame(container, container.hippyRootView.getParent());

        HippyEngine engine = container.mHippyEngine;
        engine.reportJsException(new HippyJsException("ReferenceError: x is not defined"));
        // A single script exception adds 1008 and then 1006 to the monitor codes.
        assertEquals(List.of(2000, 2001, 1008, 1006), codes);

        // Until the engine is marked as listening for back presses, onBackPressed returns false
        // and leaves the press to the host.
        assertFalse(container.onBackPressed());
        engine.setBackPressListened(true);
        assertTrue(container.onBackPressed());
        // Once listening is on, the press goes to the script as a hardwareBackPress event, which
        // is the first event dispatched.
        assertEquals("hardwareBackPress", engine.getEngineContext().getModuleManager()
                .getJavaScriptModule(EventDispatcher.class).getEvents().get(0).name);
        // The default handler finishes the host activity.
        engine.invokeDefaultBackPressHandler();
        assertTrue(activity.isFinishing());

        ((ViewGroup) activity.getWindow().getDecorView()).removeView(container);
        // Detaching the container clears its engine field and leaves the engine uninitialised.
        assertNull(container.mHippyEngine);
        assertFalse(engine.isInitialized());
    }

    @Test
    public void containerReportsAFailedDownloadAndAnUnreadableBundle() throws Exception {
        // Builds a zip whose config.json is not valid JSON, so the download succeeds but the
        // bundle cannot be read.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("config.json"));
            zip.write("{not json".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        com.sun.net.httpserver.HttpServer server = NbTestSupport.serve("/bad.zip", bytes.toByteArray());
        try {
            List<Integer> codes = new ArrayList<>();
            // Only /bad.zip is served, so the request for /missing.zip fails while /bad.zip
            // downloads and then fails to parse.
            for (String path : new String[]{"/missing.zip", "/bad.zip"}) {
                NBBaseContainer container = NBBaseContainer.newInstance(activity, NbTestSupport.base(server) + path,
                        "", "", "0", "page", null);
                container.setMonitorListener((code, msg) -> codes.add(code));
                ((ViewGroup) activity.getWindow().getDecorView()).addView(container);
                int before = codes.size();
                // Reports arrive asynchronously, so the loop waits for a new code before adding
                // the next container. This keeps the codes in path order.
                assertTrue(NbTestSupport.await(() -> codes.size() > before));
            }
            // The expected codes are 1004 for the failed download, then 1002 for the unreadable
            // bundle.
            assertEquals(List.of(1004, 1002), codes);
        } finally {
            server.stop(0);
        }
    }
}
