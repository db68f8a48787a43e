package example;

import android.app.Application;
import java.io.File;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A short example host: the game's side, run under Robolectric. It starts each joined part from its entry and prints
 * what comes back. Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        File file = new File(app.getCacheDir(), "pridera.txt");
        pridera.FileReadWriteKtKt.writeText(file, "hello from pridera", StandardCharsets.UTF_8);
        print("pridera", "readText -> " + pridera.FileReadWriteKtKt.readText(file, StandardCharsets.UTF_8));
        // crashreport
        // httpdns
        // pixui
        // nb
        byte[] nbZip = com.tencent.up.nb.core.NbTestSupport.bundleZip("demo");
        com.sun.net.httpserver.HttpServer nbServer = com.tencent.up.nb.core.NbTestSupport.serve("/demo.zip", nbZip);
        try {
            String nbUrl = com.tencent.up.nb.core.NbTestSupport.base(nbServer) + "/demo.zip";
            com.tencent.up.nb.core.NBCoreInit.initSDK(app, app.getFilesDir() + "/nb/", "demo", false, 0, "example",
                    new java.util.ArrayList<>(), "example-", null);
            com.tencent.up.nb.core.resdownload.ResManager nbRes = com.tencent.up.nb.core.resdownload.ResManager.getInstance();
            java.util.List<String> nbDone = new java.util.ArrayList<>();
            nbRes.addListener((url, state, path) -> nbDone.add("state " + state + ", unpacked to " + path));
            nbRes.checkAndDownloadRes(nbUrl, com.tencent.up.nb.core.NbTestSupport.md5(nbZip), "demo", true, true);
            com.tencent.up.nb.core.NbTestSupport.await(() -> !nbDone.isEmpty());
            print("nb", "bundle download: " + nbDone);
            androidx.fragment.app.FragmentActivity nbHost =
                    org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            com.tencent.up.nb.core.NBBaseContainer page = com.tencent.up.nb.core.NBBaseContainer.newInstance(
                    nbHost, nbUrl, "", "", "0", "demo", "{\"from\":\"example\"}");
            page.setMonitorListener((code, msg) -> print("nb", "container monitor code " + code));
            page.coreListener = (ok, source) -> print("nb", "afterLoaded " + ok + ", module "
                    + ((com.tencent.up.nb.core.NBBaseContainer) source).hippyRootView.getComponentName());
            ((android.view.ViewGroup) nbHost.getWindow().getDecorView()).addView(page);
        } finally {
            nbServer.stop(0);
        }
        // grobot
        com.tencent.grobot.GRobotTestSupport.reset();
        com.tencent.grobot.GRobotTestSupport.Server grobotServers = new com.tencent.grobot.GRobotTestSupport.Server();
        try {
            byte[] grobotPack = com.tencent.up.nb.core.NbTestSupport.bundleZip("GRobotSDK");
            grobotServers.on("/pack.zip", grobotPack).on("/native/sdk/log/report", "{}")
                    .on("/v3/xiaoyue/sdk/setting/whitelist_v2", "")
                    .on("/native/pack/nburl", com.tencent.grobot.GRobotTestSupport.v2Reply(grobotServers, "demo-game",
                            "/pack.zip", com.tencent.up.nb.core.NbTestSupport.md5(grobotPack)));
            androidx.fragment.app.FragmentActivity game =
                    org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            com.tencent.grobot.GRobot.setActivity(game);
            com.tencent.grobot.GRobot.showNativeView("{\"gameId\":\"demo-game\",\"openId\":\"player-1\",\"newActivity\":0}");
            com.tencent.up.nb.core.NbTestSupport.await(com.tencent.grobot.GRobot::isShowing);
            print("grobot", "showNativeView -> isShowing " + com.tencent.grobot.GRobot.isShowing());
            com.tencent.up.nb.core.NBBaseContainer grobotPage = (com.tencent.up.nb.core.NBBaseContainer)
                    game.getWindow().getDecorView().findViewWithTag("TAG_XY_FG");
            com.tencent.mtt.hippy.modules.Promise user = grobotPage.mHippyEngine.callNativeModule("XYCommonModule", "getUserInfo");
            print("grobot", "page calls XYCommonModule.getUserInfo -> openId "
                    + ((com.tencent.mtt.hippy.common.HippyMap) user.getValue()).getString("openId"));
            com.tencent.grobot.GRobot.closeNativeView();
            com.tencent.up.nb.core.NbTestSupport.await(() -> !com.tencent.grobot.GRobot.isShowing());
            print("grobot", "closeNativeView -> isShowing " + com.tencent.grobot.GRobot.isShowing());
            print("grobot", "calls into the game's library: "
                    + com.tencent.grobot.GRobotTestSupport.nativeCalls().trim().replace("\n", "; "));
        } finally {
            grobotServers.stop();
        }
        // mop
        // community
        // mgpa
    }

    static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
