/*
 * Exercises ResManager's download, verify, unzip, version and delete paths against bundles served
 * from loopback. Before each test, setUp resets nb, initialises the SDK for module "demo", serves
 * a new three-file zip at /bundle.zip and adds a listener that records each outcome as
 * "state|path". Outcomes arrive through the main looper, so the tests wait with
 * NbTestSupport.await. A bundle's cache name is "moduleId/MD5-of-url", and paths, stored URL md5s
 * and versions are all checked under that name.
 */
package com.tencent.up.nb.core;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {
    private final List<String> results = new ArrayList<>();
    /**
     * State 0 comes with the unpacked directory. The failure states seen here, -2 and -3, come
     * with an empty path.
     */
    private final IResDealResultListener listener = (url, state, path) -> results.add(state + "|" + path);
    private HttpServer server;
    private byte[] zip;

    @Before
    public void setUp() throws Exception {
        NbTestSupport.resetNb();
        Application app = RuntimeEnvironment.getApplication();
        NBCoreInit.initSDK(app, app.getFilesDir() + "/nb/", "demo", false, 0, "r1", new ArrayList<>(), "T-", null);
        zip = NbTestSupport.bundleZip("demo");
        server = NbTestSupport.serve("/bundle.zip", zip);
        ResManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsChecksUnzipsFindsAndDeletesABundle() throws Exception {
        String url = NbTestSupport.base(server) + "/bundle.zip";
        String md5 = NbTestSupport.md5(zip);
        ResManager res = ResManager.getInstance();

        // Nothing is cached yet, so the call returns null and starts a download whose outcome goes
        // to the listener.
        assertNull(res.checkAndDownloadRes(url, md5, "demo", true, true));
        assertTrue(NbTestSupport.await(() -> !results.isEmpty()));
        String cacheName = "demo/" + MD5Util.getMD5(url);
        String dir = res.getLoaclResPath("jsbundle", cacheName);
        assertEquals("0|" + dir, results.get(0));
        assertTrue(new File(dir, "index.js").isFile());

        // The same call now finds the unpacked bundle and returns its config without asking for a
        // download.
        ConfigBean cached = res.checkAndDownloadRes(url, md5, "demo", true, true);
        assertEquals("demo", cached.moduleId);
        assertEquals(dir, cached.path);
        assertFalse(cached.requireDownload);
        // The store keeps two values: the URL's MD5 under the module id, and the zip's MD5 as the
        // version under the cache name.
        assertEquals(MD5Util.getMD5(url), res.getLoaclResMD5("jsbundle", "demo"));
        assertEquals(md5, res.getLoaclResVersion("jsbundle", cacheName));
        assertTrue(res.getLoaclResCreatTime("jsbundle", cacheName) > 0);

        // Deleting by cache directory and URL md5 removes both the unpacked files and the kept
        // zip, which is named after the zip's MD5.
        res.deleteResFile(res.getResSetting("jsbundle").getCachePath() + "demo/", MD5Util.getMD5(url));
        assertFalse(new File(dir, "index.js").exists());
        assertFalse(new File(dir, md5 + ".zip").exists());
    }

    @Test
    public void aBodyThatIsNotAZipFails_andEachDownloadedBundleKeepsItsVersion() throws Exception {
        ResManager res = ResManager.getInstance();
        HttpServer page = NbTestSupport.serve("/page.html", "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8));
        String pageUrl = NbTestSupport.base(page) + "/page.html";
        // Serves an HTML page in place of a zip, with an empty expected md5. The result is state
        // -3, and neither a URL md5 nor a version is recorded.
        res.checkAndDownloadRes(pageUrl, "", "lobby", true, false);
        assertTrue(NbTestSupport.await(() -> !results.isEmpty()));
        page.stop(0);
        assertEquals("-3|", results.get(0));
        assertEquals("", res.getLoaclResMD5("jsbundle", "lobby"));
        assertEquals("", res.getLoaclResVersion("jsbundle", "lobby/" + MD5Util.getMD5(pageUrl)));

        String first = NbTestSupport.base(server) + "/bundle.zip";
        // The query string changes the URL and therefore its MD5, so the second bundle gets its
        // own cache name.
        String second = first + "?b=2";
        res.checkAndDownloadRes(first, "", "demo", true, false);
        assertTrue(NbTestSupport.await(() -> results.size() == 2));
        res.checkAndDownloadRes(second, "", "other", true, false);
        assertTrue(NbTestSupport.await(() -> results.size() == 3));
        String md5 = NbTestSupport.md5(zip);
        Map<String, String> versions = new HashMap<>();
        versions.put("demo/" + MD5Util.getMD5(first), md5);
        versions.put("other/" + MD5Util.getMD5(second), md5);
        assertEquals(versions, res.getAllResVersion(ResManager.TYPE_JSBUNDLE));
        // The second listing returns the same map as the first, so listing leaves the stored
        // versions as they were.
        assertEquals(versions, res.getAllResVersion(ResManager.TYPE_JSBUNDLE));

        // The kept zip serves a cached download with the server gone.
        server.stop(0);
        // With the server stopped, this call can only succeed from the kept zip. It reports state
        // 0 with the same unpacked path.
        res.downloadJsBundle(first, md5, "demo", true);
        assertTrue(NbTestSupport.await(() -> results.size() == 4));
        assertEquals("0|" + res.getLoaclResPath("jsbundle", "demo/" + MD5Util.getMD5(first)), results.get(3));
    }

    @Test
    public void listingVersionsKeepsTheUrlMd5OfTheOlderBundle() throws Exception {
        String first = NbTestSupport.base(server) + "/bundle.zip";
        ResManager res = ResManager.getInstance();
        res.checkAndDownloadRes(first, "", "demo", true, false);
        assertTrue(NbTestSupport.await(() -> !results.isEmpty()));

        // The listing runs first so the test can show that it leaves the module's recorded URL md5
        // unchanged.
        res.getAllResVersion(ResManager.TYPE_JSBUNDLE);
        assertEquals(MD5Util.getMD5(first), res.getLoaclResMD5("jsbundle", "demo"));
        // A new URL for the same module returns the older bundle's path but sets requireDownload.
        ConfigBean older = res.checkAndDownloadRes(first + "?b=2", "", "demo", true, false);
        assertEquals(res.getLoaclResPath("jsbundle", "demo/" + MD5Util.getMD5(first)), older.path);
        assertTrue(older.requireDownload);
    }

    @Test
    public void aWrongMd5TakesTheFailureState() throws Exception {
        String url = NbTestSupport.base(server) + "/bundle.zip";
        ResManager.getInstance().downloadJsBundle(url, "00000000000000000000000000000000", "demo", false);
        assertTrue(NbTestSupport.await(() -> !results.isEmpty()));
        // With that md5 the listener gets -2 and an empty path, and no URL md5 is recorded for
        // demo.
        assertEquals("-2|", results.get(0));
        assertEquals("", ResManager.getInstance().getLoaclResMD5("jsbundle", "demo"));
    }
}
