/*
 * Runs one Robolectric test that starts each part in turn as a game would and prints what comes
 * back, tagged with the part's name. Each part that talks to a server gets its own loopback
 * server, started before the part is initialised and stopped after its last call. Asynchronous
 * answers are waited for by idling the main looper or by polling with bounded loops. The order is
 * fixed: pridera, crashreport, httpdns, pixui, nb, grobot, mop, community, mgpa.
 */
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
        com.sybenex.crashreport.LocalReportServer reportServer = new com.sybenex.crashreport.LocalReportServer();
        reportServer.properties = "{\"isLive\":true,\"samplingRate\":100}";
        print("crashreport", "InitCrashReporter -> " + com.sybenex.crashreport.NCCrashReporter.InitCrashReporter(app, "com.example.game", 100));
        print("crashreport", "run report -> " + reportServer.next("/run-info", 10000).body);
        print("crashreport", "GetExecutionID -> " + com.sybenex.crashreport.NCCrashReporter.GetExecutionID());
        com.sybenex.crashreport.NCCrashReporter.LeaveBreadCrumb("example host: opened the shop");
        // The breadcrumb left just before is what the line below reads back from the handled
        // exception's crash JSON.
        com.sybenex.crashreport.NCCrashReporter.HandledException(new IllegalStateException("example handled exception"));
        print("crashreport", "handled exception report -> "
                + reportServer.next("/crash", 10000).json().getAsJsonObject("crash").get("breadcrumbs"));
        reportServer.stop();
        // httpdns
        com.tencent.itop.httpdns.LocalHttpDnsServer dnsServer = new com.tencent.itop.httpdns.LocalHttpDnsServer();
        // HTTP DNS gives only an IPv4 address, valid for 600 s, so the second lookup falls well
        // within that lifetime.
        dnsServer.body = "{\"ipv4\":\"192.0.2.10\",\"ttl\":600}";
        // Registration must precede init so that the resolver's server 1 setting points at this
        // server.
        dnsServer.register(app, 1);
        com.tencent.itop.httpdns.Resolver resolver = com.tencent.itop.httpdns.Resolver.getInstance();
        // The log node is added before init, so the init line is printed as well.
        resolver.addLogNode(line -> print("httpdns", "log: " + line));
        resolver.init(app, "example-account", 1, true);
        print("httpdns", "getAddrByName(localhost) -> " + resolver.getAddrByName("localhost"));
        // Within the ttl, the second lookup is answered from the cache without another request.
        print("httpdns", "again, from the cache -> " + resolver.getAddrByName("localhost"));
        dnsServer.stop();
        // pixui
        print("pixui", "MSDKTDMNativeProxy.initialize -> "
            + com.syrotro.gcloud.msdk.pixui.core.tdm.MSDKTDMNativeProxy.initialize(app));
        java.util.Map<String, String> logs = new java.util.HashMap<>();
        logs.put("msg", "hello from the host");
        com.syrotro.gcloud.msdk.pixui.core.tdm.MSDKTDMNativeProxy.reportLog(logs);
        // Waits up to five seconds for the first report that reportLog passed on to TDataMaster.
        com.tdatamaster.tdm.TDataMaster.Report report = com.tdatamaster.tdm.TDataMaster.getInstance().reports
            .poll(5, java.util.concurrent.TimeUnit.SECONDS);
        print("pixui", "TDM stand-in got reportEvent(" + report.srcId + ", " + report.eventName + ", " + report.eventInfo + ")");
        // The query has one key with a value and one without, which shows how each is carried into
        // the JSON.
        print("pixui", "CommonTools.parseUriQuery2Json(game://open?a=1&b) -> "
            + com.syrotro.gcloud.msdk.pixui.core.tools.CommonTools.parseUriQuery2Json(android.net.Uri.parse("game://open?a=1&b")));
        // nb
        byte[] nbZip = com.tencent.up.nb.core.NbTestSupport.bundleZip("demo");
        // Serves the demo bundle from loopback. ResManager then downloads it with its real md5,
        // and a container shows it.
        com.sun.net.httpserver.HttpServer nbServer = com.tencent.up.nb.core.NbTestSupport.serve("/demo.zip", nbZip);
        try {
            String nbUrl = com.tencent.up.nb.core.NbTestSupport.base(nbServer) + "/demo.zip";
            // initSDK runs before the download because ResManager takes its cache paths from it.
            com.tencent.up.nb.core.NBCoreInit.initSDK(app, app.getFilesDir() + "/nb/", "demo", false, 0, "example",
                    new java.util.ArrayList<>(), "example-", null);
            com.tencent.up.nb.core.resdownload.ResManager nbRes = com.tencent.up.nb.core.resdownload.ResManager.getInstance();
            java.util.List<String> nbDone = new java.util.ArrayList<>();
            nbRes.addListener((url, state, path) -> nbDone.add("state " + state + ", unpacked to " + path));
            nbRes.checkAndDownloadRes(nbUrl, com.tencent.up.nb.core.NbTestSupport.md5(nbZip), "demo", true, true);
            // The download outcome is delivered through the main looper, so await idles it until
            // the listener has recorded a line.
            com.tencent.up.nb.core.NbTestSupport.await(() -> !nbDone.isEmpty());
            print("nb", "bundle download: " + nbDone);
            androidx.fragment.app.FragmentActivity nbHost =
                    org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            // A container for the same URL finds the bundle just unpacked. Its monitor codes and
            // afterLoaded are printed once it is added to the window.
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
        // Four endpoints share one server. The nburl reply names /pack.zip and its md5, so grobot
        // downloads its nb bundle from the same place.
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
            // Showing happens asynchronously, so the main looper is idled until isShowing is true.
            com.tencent.up.nb.core.NbTestSupport.await(com.tencent.grobot.GRobot::isShowing);
            print("grobot", "showNativeView -> isShowing " + com.tencent.grobot.GRobot.isShowing());
            com.tencent.up.nb.core.NBBaseContainer grobotPage = (com.tencent.up.nb.core.NBBaseContainer)
                    game.getWindow().getDecorView().findViewWithTag("TAG_XY_FG");
            // Calls the native module as the page's script would, then reads openId from the
            // returned map.
            com.tencent.mtt.hippy.modules.Promise user = grobotPage.mHippyEngine.callNativeModule("XYCommonModule", "getUserInfo");
            print("grobot", "page calls XYCommonModule.getUserInfo -> openId "
                    + ((com.tencent.mtt.hippy.common.HippyMap) user.getValue()).getString("openId"));
            com.tencent.grobot.GRobot.closeNativeView();
            // Closing is asynchronous as well, so the loop waits until isShowing turns false.
            com.tencent.up.nb.core.NbTestSupport.await(() -> !com.tencent.grobot.GRobot.isShowing());
            print("grobot", "closeNativeView -> isShowing " + com.tencent.grobot.GRobot.isShowing());
            print("grobot", "calls into the game's library: "
                    + com.tencent.grobot.GRobotTestSupport.nativeCalls().trim().replace("\n", "; "));
        } finally {
            grobotServers.stop();
        }
        // mop
        // The game starts mop with its app id, its signing key, and the API server's address (here a small local server).
        java.security.KeyPairGenerator rsa = java.security.KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        String appSignature = android.util.Base64.encodeToString(rsa.generateKeyPair().getPrivate().getEncoded(), android.util.Base64.NO_WRAP);
        com.sun.net.httpserver.HttpServer mopApi = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same JSON, so any mop API call sees a daily report count of 1 and a
        // limit of 5.
        mopApi.createContext("/", exchange -> {
            byte[] body = "{\"daily_report_count\":\"1\",\"max_report_limit\":\"5\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mopApi.start();
        java.util.Map<String, String> mopEnvironment = java.util.Collections.singletonMap(
                com.sybenex.android.mop.NcEnvironment.API_URL, "http://127.0.0.1:" + mopApi.getAddress().getPort());
        // The environment map points API_URL at the local server, and initialize's result is
        // printed from its callback.
        com.sybenex.android.mop.NcPlatformSdk.initialize(app, "example-app", appSignature, "1.0", "en", mopEnvironment,
                result -> print("mop", "NcPlatformSdk.initialize -> " + result));
        print("mop", "NcUtil.getDeviceModelName -> " + com.sybenex.android.mop.NcUtil.getDeviceModelName());
        print("mop", "NcUtil.getTimeZoneOffset -> " + com.sybenex.android.mop.NcUtil.getTimeZoneOffset(null));
        com.sybenex.android.mop.NcPreference.putSession("example-session"); // what the player's sign-in leaves behind
        java.util.concurrent.atomic.AtomicReference<Object> limits = new java.util.concurrent.atomic.AtomicReference<>();
        com.sybenex.android.mop.NcReport.getMyDailyReportLimits("chat", limits::set);
        // Idles the main looper until the limits callback has set a value, for at most 500 rounds
        // of 10 ms.
        for (int i = 0; i < 500 && limits.get() == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        print("mop", "NcReport.getMyDailyReportLimits -> " + limits.get());
        mopApi.stop(0);
        // community
        CommunityExample.run(app);
        // mgpa
        com.sun.net.httpserver.HttpServer mgpaServers = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0); // the config and report servers, on this machine
        // One server handles both mgpa endpoints. /config gets a switches JSON and every other
        // path gets an empty reply. Any request body is printed.
        mgpaServers.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty()) print("mgpa", "report server got " + body);
            byte[] answer = exchange.getRequestURI().getPath().equals("/config")
                    ? "{\"switches\":{\"screenRecord\":true,\"oaid\":true}}".getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer that no body follows, which is used for the empty
            // answers.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mgpaServers.start();
        String mgpaBase = "http://127.0.0.1:" + mgpaServers.getAddress().getPort();
        File mgpaIni = new File(app.getCacheDir(), "mgpa/MGPAConfig.ini"); // the SDK's ini settings
        mgpaIni.getParentFile().mkdirs();
        // The ini points the config URL and report URL at the local server, and it is written
        // before the service is obtained and initialised.
        java.nio.file.Files.write(mgpaIni.toPath(), ("MGPA_CONFIG_URL=" + mgpaBase + "/config\nMGPA_REPORT_URL="
                + mgpaBase + "/report\n").getBytes(StandardCharsets.UTF_8));
        com.belmeno.mgpa.IMGPAService mgpa = com.belmeno.mgpa.IMGPAService.getInstance();
        print("mgpa", "init -> native library loaded: " + mgpa.init(app));
        mgpa.registerCallback((source, data) -> print("mgpa", "to the game: " + source + " " + data));
        mgpa.updateGameInfo(1, "1"); // scene MAIN_UI: the cloud config is downloaded
        // Waits up to about two seconds (100 rounds of 20 ms) for the downloaded config to turn
        // screen recording on before a recording is started.
        for (int i = 0; i < 100 && !com.belmeno.mgpa.gradish.ConfigManager.getInstance().featureConfig.screenRecordEnabled; i++) {
            Thread.sleep(20);
        }
        com.belmeno.mgpa.gradish.ScreenRecordBridge.handle("{\"cmd\":\"screenrecord\",\"param\":{\"action\":\"start\"}}");
        print("mgpa", "OAID -> " + com.belmeno.mgpa.gradish.OaidProvider.getOaid() + " (no OAID service on this phone)");
        mgpa.updateGameInfo(1, "3"); // playing
        // Twelve identical samples, each the pair 59 and 60, make up the history that the match
        // end reports.
        for (int i = 0; i < 12; i++) mgpa.updateSampleData(2, new float[]{59f, 60f});
        mgpa.updateGameInfo(1, "5"); // the match ends: the FPS history is reported
        // Gives the report time to reach the server, which prints its body, before the server is
        // stopped.
        Thread.sleep(500);
        mgpaServers.stop(0);
    }

    static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
