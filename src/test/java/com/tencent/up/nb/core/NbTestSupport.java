/*
 * Provides helpers shared by the nb tests and the example host. They build a three-file bundle
 * zip, serve bytes from a loopback server and write an unpacked bundle where ResManager looks for
 * it. They also reset nb's singletons and pump the main looper until a condition holds. Call
 * resetNb before initSDK in each test, and call unpack only after initSDK.
 */
package com.tencent.up.nb.core;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a bundle zip, a 127.0.0.1 server for it, unpacked bundles, nb's singletons reset. */
public final class NbTestSupport {
    private NbTestSupport() {
    }

    /**
     * The %s is the module id. base.js and index.js name the two script entries that are written
     * next to config.json.
     */
    public static final String CONFIG = "{\"moduleId\":\"%s\",\"baseEntry\":\"base.js\",\"businessEntry\":\"index.js\"}";

    public static byte[] bundleZip(String moduleId) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "config.json", String.format(CONFIG, moduleId));
            put(zip, "base.js", "/* core */");
            put(zip, "index.js", "/* page */");
        }
        return bytes.toByteArray();
    }

    /**
     * Each entry is stored at the zip root under the given name, with its text encoded as UTF-8.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** An unpacked bundle where ResManager looks for url's module (after init). */
    public static void unpack(String url, String moduleId) throws Exception {
        // The directory is the jsbundle cache path followed by moduleId/MD5-of-url. This is the
        // same cache name that ResManagerTest builds by hand.
        File dir = new File(ResManager.getInstance().getLoaclResPath(ResManager.TYPE_JSBUNDLE,
                moduleId + "/" + com.tencent.up.nb.core.utils.MD5Util.getMD5(url)));
        dir.mkdirs();
        write(new File(dir, "config.json"), String.format(CONFIG, moduleId));
        write(new File(dir, "base.js"), "/* core */");
        write(new File(dir, "index.js"), "/* page */");
    }

    private static void write(File file, String text) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Produces lowercase hex. Masking with 0xff stops negative bytes from sign-extending, so the
     * byte 0x9a prints as "9a" and every byte gives exactly two digits.
     */
    public static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static HttpServer serve(String path, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request whose path starts with the given path gets status 200 and the full body.
        // Any other path has no context, so the server answers 404.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * The URL has no trailing slash, so callers append a path that starts with "/".
     */
    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void resetNb() throws Exception {
        // Nulls ResManager's private static mInstance field by reflection, so the field no longer
        // holds the previous test's instance.
        Field instance = ResManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        GlobalUtil.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Gives up with false after 500 rounds of 10 ms, about five seconds plus the time spent
        // idling.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper each round. The test thread never returns
            // to that looper on its own, so results posted there would otherwise never be
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
