package com.sybenex.android.mop.apigate;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcPlatformSdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 파일 하나를 본문 그대로(Content-Type = 파일의 MIME 타입) 올린다. 서버는 {@code {fileId}} 로 답한다.
 */
public class MimeTypeClient {
    private static RequestQueue queue;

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

    public static void executeMimeTypeRequest(String url, String size, final String mimeType, File file,
                                              final IResponseHandler handler, MetaData metaData) {
        final byte[] body;
        try {
            body = Files.readAllBytes(file.toPath());
        } catch (IOException | NullPointerException e) {
            handler.onErrorResponse(new VolleyError(e));
            return;
        }
        Request<String> request = new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onErrorResponse(error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return mimeType == null ? "application/octet-stream" : mimeType;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                handler.onResponse(response);
            }
        };
        request.setShouldCache(false);
        queue().add(request);
    }
}
