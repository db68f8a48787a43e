/*
 * Runs HTTP GET, JSON POST and file downloads on Threads.networkThread() and reports each outcome
 * through a Listener stored under the request URL. get, post and download put the listener in a
 * shared map keyed by that URL and then post the work. The worker rewrites the host through the
 * servers table, performs the request, and in its finally block looks the listener up again by URL
 * and calls it with a status code and payload. Codes are 0 for success, 302 for a 301–303
 * response, -101 for a malformed URL, -102 for a protocol error (request path only) and -103 for
 * other I/O failures. Nothing removes a listener after its callback, so has stays true for any URL
 * requested before.
 */
package com.tencent.grobot.system;

import android.text.TextUtils;

import com.tencent.up.nb.core.utils.TLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HTTPS {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    /**
     * Invoked from the network thread's runnable; data is the response body, the redirect
     * location, or for download the target file path.
     */
    public interface Listener {
        void onHttpResponse(int code, String data);
    }

    private static final class Holder {
        public static final HTTPS INSTANCE = new HTTPS();
    }

    private static final String TAG = "HTTPS";

    /**
     * One listener per URL: a second request to the same URL before the first finishes replaces
     * the stored listener, so both completions reach the later one.
     */
    private final ConcurrentHashMap<String, Listener> listeners = new ConcurrentHashMap<>();

    /**
     * Where the servers named in the code are: host to base URL, e.g. "packs.example" to
     * "http://127.0.0.1:8080". A request to such a host goes to the base, path and query kept.
     * The host app (or a test) sets it; listeners stay keyed by the URL as called.
     */
    private final ConcurrentHashMap<String, String> servers = new ConcurrentHashMap<>();

    /**
     * A later call for the same host replaces its base URL.
     */
    public static void setServer(String host, String baseUrl) {
        Holder.INSTANCE.servers.put(host, baseUrl);
    }

    private static String resolve(String url) throws MalformedURLException {
        URL u = new URL(url);
        String base = Holder.INSTANCE.servers.get(u.getHost());
        return base == null ? url : base + u.getFile();
    }

    public static void download(final String url, final String path, final Listener listener) {
        // Returns before registering or posting anything, so no callback arrives for an empty URL
        // or path.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            TLog.i(TAG, "donwload error, url=" + url + ", path=" + path);
            return;
        }
        // Registered before the work is posted, so the finally block on the network thread can
        // find it.
        Holder.INSTANCE.listeners.put(url, listener);
        Threads.networkThread().post(new Runnable() {
            @Override
            public void run() {
                URL u = null;
                File f = null;
                InputStream in = null;
                FileOutputStream os = null;
                HttpURLConnection httpConnection = null;
                int code = -1;
                try {
                    u = new URL(resolve(url));
                    f = new File(path);
                    httpConnection = (HttpURLConnection) u.openConnection();
                    httpConnection.setRequestMethod(METHOD_GET);
                    // Same connect and read timeouts as sendUrlRequest.
                    httpConnection.setConnectTimeout(10000);
                    httpConnection.setReadTimeout(5000);
                    httpConnection.setDoOutput(false);
                    httpConnection.connect();
                    // The file is opened only after connect succeeds, so a failed connection
                    // leaves any existing file untouched; an error during the read leaves a
                    // partial file and reports -103.
                    os = new FileOutputStream(f);
                    in = httpConnection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // read returns -1 at end of stream; the > 0 test also stops on a zero-length
                    // read.
                    while ((len = in.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                    // HttpURLConnection.getInputStream throws for error statuses, so those
                    // responses end as -103 instead of reaching this line.
                    code = 0;
                } catch (MalformedURLException e) {
                    code = -101;
                } catch (IOException e) {
                    code = -103;
                } finally {
                    if (null != os) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            TLog.d(TAG, "download, fileOutput close failed, ex=" + e);
                        }
                    }
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            TLog.d(TAG, "download, inputStream close failed, ex=" + e);
                        }
                    }
                    if (null != httpConnection) {
                        httpConnection.disconnect();
                    }
                    // Looked up again rather than taken from the captured parameter, so a listener
                    // that a later call put under the same URL receives this result.
                    if (Holder.INSTANCE.listeners.containsKey(url)) {
                        final Listener listener = Holder.INSTANCE.listeners.get(url);
                        if (null != listener) {
                            listener.onHttpResponse(code, path);
                        }
                    }
                }
            }
        });
    }

    /**
     * true means the request was queued, not that it succeeded; false only for an empty URL, and
     * then no callback follows.
     */
    public static boolean get(String url, Listener listener) {
        if (TextUtils.isEmpty(url)) {
            TLog.i(TAG, "url:" + url);
            return false;
        }
        Holder.INSTANCE.listeners.put(url, listener);
        sendUrlRequest(url, METHOD_GET, null);
        return true;
    }

    public static boolean has(String url) {
        return Holder.INSTANCE.listeners.containsKey(url);
    }

    /**
     * obj must be non-null, because the worker serialises it with toString() before sending.
     */
    public static boolean post(String url, JSONObject obj, Listener listener) {
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "url:" + url);
            return false;
        }
        Holder.INSTANCE.listeners.put(url, listener);
        sendUrlRequest(url, METHOD_POST, obj);
        return true;
    }

    private static void sendUrlRequest(final String url, final String method, final JSONObject jsonObject) {
        Threads.networkThread().post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = null;
                HttpURLConnection connect = null;
                int code = -1;
                try {
                    String line;
                    // resolve runs inside the try, so a URL that java.net.URL cannot parse is
                    // reported as -101 through the listener rather than thrown on the caller's
                    // thread.
                    connect = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    connect.setRequestMethod(method);
                    //超时时间设置
                    connect.setConnectTimeout(10000);
                    connect.setReadTimeout(5000);
                    //POST请求时写入JSON参数
                    if (METHOD_POST.equals(method)) {
                        connect.setRequestProperty("Content-Type", "application/json; utf-8");
                        connect.setRequestProperty("Accept", "application/json");
                        connect.setDoOutput(true);
                        DataOutputStream dos = new DataOutputStream(connect.getOutputStream());
                        dos.write(jsonObject.toString().getBytes("UTF-8"));
                        dos.flush();
                    }
                    int responseCode = connect.getResponseCode();
                    // Any 301, 302 or 303 that reaches this check is reported as 302 with the
                    // Location header as data; e.g. a 303 with Location /next gives (302,
                    // "/next").
                    if (responseCode >= 301 && responseCode <= 303) {
                        code = 302;
                        sb.append(connect.getHeaderField("location"));
                    } else {
                        InputStream is = connect.getInputStream();
                        // Lines are concatenated without separators because readLine strips line
                        // endings, so a multi-line body arrives as one string.
                        reader = new BufferedReader(new InputStreamReader(is));
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        code = 0;
                    }
                } catch (MalformedURLException e) {
                    code = -101;
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    code = -102;
                    e.printStackTrace();
                } catch (IOException e) {
                    code = -103;
                    e.printStackTrace();
                } finally {
                    // On failure, data is whatever was read before the exception, usually an empty
                    // string.
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != connect) {
                        connect.disconnect();
                    }
                    if (Holder.INSTANCE.listeners.containsKey(url)) {
                        final Listener listener = Holder.INSTANCE.listeners.get(url);
                        if (null != listener) {
                            listener.onHttpResponse(code, sb.toString());
                        }
                    }
                }
            }
        });
    }

    private HTTPS() {}
}
