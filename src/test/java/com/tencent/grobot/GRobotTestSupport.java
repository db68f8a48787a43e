package com.tencent.grobot;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.log.LogImpl;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.core.NBBaseContainer;
import com.tencent.up.nb.core.NBCoreInit;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.nb.db.NBHelper;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.NbTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side for grobot tests: its native library loaded, GRobot's process state reset, and one 127.0.0.1
 * server standing for the pack, report and whitelist servers (and any file URL).
 */
public final class GRobotTestSupport {
    static {
        // This runs once per JVM, when a test first touches this class.
        System.loadLibrary("grobot_game");
    }

    private GRobotTestSupport() {
    }

    public static void reset() throws Exception {
        NbTestSupport.resetNb();
        AppContexts.cleanup();
        GRobotManager.onDestroy();
        NativeManager.getInstance().releaseKeyBoardListener();
        Sessions.put(Sessions.CURRENT_SESSION, null);
        NBHelper.instance = null;
        // stringPropertyNames returns a copy, so properties can be cleared inside the loop. This
        // empties nativeCalls and any answers a previous test left for the library.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("grobot.native.")) {
                System.clearProperty(key);
            }
        }
    }

    /**
     * A cached GRobot page in a container on the host's window, its engine built with GRobot's packages (as
     * SessionBusiness.initNBCore hands them to nb), the session current.
     */
    public static NBBaseContainer openPage(FragmentActivity host, String sessionJson) throws Exception {
        GRobot.setActivity(host);
        // The parsed session is made current first, since the page's modules read it.
        Sessions.put(Sessions.CURRENT_SESSION, XYSession.parse(sessionJson));
        ArrayList<HippyAPIProvider> packages = new ArrayList<>();
        packages.add(new XYExtendPackages());
        Context app = host.getApplicationContext();
        NBCoreInit.initSDK(app, app.getFilesDir() + "/nb/", "GRobotSDK", false, 0, "", packages, "t-", new LogImpl());
        // Port 1 is never contacted; the URL only names the pack, and unpack places the bundle
        // where nb looks for that URL, so the container loads from disk.
        String url = "http://127.0.0.1:1/GRobotSDK.zip";
        NbTestSupport.unpack(url, "GRobotSDK");
        NBBaseContainer container = NBBaseContainer.newInstance(host, url, "", "", "0", "GRobotSDK", null);
        // Tagged like a real page so lookups by TAG_FG find it.
        container.setTag(XYBaseBusiness.TAG_FG);
        ((ViewGroup) host.getWindow().getDecorView()).addView(container);
        return container;
    }

    /** What GRobot called in the game's library, one "name(arguments)" a line. */
    public static String nativeCalls() {
        return System.getProperty("grobot.native.calls", "");
    }

    public static final class Server {
        public final HttpServer http;
        public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
        /** Each request as "METHOD path?query body". */
        public final List<String> requests = new CopyOnWriteArrayList<>();

        public Server() throws Exception {
            // Port 0 lets the system pick a free port; base() reads the real one back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                byte[] in = readAll(exchange.getRequestBody());
                // Each request is logged before it is answered, so a 404 still counts in requests
                // and count().
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + (query == null ? "" : "?" + query) + " " + new String(in, StandardCharsets.UTF_8));
                byte[] body = bodies.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    // Paths with no registered body get 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    // HttpServer reads -1 as "no body" and 0 as chunked, so an empty body is sent
                    // as -1 and others with their exact length.
                    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            http.start();
            // Each host is pointed at this server's base URL, so GRobot's requests to those hosts
            // land here.
            for (String host : new String[]{"packs.example", "test.packs.example", "report.example",
                    "test.report.example", "tool.service.example"}) {
                HTTPS.setServer(host, base());
            }
        }

        public String base() {
            return "http://127.0.0.1:" + http.getAddress().getPort();
        }

        /**
         * A later call for the same path replaces the body, which tests use to change an answer in
         * the middle of a test.
         */
        public Server on(String path, String body) {
            bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
            return this;
        }

        public Server on(String path, byte[] body) {
            bodies.put(path, body);
            return this;
        }

        /**
         * Prefix match on "METHOD path?query body": a prefix with the full query counts exact
         * requests, and "GET /path" counts every query.
         */
        public long count(String prefix) {
            return requests.stream().filter(r -> r.startsWith(prefix)).count();
        }

        public void stop() {
            http.stop(0);
        }

        private static byte[] readAll(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The pack server's v2 answer for a game, pointing at a pack on this server. */
    public static String v2Reply(Server server, String gameId, String packPath, String md5) {
        // realLink ends in "?md5=" plus md5; callers can add more query parameters through md5,
        // such as "&forced=1".
        return "{\"errCode\":0,\"data\":{\"appKey\":\"APP_KEY_PLACEHOLDER\",\"gameId\":\"" + gameId
                + "\",\"system\":\"Android\",\"reqVersion\":\"7\",\"realLink\":\"" + server.base() + packPath
                + "?md5=" + md5 + "\"}}";
    }
}
