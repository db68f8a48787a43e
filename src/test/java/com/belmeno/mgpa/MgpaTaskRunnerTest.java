/*
 * Runs the UploadFile local task through TransceiverTool against one loopback HTTPS server that
 * acts as both the task server and the file store. setUp makes a fresh key pair with the JDK's
 * keytool. It gives the server the key, and the client a trust store with the same certificate.
 * That client factory becomes HttpsURLConnection's default until tearDown restores the old one.
 * Each request is logged as method, path, Authorization header and a body summary; only the token
 * path gets a real answer, held in a field tests may change. upload sends a task and waits for its
 * result on the callback queue.
 */
package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.gradish.TransceiverTool;
import com.belmeno.mgpa.reflectinterface.ITransceiverCallback;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Issue 14: the task runner found by TransceiverTool and its local task UploadFile, against a
 * task server and a file store on 127.0.0.1 (HTTPS, as the task asks for, with a key made here).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends of the local connection
public class MgpaTaskRunnerTest {
    private HttpsServer server;
    private SSLSocketFactory previousFactory;
    /**
     * One entry per request: method, path, Authorization header, then the body text, or for the
     * file store just zip or ?.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server thread reads it while a test thread may replace it.
     */
    private volatile String tokenAnswer;
    /**
     * Queues each task result for upload to poll.
     */
    private final ITransceiverCallback callback = info -> {
        results.add(info);
        return 0;
    };

    @Before
    public void setUp() throws Exception {
        // A new temp directory each run, so keytool never finds an existing keystore of the same
        // name.
        File dir = Files.createTempDirectory("mgpa-tls").toFile();
        File keystore = new File(dir, "ks.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        // A nonzero exit means no keystore was written, and loading it below would fail.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        // The trust store is that same keystore, so the client trusts only the certificate made
        // here.
        tmf.init(ks);
        // SunJSSE is named on both ends to match the Conscrypt mode turned off on the class.
        SSLContext serverTls = SSLContext.getInstance("TLS", "SunJSSE");
        serverTls.init(kmf.getKeyManagers(), null, null);
        SSLContext clientTls = SSLContext.getInstance("TLS", "SunJSSE");
        clientTls.init(null, tmf.getTrustManagers(), null);
        // Saved so tearDown can put back the default factory that other code uses.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        String host = "127.0.0.1:" + server.getAddress().getPort();
        // The token answer sends the upload to this same server under /cos, so the file store's
        // request is logged here too.
        tokenAnswer = "{\"code\":0,\"errmsg\":\"\",\"data\":{\"authCodes\":\"auth-1\",\"cosHost\":\"" + host + "/cos/f.zip\"}}";
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // For /cos bodies only the first two bytes are checked; P and K begin a zip archive.
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + (path.startsWith("/cos") ? (body.length > 1 && body[0] == 'P' && body[1] == 'K' ? "zip" : "?")
                    : new String(body, StandardCharsets.UTF_8)));
            // Every path except the token path gets an empty JSON object back.
            byte[] answer = (path.equals("/enq/getfiletoken") ? tokenAnswer : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();

        TransceiverTool tool = TransceiverTool.getInstance();
        // tid-1 is what the token request must carry as ggTid.
        tool.initialize("tid-1", "", "1.0", RuntimeEnvironment.getApplication(), "channel-1");
        // The task host is the local server, so the token request and the report both come here.
        tool.setTaskConfig("{\"host\":\"" + host + "\"}");
        tool.start();
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        server.stop(0);
    }

    private JSONObject upload(String filename) throws Exception {
        // A local uploadFile task named logs, whose only parameter is the file to send.
        JSONObject task = new JSONObject().put("cmd", "uploadFile").put("type", "local").put("name", "logs")
                .put("param", new JSONObject().put("filename", filename));
        TransceiverTool.getInstance().callLocalTaskWithCallback(task.toString(), callback);
        // 10 s covers the token request, the zip, the upload and the report.
        String result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        // The result JSON holds the task's answer under localTaskApi.
        return new JSONObject(result).getJSONObject("localTaskApi");
    }

    private String nextRequest(String part) throws InterruptedException {
        // Requests that do not match are dropped; null after 5 s with nothing new.
        for (String r; (r = requests.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (r.contains(part)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void uploadFileZipsTheGamesFileAndPutsItWithTheServersToken() throws Exception {
        // Inside the app's files directory, so the task accepts the path.
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/game.log");
        log.getParentFile().mkdirs();
        // 8 bytes, "frame 1" plus a newline, which is the filesize the token request must state.
        Files.write(log.toPath(), "frame 1\n".getBytes(StandardCharsets.UTF_8));

        JSONObject result = upload(log.getPath());
        assertEquals(0, result.getInt("code"));
        assertEquals("uploadFile", result.getString("cmd"));
        // Split into four parts on spaces; the fourth, after method, path and header, is the JSON
        // body.
        JSONObject tokenRequest = new JSONObject(nextRequest("getfiletoken").split(" ", 4)[3]);
        assertEquals("tid-1", tokenRequest.getString("ggTid"));
        assertEquals("8", tokenRequest.getJSONObject("data").getString("filesize"));
        // The upload is a PUT to the token's path with its authCodes as Authorization and a zip
        // body.
        assertEquals("PUT /cos/f.zip auth-1 zip", nextRequest("/cos/"));
        assertTrue(nextRequest("/enq/report").contains("localTaskApi"));
    }

    @Test
    public void uploadFileRefusesOtherAppsFilesMissingFilesAndBadTokens() throws Exception {
        // A path outside the app's directory is refused with code 3.
        assertEquals(3, upload("/etc/hostname").getInt("code"));
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.log");
        // A missing file inside the app's directory gives code 7.
        assertEquals(7, upload(missing.getPath()).getInt("code"));

        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.log");
        Files.write(log.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // A nonzero code in the token answer makes an otherwise valid upload fail with code 6.
        tokenAnswer = "{\"code\":1,\"errmsg\":\"denied\",\"data\":{}}";
        assertEquals(6, upload(log.getPath()).getInt("code"));
    }
}
