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
        // mop
        // community
        // mgpa
    }

    static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
