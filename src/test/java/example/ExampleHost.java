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
        com.tencent.itop.httpdns.LocalHttpDnsServer dnsServer = new com.tencent.itop.httpdns.LocalHttpDnsServer();
        dnsServer.body = "{\"ipv4\":\"192.0.2.10\",\"ttl\":600}";
        dnsServer.register(app, 1);
        com.tencent.itop.httpdns.Resolver resolver = com.tencent.itop.httpdns.Resolver.getInstance();
        resolver.addLogNode(line -> print("httpdns", "log: " + line));
        resolver.init(app, "example-account", 1, true);
        print("httpdns", "getAddrByName(localhost) -> " + resolver.getAddrByName("localhost"));
        print("httpdns", "again, from the cache -> " + resolver.getAddrByName("localhost"));
        dnsServer.stop();
        // pixui
        print("pixui", "MSDKTDMNativeProxy.initialize -> "
            + com.syrotro.gcloud.msdk.pixui.core.tdm.MSDKTDMNativeProxy.initialize(app));
        java.util.Map<String, String> logs = new java.util.HashMap<>();
        logs.put("msg", "hello from the host");
        com.syrotro.gcloud.msdk.pixui.core.tdm.MSDKTDMNativeProxy.reportLog(logs);
        com.tdatamaster.tdm.TDataMaster.Report report = com.tdatamaster.tdm.TDataMaster.getInstance().reports
            .poll(5, java.util.concurrent.TimeUnit.SECONDS);
        print("pixui", "TDM stand-in got reportEvent(" + report.srcId + ", " + report.eventName + ", " + report.eventInfo + ")");
        print("pixui", "CommonTools.parseUriQuery2Json(game://open?a=1&b) -> "
            + com.syrotro.gcloud.msdk.pixui.core.tools.CommonTools.parseUriQuery2Json(android.net.Uri.parse("game://open?a=1&b")));
        // nb
        // grobot
        // mop
        // community
        CommunityExample.run(app);
        // mgpa
    }

    static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
