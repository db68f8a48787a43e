/*
 * Serves an HTTP DNS endpoint on a free loopback port and points a Robolectric app's metadata at
 * it. The handler for /d records each query string, waits delayMs, then sends the current status
 * and body. Tests change those public volatile fields between lookups, and the next request reads
 * them. Call register before the resolver reads its settings, and call stop when done.
 */
package com.tencent.itop.httpdns;

import android.content.Context;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.itop.httpdns.core.config.HttpDnsConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** A small HTTP DNS server on 127.0.0.1 for tests and the example host; it answers every query with one reply. */
public final class LocalHttpDnsServer {
    /**
     * Raw query strings in arrival order. It is a copy-on-write list because the server's handler
     * thread adds to it while the test thread reads it.
     */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    public volatile int status = 200;
    public volatile String body = "{}";
    public volatile long delayMs;
    private final HttpServer server;

    public LocalHttpDnsServer() throws IOException {
        // Port 0 lets the system pick a free port, and register reads the chosen port back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, so bodies with non-ASCII text are still
            // framed correctly.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Points the app's setting for dnsserver at this server. */
    public void register(Context app, int dnsserver) {
        Bundle metaData = new Bundle();
        metaData.putString(HttpDnsConfig.SERVER_KEY_PREFIX + dnsserver,
            "http://127.0.0.1:" + server.getAddress().getPort());
        // This replaces the package's whole metaData bundle, so any metadata keys set earlier are
        // dropped.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData =
            metaData;
    }

    public void stop() {
        server.stop(0);
    }
}
