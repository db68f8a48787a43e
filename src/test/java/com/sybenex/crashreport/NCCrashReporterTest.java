/*
 * Robolectric tests that start the crash reporter through InitCrashReporter against a
 * LocalReportServer and check what it sends and keeps: run reports, handled and unhandled
 * exception traces, native dumps, breadcrumbs, network logs and device data. They check the
 * requests the server records, the files under app_info and the reporter's shared preferences.
 * setUp saves the default uncaught-exception handler and the TLS defaults, and tearDown restores
 * them, since some tests replace them. A later game launch is modelled by newProcess, which clears
 * the reporter's static instance while files and preferences stay, followed by start. Waits poll
 * with timeouts: WAIT for things that must arrive, shorter ones to show that nothing arrives.
 */
package com.sybenex.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The crash reporter's jobs, started as the game starts it, against a report server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NCCrashReporterTest {
    /**
     * App id passed to every init. It appears in the properties path and in the app and system
     * sections of the reports.
     */
    static final String APP_ID = "com.example.game";
    /**
     * Milliseconds to wait for anything a test expects to arrive.
     */
    static final long WAIT = 10000;

    LocalReportServer server;
    Application app;
    Thread.UncaughtExceptionHandler originalHandler;
    /**
     * Saved because the network test installs its own TLS context as the JVM default.
     */
    SSLContext originalSslContext;
    SSLSocketFactory originalHttpsFactory;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalReportServer();
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        originalSslContext = SSLContext.getDefault();
        originalHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        SSLContext.setDefault(originalSslContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(originalHttpsFactory);
        // Clears the reporter instance so the next test can initialise again, because a second
        // init in the same process returns false.
        newProcess();
    }

    /** The next start of the game: a fresh reporter in a new process (the files and preferences stay). */
    static void newProcess() throws Exception {
        // Only the private static instance field is nulled, so files and preferences written by
        // the old reporter remain for the next start.
        Field instance = NCCrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the reporter as the game does and waits until it is set up (its run report arrives). */
    LocalReportServer.Request start(String properties) throws Exception {
        // Set before init because the properties are fetched during start-up.
        server.properties = properties;
        assertTrue(NCCrashReporter.InitCrashReporter(app, APP_ID, 100));
        // The run report is sent during start-up, so its arrival marks the reporter as ready.
        // Taking it also removes it from the queue.
        LocalReportServer.Request runInfo = server.next("/run-info", WAIT);
        assertNotNull("run report sent", runInfo);
        return runInfo;
    }

    File reportDir() {
        // Directory under the app's files dir where reports, dumps and their logcat files are
        // kept.
        return new File(app.getFilesDir(), "app_info");
    }

    String[] reportFiles(String part) {
        // Matches names containing part anywhere, so "tracerp" also covers a report's .gz
        // companion and "dmp" matches .dmp files. File.list returns null when the directory does
        // not exist.
        return reportDir().list((dir, name) -> name.contains(part));
    }

    @Test
    public void init_fetchesPropertiesStoresExecutionIdAndSendsRunReport() throws Exception {
        // Before any init, the execution id is an empty string.
        assertEquals("", NCCrashReporter.GetExecutionID());
        // Init accepts an Activity as well as the Application.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        server.properties = "{\"isLive\":true}";

        assertTrue(NCCrashReporter.InitCrashReporter(activity, APP_ID, 100));

        LocalReportServer.Request properties = server.next("/properties", WAIT);
        // Properties are fetched from /cr/v1.0/<appId>:1/properties, which here is
        // /cr/v1.0/com.example.game:1/properties.
        assertEquals("/cr/v1.0/" + APP_ID + ":1/properties", properties.path);
        LocalReportServer.Request runInfo = server.next("/run-info", WAIT);
        assertNotNull(runInfo);
        assertEquals("POST", runInfo.method);
        assertEquals("gzip", runInfo.contentEncoding);
        String executionId = NCCrashReporter.GetExecutionID();
        // The execution id is 32 upper-case hex digits. The same value appears in the report's
        // session and in the nccrPref preferences.
        assertTrue(executionId.matches("[0-9A-F]{32}"));
        JsonObject report = runInfo.json();
        assertEquals(executionId, report.getAsJsonObject("session").get("nccrExecutionId").getAsString());
        assertEquals(APP_ID, report.getAsJsonObject("app").get("appId").getAsString());
        SharedPreferences prefs = app.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
        assertEquals(executionId, prefs.getString("nccrPref_executionID", null));
        assertNotNull(prefs.getString("nccrPref_startTime", null));
        // A second init in the same process returns false.
        assertFalse("already initialized", NCCrashReporter.InitCrashReporter(app, APP_ID, 100));
    }

    static JsonObject crashOf(LocalReportServer.Request report) {
        return report.json().getAsJsonObject("crash");
    }

    /**
     * Joins each breadcrumb's text with newlines, so contains checks can search the whole trail.
     */
    static String texts(JsonArray breadcrumbs) {
        StringBuilder all = new StringBuilder();
        breadcrumbs.forEach(b -> all.append(b.getAsJsonObject().get("breadcrumb").getAsString()).append('\n'));
        return all.toString();
    }

    /**
     * Polls the condition every 20 ms and fails with the message what once WAIT ms have passed. A
     * condition that is already true returns at once.
     */
    static void waitUntil(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void handledException_writtenAsTraceReportAndSent() throws Exception {
        start("{}");
        // Left before the exception, so it shows up in that report's breadcrumbs.
        NCCrashReporter.LeaveBreadCrumb("opened shop");

        NCCrashReporter.HandledException(new IllegalStateException("boom"));

        LocalReportServer.Request report = server.next("/crash", WAIT);
        assertNotNull(report);
        JsonObject crash = crashOf(report);
        assertTrue(crash.get("isHandled").getAsBoolean());
        assertEquals("stacktrace", crash.get("dataType").getAsString());
        assertTrue(crash.getAsJsonArray("data").get(0).getAsString().contains("IllegalStateException: boom"));
        assertTrue(texts(crash.getAsJsonArray("breadcrumbs")).contains("opened shop"));
        assertEquals(NCCrashReporter.GetExecutionID(), report.json().getAsJsonObject("session").get("nccrExecutionId").getAsString());
        // With properties {}, the app is expected to count as live, so the net section has no
        // ipList. The device-data test sets isLive false to get one.
        assertFalse("live app: no IP list", report.json().getAsJsonObject("system").getAsJsonObject("net").has("ipList"));
        // Sent reports are removed, so this polls until no name containing tracerp is left.
        waitUntil("report and its .gz deleted after sending",
                () -> reportFiles("tracerp").length == 0);
    }

    @Test
    public void unhandledException_storedHandedOnAndSentOnNextStart() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Set before start. The test then expects the uncaught exception to reach this handler as
        // well as being stored.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        start("{}");
        String crashedRun = NCCrashReporter.GetExecutionID();

        // An uncaught exception on a separate thread goes to the default handler without ending
        // the test thread, and join ensures it has run.
        Thread game = new Thread(() -> { throw new IllegalArgumentException("bad level"); });
        game.start();
        game.join();

        assertEquals("bad level", handedOn.get().getMessage());
        // The unhandled trace is written to one tracerp file but not sent in this run. The 1500 ms
        // wait shows that no crash post arrives.
        assertEquals(1, reportFiles("tracerp").length);
        assertNull("not sent before the next start", server.next("/crash", 1500));

        // On the next start, the stored report is sent and still carries the execution id of the
        // run that crashed.
        newProcess();
        start("{}");
        LocalReportServer.Request report = server.next("/crash", WAIT);
        assertNotNull(report);
        assertFalse(crashOf(report).get("isHandled").getAsBoolean());
        assertTrue(crashOf(report).getAsJsonArray("data").get(0).getAsString().contains("bad level"));
        assertEquals(crashedRun, report.json().getAsJsonObject("session").get("nccrExecutionId").getAsString());
    }

    @Test
    public void storedReports_sentByKind_unknownDeleted_netLogKeptWhileMonitoringOff() throws Exception {
        // Files are written before start, as if left by an earlier run.
        assertTrue(reportDir().mkdirs());
        Files.write(new File(reportDir(), "earlier.runrp").toPath(), "{\"earlier\":true}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(reportDir(), "NetMonitor.netrp").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(reportDir(), "notes.txt").toPath(), "?".getBytes(StandardCharsets.UTF_8));

        start("{}");
        // start already took one run-info post. A second one is expected for the stored
        // earlier.runrp file.
        LocalReportServer.Request second = server.next("/run-info", WAIT);
        assertNotNull(second);

        waitUntil("run reports deleted after sending, unknown file deleted",
                () -> reportFiles("runrp").length == 0 && !new File(reportDir(), "notes.txt").exists());
        // With properties {}, monitoring stays off, so the net log file is neither sent nor
        // deleted.
        assertNull(server.next("/net-log", 1500));
        assertTrue(new File(reportDir(), "NetMonitor.netrp").exists());
    }

    @Test
    public void nativeCrash_dumpOfPreviousRunTurnedIntoDumpReport() throws Exception {
        start("{}");
        // No module is registered with the native handler, so the hash lookup gives null.
        assertNull("no module name is known to the native handler", NCCrashReporter.getInstance().GetModuleNameHash("libgame.so"));
        String crashedRun = NCCrashReporter.GetExecutionID();
        NCCrashReporter.LeaveBreadCrumb("entering boss fight");

        // Crash() is expected to leave a .dmp file and a matching .logcat file in the report
        // directory for the next start.
        NCCrashReporter.Crash();

        String[] dumps = reportFiles(".dmp");
        assertEquals(1, dumps.length);
        byte[] dump = Files.readAllBytes(new File(reportDir(), dumps[0]).toPath());
        // The logcat file shares the dump's name with the extension swapped. It is trimmed because
        // the report's log is compared trimmed.
        String log = new String(Files.readAllBytes(new File(reportDir(), dumps[0].replace(".dmp", ".logcat")).toPath()),
                StandardCharsets.UTF_8).trim();

        newProcess();
        start("{}");
        LocalReportServer.Request report = server.next("/crash", WAIT);
        assertNotNull(report);
        JsonObject crash = crashOf(report);
        assertEquals("miniDump", crash.get("dataType").getAsString());
        assertFalse(crash.get("isHandled").getAsBoolean());
        // The dump goes into data[0] as standard Base64 of its exact bytes.
        assertEquals(Base64.getEncoder().encodeToString(dump), crash.getAsJsonArray("data").get(0).getAsString());
        assertEquals(log, crash.get("log").getAsString().trim());
        assertTrue(texts(crash.getAsJsonArray("breadcrumbs")).contains("entering boss fight"));
        assertEquals(crashedRun, report.json().getAsJsonObject("session").get("nccrExecutionId").getAsString());
        // Both the dump and its logcat file are removed once sent.
        assertEquals(0, reportFiles("dmp").length);
        assertEquals(0, reportFiles(".logcat").length);

        NCCrashReporter.Crash();
        newProcess();
        // samplingRate 0 drops the dump's contents. The report still goes out, marked (sampled),
        // with empty data.
        start("{\"samplingRate\":0}");
        crash = crashOf(server.next("/crash", WAIT));
        assertEquals("(sampled)", crash.get("dataType").getAsString());
        assertEquals("", crash.getAsJsonArray("data").get(0).getAsString());
    }

    @Test
    public void breadcrumbs_keepTheLast200InPreferencesCutTo240Chars() throws Exception {
        start("{}");
        // 205 crumbs plus the long one below make 206. Only the last 200 are kept, so steps 0 to 5
        // are dropped and the list starts at step 6.
        for (int i = 0; i < 205; i++) NCCrashReporter.LeaveBreadCrumb("step " + i);
        // A 300-character string of x, cut to 240 characters when stored.
        NCCrashReporter.LeaveBreadCrumb(new String(new char[300]).replace('\0', 'x'));

        String saved = app.getSharedPreferences("nccrBreadCrumb", Context.MODE_PRIVATE).getString("breadCrumbs", null);
        JsonArray crumbs = JsonParser.parseString(saved).getAsJsonArray();
        assertEquals(200, crumbs.size());
        assertEquals("step 6", crumbs.get(0).getAsJsonObject().get("breadcrumb").getAsString());
        assertEquals(240, crumbs.get(199).getAsJsonObject().get("breadcrumb").getAsString().length());
        // Crumbs left through LeaveBreadCrumb are stored with type 0.
        assertEquals(0, crumbs.get(199).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void pauseResume_extraDataAndAppVersion_inTheNextReport() throws Exception {
        start("{}");
        // Extra data must be valid JSON, so a non-JSON string is refused.
        assertFalse(NCCrashReporter.SetExtraData("not json"));
        assertTrue(NCCrashReporter.SetExtraData("{\"guild\":\"red\"}"));
        assertTrue(NCCrashReporter.UpdateAppVersion("2.0.1", "201"));

        // While paused, breadcrumbs and handled exceptions are dropped. Pausing and resuming add
        // their own breadcrumbs.
        assertTrue(NCCrashReporter.Pause());
        NCCrashReporter.LeaveBreadCrumb("hidden while paused");
        NCCrashReporter.HandledExceptionString("while paused");
        assertTrue(NCCrashReporter.Resume());
        NCCrashReporter.HandledExceptionString("after resume");

        LocalReportServer.Request report = server.next("/crash", WAIT);
        assertNotNull(report);
        // Only the exception raised after resume is sent, as its data shows.
        assertEquals("after resume", crashOf(report).getAsJsonArray("data").get(0).getAsString());
        String crumbs = texts(crashOf(report).getAsJsonArray("breadcrumbs"));
        assertTrue(crumbs.contains("NCCR is paused.") && crumbs.contains("NCCR is resumed."));
        assertFalse(crumbs.contains("hidden while paused"));
        JsonObject appInfo = report.json().getAsJsonObject("app");
        assertEquals("red", appInfo.getAsJsonObject("extra").get("guild").getAsString());
        assertEquals("2.0.1", appInfo.get("version").getAsString());
        assertEquals("201", appInfo.get("build").getAsString());
        // A second crash post would be the exception raised while paused, and none comes within
        // 1000 ms.
        assertNull("nothing saved while paused", server.next("/crash", 1000));
    }

    @Test
    public void stop_nativeHandlerOff_crashLeavesNoDump() throws Exception {
        start("{}");
        // After StopCrashReport the native handler is off, so Crash() writes no dump.
        NCCrashReporter.StopCrashReport();
        NCCrashReporter.Crash();
        assertEquals(0, reportFiles("dmp").length);
    }

    @Test
    public void networkMonitoring_recordsHttpsRequests_sendsNetLog_andPutsThemInCrashReports() throws Exception {
        // Loads a PKCS12 key store from a test resource next to this class and uses it both as the
        // server's key and as the client's trust store, so the client trusts the local server's
        // certificate.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("localhost.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Becomes the JVM default context. tearDown restores both it and HttpsURLConnection's
        // default socket factory.
        SSLContext.setDefault(tls);
        HttpsServer game = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        game.setHttpsConfigurator(new HttpsConfigurator(tls));
        byte[] news = "{\"news\":[]}".getBytes(StandardCharsets.UTF_8);
        game.createContext("/news", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, news.length);
            exchange.getResponseBody().write(news);
            exchange.close();
        });
        game.start();
        try {
            // netLogSamplingRate 100 turns network monitoring on for this run, so both requests
            // below are recorded.
            start("{\"netLogSamplingRate\":100}");
            String url = "https://127.0.0.1:" + game.getAddress().getPort() + "/news";
            for (int i = 0; i < 2; i++) {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                assertEquals(200, connection.getResponseCode());
                try (InputStream in = connection.getInputStream()) {
                    // The whole body is read so the recorded byte counts cover the full response.
                    in.readAllBytes();
                }
            }

            String saved = app.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE).getString("networkRequests", null);
            JsonArray recent = JsonParser.parseString(saved).getAsJsonArray();
            assertEquals(2, recent.size());
            JsonObject request = recent.get(0).getAsJsonObject();
            assertEquals(url, request.get("url").getAsString());
            assertEquals("GET", request.get("httpMethod").getAsString());
            assertEquals(200, request.get("httpStatusCode").getAsInt());
            assertEquals("application/json", request.get("responseContentType").getAsString());
            // dataInBytes is larger than the body length, so it counts more than the body alone.
            assertTrue(request.get("dataInBytes").getAsLong() > news.length);
            assertTrue(request.get("dataOutBytes").getAsLong() > 0);

            // Setting the send interval to 60 is expected to set off a net-log post holding the
            // two recorded requests.
            assertTrue(NCCrashReporter.getInstance().UpdateNetMonitorSendInterval(60));
            LocalReportServer.Request netLog = server.next("/net-log", WAIT);
            assertNotNull(netLog);
            assertEquals(2, netLog.json().getAsJsonArray("network_requests").size());
            assertEquals(APP_ID, netLog.json().getAsJsonObject("system").get("appId").getAsString());

            NCCrashReporter.HandledExceptionString("after news");
            LocalReportServer.Request report = server.next("/crash", WAIT);
            // Crash reports carry the recent requests too. Index 1 is the second call to the same
            // URL.
            assertEquals(url, crashOf(report).getAsJsonArray("network_requests").get(1).getAsJsonObject().get("url").getAsString());
        } finally {
            game.stop(0);
        }
    }

    @Test
    public void deviceAndAppData_inReports_ipListOnlyForDevApps() throws Exception {
        // isLive false marks a development app, whose reports include the net ipList.
        start("{\"isLive\":false}");
        NCCrashReporter.HandledExceptionString("check device");

        LocalReportServer.Request report = server.next("/crash", WAIT);
        assertNotNull(report);
        JsonObject system = report.json().getAsJsonObject("system");
        assertTrue(system.getAsJsonObject("cpu").get("cores").getAsInt() >= 1);
        assertTrue(system.has("memoryTotal") && system.has("diskSpaceTotal") && system.has("battery"));
        // The time zone is a signed hours:minutes offset, for example +09:00.
        assertTrue(system.get("timeZone").getAsString().matches("[+-]\\d\\d:\\d\\d"));
        assertTrue(system.getAsJsonObject("net").has("ipList"));
        assertTrue(system.getAsJsonObject("net").getAsJsonObject("mobileNetwork").get("connected").getAsBoolean());
        JsonObject os = report.json().getAsJsonObject("os");
        assertEquals("Android", os.get("name").getAsString());
        assertEquals("1.0.24", report.json().getAsJsonObject("app").get("nccrVersion").getAsString());
    }

    @Test
    public void init_refusesMissingOrPlaceholderAppId() {
        // Each invalid argument makes init return false and leaves no execution id. The two
        // strings after the empty one are refused as they stand.
        assertFalse(NCCrashReporter.InitCrashReporter((Application) null, APP_ID, 100));
        assertFalse(NCCrashReporter.InitCrashReporter(app, "", 100));
        assertFalse(NCCrashReporter.InitCrashReporter(app, "NCCR AppId", 100));
        assertFalse(NCCrashReporter.InitCrashReporter(app, "NCCR Server Url", 100));
        assertEquals("", NCCrashReporter.GetExecutionID());
    }

    @Test
    public void serverDisable_atStartNothingRuns_laterPausesReporting() throws Exception {
        // With disableNccr set at start, init still returns true and fetches the properties, but
        // nothing else runs: no run report is sent and no report directory is created.
        server.properties = "{\"disableNccr\":true}";
        assertTrue(NCCrashReporter.InitCrashReporter(app, APP_ID, 100));
        assertNotNull(server.next("/properties", WAIT));
        NCCrashReporter.HandledExceptionString("disabled");
        assertNull(server.next("/run-info", 1500));
        assertFalse(reportDir().exists());

        newProcess();
        start("{}");
        server.properties = "{\"disableNccr\":true}";
        // A later properties fetch carrying disableNccr pauses reporting. GetBreadCrumbs(false)
        // returning null is the sign polled for.
        NCCrashReporter.getInstance().UpdateNccrServerProperty();
        assertNotNull(server.next("/properties", WAIT));
        waitUntil("paused by the server", () -> NCCrashReporter.getInstance().GetBreadCrumbs(false) == null);
        NCCrashReporter.HandledExceptionString("while disabled");
        assertNull(server.next("/crash", 1500));
    }

    @Test
    public void exceptions_oneReportPer30Seconds_andSampledOutByServerRate() throws Exception {
        start("{}");
        // Two handled exceptions back to back: only the first is sent, because reports are limited
        // to one per 30 seconds.
        NCCrashReporter.HandledExceptionString("first");
        NCCrashReporter.HandledExceptionString("second, too soon");
        assertEquals("first", crashOf(server.next("/crash", WAIT)).getAsJsonArray("data").get(0).getAsString());
        assertNull(server.next("/crash", 1500));

        newProcess();
        // handledExceptionSamplingRate 0 drops handled exceptions before they are written, so no
        // tracerp file exists.
        start("{\"handledExceptionSamplingRate\":0}");
        NCCrashReporter.HandledExceptionString("sampled out");
        assertNull(server.next("/crash", 1500));
        assertEquals(0, reportFiles("tracerp").length);
    }

    @Test
    public void handledException_keptWhileServerIsDown_sentOnNextStart() throws Exception {
        start("{}");
        // Stopping the server makes the send fail. The 2000 ms sleep gives the reporter time to
        // try.
        server.stop();
        NCCrashReporter.HandledExceptionString("while offline");
        Thread.sleep(2000);
        assertEquals("kept after the failed send", 1, reportDir().list((dir, name) -> name.endsWith(".tracerp")).length);

        newProcess();
        // The new server repoints Config to its new port before the next start.
        server = new LocalReportServer();
        start("{}");
        LocalReportServer.Request report = server.next("/crash", WAIT);
        assertNotNull(report);
        assertEquals("while offline", crashOf(report).getAsJsonArray("data").get(0).getAsString());
    }
}
