package com.belmeno.mgpa;

import android.content.Context;

import com.belmeno.mgpa.gradish.CloudConfigUpdater;
import com.belmeno.mgpa.gradish.ConfigParser;
import com.belmeno.mgpa.gradish.MessageDispatcher2;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The SDK's start as a game makes it, with its servers on 127.0.0.1. */
public final class MgpaTestSupport {

    /** Local config/report server: keeps "path?query body" of each request, answers per path. */
    public static final class Server implements AutoCloseable {
        private final HttpServer server;
        public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        public final Map<String, String> answers = new ConcurrentHashMap<>();

        public Server() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI() + " " + read(exchange.getRequestBody()));
                byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "{}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        /** The next request whose text contains the part (earlier ones are dropped); null after 5 s without one. */
        public String next(String part) throws InterruptedException {
            String request;
            while ((request = requests.poll(5, TimeUnit.SECONDS)) != null) {
                if (request.contains(part)) {
                    return request;
                }
            }
            return null;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Writes the SDK's ini settings (servers on 127.0.0.1) and starts the SDK. */
    public static IMGPAService start(Context context, Server server) throws Exception {
        File ini = new File(context.getCacheDir(), "mgpa/MGPAConfig.ini");
        ini.getParentFile().mkdirs();
        Files.write(ini.toPath(), ("MGPA_DEBUG=1\nMGPA_CONFIG_URL=" + server.url("/config")
                + "\nMGPA_REPORT_URL=" + server.url("/report") + "\n").getBytes(StandardCharsets.UTF_8));
        CloudConfigUpdater.lastUpdateTime = System.currentTimeMillis() / 1000 - 86401L;
        IMGPAService service = IMGPAService.getInstance();
        service.init(context);
        return service;
    }

    /** A cloud config, applied as a download would apply it. */
    public static void applyConfig(String json) {
        new ConfigParser().parse(json);
    }

    /** Waits until the SDK's worker has run everything posted so far. */
    public static void drainWorker() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        MessageDispatcher2.getInstance().post(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Robolectric's clock stands still in tests, so this counts real sleeps.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) {
                throw new AssertionError("condition not met within 5 s");
            }
            Thread.sleep(10);
        }
    }
}
