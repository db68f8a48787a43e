/*
 * Exercises how GRobot fetches and records its pack. Before each test, GRobot's process state is
 * reset and a local GRobotTestSupport.Server serves the bundled GRobotSDK zip and a whitelist
 * answer. A fresh FragmentActivity is then set as host before the test drives GRobot,
 * OtherBusiness or FuncUtils. Results are read back from the "settings_grobot" shared preferences,
 * the app's files directory, the server's request log and the recorded native calls. Work that
 * finishes off the calling thread is polled with NbTestSupport.await, and the server is stopped
 * after each test.
 */
package com.tencent.grobot;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.system.Encrpyt;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NbTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Packs fetched ahead, generic modules, the pack servers' answers and the domain whitelist. */
@RunWith(RobolectricTestRunner.class)
public class GRobotPackTest {
    private GRobotTestSupport.Server server;
    private FragmentActivity host;
    private Application app;
    /**
     * The zip served at /pack.zip and its MD5; several tests expect exactly this MD5 to be stored
     * for the module.
     */
    private byte[] pack;
    private String md5;

    @Before
    public void setUp() throws Exception {
        // GRobot keeps static state (current session, managers, grobot.native.* properties), so it
        // is cleared before each test to keep one test's results out of the next.
        GRobotTestSupport.reset();
        server = new GRobotTestSupport.Server();
        pack = NbTestSupport.bundleZip("GRobotSDK");
        md5 = NbTestSupport.md5(pack);
        server.on("/pack.zip", pack).on("/v3/xiaoyue/sdk/setting/whitelist_v2", Encrpyt.md5("127.0.0.1_nbValidHost"));
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GRobot.setActivity(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * GRobot stores a module's pack under keys such as url_module_<id> and md5_module_<id>, with
     * default_ in front for preloaded packs.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("settings_grobot", Context.MODE_PRIVATE);
    }

    @Test
    public void initPreloadsThePackWithoutOpeningIt() throws Exception {
        // v2Reply appends "?md5=" plus the given string, so realLink becomes
        // <base>/pack.zip?md5=<md5>&forced=1, and that whole link is expected as the stored URL.
        server.on("/native/pack/nburl", GRobotTestSupport.v2Reply(server, "g1", "/pack.zip", md5 + "&forced=1"));

        GRobot.init("{\"gameId\":\"g1\",\"openId\":\"o1\"}");

        // init finishes off the calling thread, so the test polls until the URL key is written.
        assertTrue(NbTestSupport.await(() -> !settings().getString("url_module_GRobotSDK", "").isEmpty()));
        assertEquals(server.base() + "/pack.zip?md5=" + md5 + "&forced=1", settings().getString("url_module_GRobotSDK", ""));
        assertEquals(md5, settings().getString("md5_module_GRobotSDK", ""));
        // The pack is stored but init shows no page.
        assertFalse(GRobot.isShowing());
    }

    @Test
    public void anEmptyV2ReplyFallsBackToV1() throws Exception {
        // An empty v2 body makes GRobot ask the v1 endpoint, whose JSON gives url, pack_md5 and
        // version_no.
        server.on("/native/pack/nburl", "").on("/native/pack/url",
                "{\"data\":{\"url\":\"" + server.base() + "/pack.zip\",\"pack_md5\":\"" + md5 + "\",\"version_no\":\"3\"}}");

        GRobot.showNativeView("{\"gameId\":\"g1\",\"openId\":\"o1\",\"newActivity\":0}");

        assertTrue(NbTestSupport.await(GRobot::isShowing));
        assertEquals(server.base() + "/pack.zip", settings().getString("url_module_GRobotSDK", ""));
        // Matching the whole request line checks that the v1 request carries appKey, gameId and
        // openId in this order, and that it was made once.
        assertEquals(1, server.count("GET /native/pack/url?appKey=APP_KEY_PLACEHOLDER&gameId=g1&openId=o1"));
    }

    @Test
    public void preloadFetchesTheRemotePackageConfigsPacksAndFonts() throws Exception {
        server.on("/m1.zip", pack).on("/font.ttf", new byte[]{1, 2, 3});
        String url = server.base() + "/m1.zip";
        // Set under the grobot.native. prefix that reset clears, for the game's library to answer
        // getStringFromRemote(packageConfig). The list holds m1 with a font, an entry without md5,
        // and m2 with an orientation.
        System.setProperty("grobot.native.remote.packageConfig", "[{\"id\":\"m1\",\"url\":\"" + url + "\",\"md5\":\""
                + md5 + "\",\"fontName\":\"f1\",\"fontUrl\":\"" + server.base() + "/font.ttf\"},{\"id\":\"no-md5\",\"url\":\""
                + url + "\"},{\"id\":\"m2\",\"oriented\":\"hz\",\"url\":\"" + server.base() + "/m2.zip\",\"md5\":\"" + md5 + "\"}]");
        server.on("/m2.zip", pack);

        GRobot.preload();

        // m2 is the last entry; its key carries the orientation as a suffix (m2_hz).
        assertTrue(NbTestSupport.await(() -> !settings().getString("default_url_module_m2_hz", "").isEmpty()));
        // An entry without md5 stores nothing.
        assertEquals("", settings().getString("default_url_module_no-md5", ""));
        assertEquals(md5, settings().getString("default_md5_module_m1", ""));
        // The preloaded zip is named by the MD5 of its download URL under grobot/preload/<id>.
        assertTrue(new File(app.getFilesDir(), "grobot/preload/m1/" + Encrpyt.md5(url) + ".zip").isFile());
        // The font is saved under grobot/font/<fontName>, and may finish after the packs do.
        assertTrue(NbTestSupport.await(() -> new File(app.getFilesDir(), "grobot/font/f1").isFile()));
        assertTrue(GRobotTestSupport.nativeCalls().contains("getStringFromRemote(packageConfig)"));
    }

    @Test
    public void otherModuleOpensFromItsRequestUrlAndCloses() throws Exception {
        // The module-info answer names the pack as downloadUrl and fileMD5, not as url and md5.
        server.on("/module-info", "{\"downloadUrl\":\"" + server.base() + "/pack.zip\",\"fileMD5\":\"" + md5
                + "\",\"isLastPkg\":false}");

        // type 1 with a requestUrl: the pack address comes from that URL rather than from the open
        // request.
        OtherBusiness.open("{\"moduleId\":\"GRobotSDK\",\"moduleName\":\"demo\",\"type\":1,\"newActivity\":0,"
                + "\"requestUrl\":\"" + server.base() + "/module-info\"}");

        assertTrue(NbTestSupport.await(() -> GRobotTestSupport.nativeCalls().contains("nbOpenCallback(0,)")));
        // The opened module is a container on the host's window tagged TAG_OTHER_FG.
        assertTrue(host.getWindow().getDecorView().findViewWithTag("TAG_OTHER_FG") instanceof NBBaseContainer);
        assertEquals(server.base() + "/pack.zip", settings().getString("url_module_GRobotSDK", ""));

        // An empty moduleId is answered to the game with code 1102.
        OtherBusiness.open("{\"moduleId\":\"\"}");
        assertTrue(GRobotTestSupport.nativeCalls().contains("nbOpenCallback(1102,moduleId/moduleName is empty)"));
        // close takes the moduleName, not the moduleId.
        OtherBusiness.close("demo");
        assertTrue(GRobotTestSupport.nativeCalls().contains("nbCloseCallback(0,)"));
    }

    @Test
    public void aModuleOutsideTheDomainWhitelistIsNotOpened() throws Exception {
        server.on("/v3/xiaoyue/sdk/setting/whitelist_v2", Encrpyt.md5("allowed.example_nbValidHost") + "\n");
        String module = "{\"moduleId\":\"GRobotSDK\",\"moduleName\":\"demo\",\"type\":0,\"newActivity\":0,\"md5\":\""
                + md5 + "\",\"url\":\"" + server.base();
        // Where the fetched whitelist answer is kept on disk.
        File whitelist = new File(app.getFilesDir(), "grobot/settings/security.txt");

        // A path with no body on the server, so the download fails and the game gets 1104.
        OtherBusiness.open(module + "/missing.zip\"}");
        assertTrue(NbTestSupport.await(() -> whitelist.isFile()
                && GRobotTestSupport.nativeCalls().contains("nbOpenCallback(1104,")));
        OtherBusiness.open(module + "/pack.zip\"}");
        // The good pack is still downloaded and recorded, but it is not opened.
        assertTrue(NbTestSupport.await(() -> !settings().getString("url_module_GRobotSDK", "").isEmpty()));

        assertFalse(GRobotTestSupport.nativeCalls().contains("nbOpenCallback(0,)"));
        // Only one whitelist request across both opens, so the second open reads the saved file.
        assertEquals(1, server.count("GET /v3/xiaoyue/sdk/setting/whitelist_v2"));
    }

    @Test
    public void aRedirectWithAnEmptyParameterKeepsTheParametersAfterIt() throws Exception {
        // The empty from= comes first; pack_md5 and version_no after it must still be parsed.
        JSONObject info = FuncUtils.parseUrlData("https://packs.example/pack.zip?from=&pack_md5=" + md5 + "&version_no=3");

        assertEquals(md5, info.getString("pack_md5"));
        assertEquals("3", info.getString("version_no"));
    }
}
