/*
 * Builds and sends multipart/form-data POSTs with Volley. executeMultiPartRequest picks a fresh
 * boundary, and buildBody writes every text parameter and then every file part into one byte
 * array. post wraps that array in a String request on a single lazily created queue, which
 * MimeTypeClient also uses. Failures while building the body reach onErrorResponse before anything
 * is queued.
 */
package com.sybenex.android.mop.apigate;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.sybenex.android.mop.NcPlatformSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data POST: 파라미터는 텍스트 파트, 각 Uri 는 파일 파트로 보낸다.
 */
public class MultiPartClient {
    /**
     * Shared by every upload from this class and from MimeTypeClient, and created on first use.
     */
    private static RequestQueue queue;

    /**
     * synchronized so that concurrent first calls create only one queue; it is built from the
     * application context rather than a shorter-lived one.
     */
    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(NcPlatformSdk.getApplicationContext());
        }
        return queue;
    }

    public interface IResponseHandler {
        void onResponse(String response);

        void onErrorResponse(VolleyError error);
    }

    public static void executeMultiPartRequest(String url, final Map<String, String> headers, Map<String, String> params,
                                               Map<String, Uri> files, final IResponseHandler handler) {
        // A random UUID makes it unlikely that the boundary text occurs inside file bytes, which
        // would cut a part short.
        final String boundary = "ncmop-" + UUID.randomUUID();
        final byte[] body;
        try {
            body = buildBody(boundary, params, files);
        } catch (IOException e) {
            handler.onErrorResponse(new VolleyError(e));
            return;
        }
        post(url, "multipart/form-data; boundary=" + boundary, headers, body, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onErrorResponse(error);
            }
        });
    }

    /** POSTs a body through the upload clients' one queue; the answer is the response text. */
    static void post(String url, final String contentType, final Map<String, String> headers, final byte[] body,
                     final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Request<String> request = new Request<String>(Request.Method.POST, url, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // A null headers argument becomes an empty map; a given map is handed to Volley as
                // it is.
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset the response declares.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                listener.onResponse(response);
            }
        };
        // Caching is turned off, so each upload's answer comes from the network.
        request.setShouldCache(false);
        queue().add(request);
    }

    /**
     * Example with boundary B, params {a=1} and no files: --B CRLF, Content-Disposition:
     * form-data; name="a" CRLF CRLF, 1 CRLF, then the closing --B-- CRLF. Null maps add no parts,
     * and a body with no parts is just the closing line.
     */
    private static byte[] buildBody(String boundary, Map<String, String> params, Map<String, Uri> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value becomes an empty part rather than the text null.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
            }
        }
        if (files != null) {
            for (Map.Entry<String, Uri> entry : files.entrySet()) {
                Uri uri = entry.getValue();
                // A null Uri is skipped, so its key sends no part at all.
                if (uri == null) continue;
                // Every file part is declared application/octet-stream, and its filename is the
                // Uri's last path segment.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + uri.getLastPathSegment() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // A null stream from the resolver leaves the part empty; otherwise copying stops
                // at end of stream, and the stream is closed either way.
                try (InputStream in = NcPlatformSdk.getApplicationContext().getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (in != null && (read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                }
                write(out, "\r\n");
            }
        }
        // The closing boundary ends with two dashes, which marks the end of the body.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
