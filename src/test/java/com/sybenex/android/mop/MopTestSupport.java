/*
 * Provides a fake API for the SDK tests. start creates one RSA key pair, kept in a static, opens
 * an HttpServer on a free loopback port, and initialises NcPlatformSdk with the private key and
 * every base URL pointing at that server. Each request's JWT is checked against the public key and
 * the app id; requests that pass are recorded in seen and answered from routes, where on queues
 * answers per method and path and route serves them in turn. Tests read what the SDK sent through
 * last, and wait for callbacks with await, which idles the Robolectric main looper between short
 * sleeps.
 */
package com.sybenex.android.mop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a local API server on 127.0.0.1 that answers set routes and refuses requests whose
 * JWT Authorization header is not signed with the app's key; SDK start pointed at it; waiting for
 * callbacks while the main looper runs.
 */
public final class MopTestSupport {
    /**
     * Used both to initialise the SDK and as the required iss claim, so tokens signed for another
     * app are refused.
     */
    public static final String APP_ID = "test-app";

    /** One request as the server saw it: method, path with query, JWT claims (null for uploads), body. */
    public static final class Seen {
        /**
         * path includes the query string, since it comes from the full request URI.
         */
        public final String method, path, body;
        public final JSONObject claims;

        Seen(String method, String path, JSONObject claims, String body) {
            this.method = method;
            this.path = path;
            this.claims = claims;
            this.body = body;
        }
    }

    /**
     * Static so every server verifies with the same key the SDK was given on its first start.
     */
    private static KeyPair keys;
    public final HttpServer server;
    public final String url;
    /**
     * The server thread appends while the test thread reads, hence a copy-on-write list.
     */
    public final List<Seen> seen = new CopyOnWriteArrayList<>();
    /**
     * Each value is a flat array of status and body pairs, in the order they will be served.
     */
    private final Map<String, String[]> routes = new HashMap<>();
    /**
     * Keys whose last queued answer has been served at least once; the next on for such a key
     * starts a new queue instead of appending.
     */
    private final java.util.Set<String> servedLast = new java.util.HashSet<>();

    private MopTestSupport() throws Exception {
        // Port 0 lets the system pick a free port, read back to build url; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().toString();
            String body = read(exchange.getRequestBody());
            JSONObject claims = verifiedClaims(exchange.getRequestHeaders().getFirst("Authorization"));
            String[] answer;
            // A missing or invalid token gets 401 and is not recorded; only paths starting with
            // "/upload" may pass without claims.
            if (claims == null && !path.startsWith("/upload")) {
                answer = new String[]{"401", "{\"error\":401}"};
            } else {
                seen.add(new Seen(method, path, claims, body));
                answer = route(method, path);
            }
            byte[] out = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A length of -1 tells HttpServer there is no body, as with the empty 404 answer;
            // otherwise the length must match the bytes written.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), out.length == 0 ? -1 : out.length);
            if (out.length > 0) exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    /** Starts the server and initialises the SDK against it, signed in with session "s-1". */
    public static MopTestSupport start() throws Exception {
        // Generated only on the first start and reused afterwards.
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        MopTestSupport support = new MopTestSupport();
        Map<String, String> environment = new HashMap<>();
        environment.put(NcEnvironment.API_URL, support.url);
        environment.put(NcEnvironment.LOGIN_API_URL, support.url);
        environment.put(NcEnvironment.LOGIN_WEB_URL, support.url);
        environment.put(NcEnvironment.THIRDPARTY_AUTH_WEB_URL, support.url + "/auth");
        environment.put(NcEnvironment.PLAYNC_APP_ID, "plaync-app");
        environment.put(NcEnvironment.PG_ID, "1");
        // The private key is passed in its standard encoded form as Base64 without line breaks;
        // the SDK's request JWTs must verify against the matching public key. No callback is
        // given.
        NcPlatformSdk.initialize(RuntimeEnvironment.getApplication(), APP_ID,
                Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP), "1.2.3", "en", environment, null);
        // A session is stored so calls that need a signed-in user can run.
        NcPreference.putSession("s-1");
        return support;
    }

    /**
     * Answers METHOD path (without query) with status and body. Answers set for one route are given in turn, the last one
     * repeating until a new one is set.
     */
    public synchronized MopTestSupport on(String methodAndPath, int status, String body) {
        // For example, setting "a" then "b" for one route queues ["200","a","200","b"]. The first
        // request gets "a", every later one "b", and once "b" has been served a new on replaces
        // the queue rather than appending.
        String[] old = servedLast.remove(methodAndPath) ? null : routes.get(methodAndPath);
        String[] next = old == null ? new String[]{String.valueOf(status), body}
                : append(old, String.valueOf(status), body);
        routes.put(methodAndPath, next);
        return this;
    }

    private static String[] append(String[] old, String status, String body) {
        String[] next = new String[old.length + 2];
        System.arraycopy(old, 0, next, 0, old.length);
        next[old.length] = status;
        next[old.length + 1] = body;
        return next;
    }

    private synchronized String[] route(String method, String path) {
        // The query is stripped, so routes match on method and path alone.
        String key = method + " " + path.split("\\?")[0];
        String[] answers = routes.get(key);
        if (answers == null) return new String[]{"404", ""};
        String[] now = {answers[0], answers[1]};
        // A single remaining answer is kept and repeats; otherwise it is removed, so the next
        // request gets the following pair.
        if (answers.length == 2) {
            servedLast.add(key);
        } else {
            String[] rest = new String[answers.length - 2];
            System.arraycopy(answers, 2, rest, 0, rest.length);
            routes.put(key, rest);
        }
        return now;
    }

    public Seen last(String method, String pathPrefix) {
        // Searches newest first and matches by prefix, so a path given without its query still
        // finds the request.
        for (int i = seen.size() - 1; i >= 0; i--) {
            if (seen.get(i).method.equals(method) && seen.get(i).path.startsWith(pathPrefix)) return seen.get(i);
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject verifiedClaims(String authorization) {
        try {
            // The header must be "JWT " and three dot-separated parts; a null header, missing part
            // or bad Base64 throws, and the catch turns that into null.
            String[] parts = authorization.substring("JWT ".length()).split("\\.");
            PublicKey key = keys.getPublic();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            // The signature covers the header and payload exactly as sent, and is decoded from
            // URL-safe Base64.
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(java.util.Base64.getUrlDecoder().decode(parts[2]))) return null;
            JSONObject claims = new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return APP_ID.equals(claims.optString("iss")) ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** Runs the main looper until the reference is set (20 s at most). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 s, then the value is returned even if still null;
        // idle runs tasks posted to the main looper, where callbacks are delivered.
        for (int i = 0; i < 2000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ref.get() == null) Thread.sleep(10);
        }
        return ref.get();
    }
}
