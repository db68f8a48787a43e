/*
 * Runs an embedded JDK HTTP server on a free loopback port, records every request under /cr/v1.0/
 * and lets tests take those requests by path. The constructor starts the server and rewrites the
 * static Config URLs, so the reporter's crash, crash-sync, run-info and net-log posts all reach
 * it; each new instance repoints Config again. Handler threads add to a concurrent queue, next
 * polls that queue and removes from it, and properties holds the body answered to any path ending
 * in /properties.
 */
package com.sybenex.crashreport;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.GZIPInputStream;

/** The report and properties server on 127.0.0.1, as tests and the example host need it; Config is pointed at it. */
public class LocalReportServer {
    /**
     * One recorded request. Its body has already been gunzipped when Content-Encoding was gzip.
     * contentEncoding keeps the header value, or null when the header is absent.
     */
    public static class Request {
        public final String method, path, contentEncoding, body;

        Request(String method, String path, String contentEncoding, String body) {
            this.method = method; this.path = path; this.contentEncoding = contentEncoding; this.body = body;
        }

        /**
         * Parses the body as a JSON object. It throws if the body is empty or is not an object.
         */
        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private final ConcurrentLinkedQueue<Request> requests = new ConcurrentLinkedQueue<>();
    /**
     * Volatile, so a value set on the test thread is seen by the server's handler thread on the
     * next properties request.
     */
    public volatile String properties = "{}";
    private final HttpServer server;

    public LocalReportServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cr/v1.0/", this::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Config.NCCFG_URL_SERVER = base;
        // Each report URL is the base plus the shared version path plus an endpoint name, so tests
        // wait on path endings /crash, /crash-sync, /run-info and /net-log.
        Config.NCCFG_URL_CRASH_REPORT = base + Config.NCCFG_SESRVER_VER + "crash";
        Config.NCCFG_URL_CRASH_REPORT_SYNC = base + Config.NCCFG_SESRVER_VER + "crash-sync";
        Config.NCCFG_URL_RUNINFO_REPORT = base + Config.NCCFG_SESRVER_VER + "run-info";
        Config.NCCFG_URL_NETMONITOR_REPORT = base + Config.NCCFG_SESRVER_VER + "net-log";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        InputStream in = exchange.getRequestBody();
        // Gzipped bodies are inflated here, so tests can read them as JSON.
        if ("gzip".equals(encoding)) in = new GZIPInputStream(in);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, encoding, body.toString(StandardCharsets.UTF_8)));

        byte[] answer = path.endsWith("/properties") ? properties.getBytes(StandardCharsets.UTF_8) : new byte[0];
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
        // any length.
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** Takes the oldest request to a path ending in pathEnd (others stay), or null after timeoutMs. */
    public Request next(String pathEnd, long timeoutMs) throws InterruptedException {
        // The loop checks at least once, even with a timeout of 0. If remove returns false,
        // another caller took that request first, and the scan moves on.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Request r : requests) {
                if (r.path.endsWith(pathEnd) && requests.remove(r)) return r;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public void stop() {
        server.stop(0);
    }
}
