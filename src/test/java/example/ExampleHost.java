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
        // grobot
        // mop
        // The game starts mop with its app id, its signing key, and the API server's address (here a small local server).
        java.security.KeyPairGenerator rsa = java.security.KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        String appSignature = android.util.Base64.encodeToString(rsa.generateKeyPair().getPrivate().getEncoded(), android.util.Base64.NO_WRAP);
        com.sun.net.httpserver.HttpServer mopApi = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        mopApi.createContext("/", exchange -> {
            byte[] body = "{\"daily_report_count\":\"1\",\"max_report_limit\":\"5\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mopApi.start();
        java.util.Map<String, String> mopEnvironment = java.util.Collections.singletonMap(
                com.sybenex.android.mop.NcEnvironment.API_URL, "http://127.0.0.1:" + mopApi.getAddress().getPort());
        com.sybenex.android.mop.NcPlatformSdk.initialize(app, "example-app", appSignature, "1.0", "en", mopEnvironment,
                result -> print("mop", "NcPlatformSdk.initialize -> " + result));
        print("mop", "NcUtil.getDeviceModelName -> " + com.sybenex.android.mop.NcUtil.getDeviceModelName());
        print("mop", "NcUtil.getTimeZoneOffset -> " + com.sybenex.android.mop.NcUtil.getTimeZoneOffset(null));
        com.sybenex.android.mop.NcPreference.putSession("example-session"); // what the player's sign-in leaves behind
        java.util.concurrent.atomic.AtomicReference<Object> limits = new java.util.concurrent.atomic.AtomicReference<>();
        com.sybenex.android.mop.NcReport.getMyDailyReportLimits("chat", limits::set);
        for (int i = 0; i < 500 && limits.get() == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        print("mop", "NcReport.getMyDailyReportLimits -> " + limits.get());
        mopApi.stop(0);
        // community
        // mgpa
    }

    static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
