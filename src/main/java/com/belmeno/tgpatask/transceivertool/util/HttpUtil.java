/*
 * Blocking HTTP helper built on HttpURLConnection. open() applies this instance's timeouts to each
 * new connection. post() sends a UTF-8 JSON body and returns the response text, while putFile()
 * streams a local file as a zip upload and returns the status. Neither call throws: both log
 * failures and disconnect in finally. A timeout setter must run before the request it should
 * affect.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    /**
     * Both timeouts are in milliseconds, so 5000 allows 5 s for connecting and for each wait on a
     * read.
     */
    private int mConnectTimeout = 5000;
    private int mReadTimeout = 5000;

    public void setmConnectTimeout(int ms) {
        mConnectTimeout = ms;
    }

    public void setmReadTimeout(int ms) {
        mReadTimeout = ms;
    }

    private HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setRequestMethod(method);
        // Output is enabled for every method because both callers write a request body.
        conn.setDoOutput(true);
        return conn;
    }

    /** The response body of a JSON POST; null on a network error or a non-200 answer. */
    public String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "POST");
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes such as 201, is treated as
            // failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two 4 KB reads stays intact.
            return buf.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            LogUtil.e("TGPATask", "post failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** PUTs the file with the given Authorization; the HTTP status, 0 on a network error. */
    public int putFile(String url, String auth, String file) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "PUT");
            conn.setRequestProperty("Authorization", auth);
            conn.setRequestProperty("Content-Type", "application/zip");
            // The file is copied in 8 KB chunks rather than read whole; if the file is missing,
            // the exception ends the call with 0.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            }
            // Every status, error codes included, is returned as is for the caller to judge.
            return conn.getResponseCode();
        } catch (Exception e) {
            LogUtil.e("TGPATask", "put failed: " + e);
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
