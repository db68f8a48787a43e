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
        com.sybenex.crashreport.NCCrashReporter.HandledException(new IllegalStateException("example handled exception"));
        print("crashreport", "handled exception report -> "
                + reportServer.next("/crash", 10000).json().getAsJsonObject("crash").get("breadcrumbs"));
        reportServer.stop();
        // httpdns
        // pixui
        // nb
        // grobot
        // mop
        // community
        // mgpa
    }

    static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
