/*
 * Uploads a single file as the raw request body. The whole file is read into memory, then posted
 * through MultiPartClient's shared queue with the file's MIME type as Content-Type. The handler
 * gets either the response text or a VolleyError.
 */
package com.sybenex.android.mop.apigate;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybenex.android.mop.MetaData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 파일 하나를 본문 그대로(Content-Type = 파일의 MIME 타입) 올린다. 서버는 {@code {fileId}} 로 답한다.
 */
public class MimeTypeClient {
    public interface IResponseHandler {
        void onResponse(String response);

        void onErrorResponse(VolleyError error);
    }

    public static void executeMimeTypeRequest(String url, String size, final String mimeType, File file,
                                              final IResponseHandler handler, MetaData metaData) {
        final byte[] body;
        try {
            // A null file throws NullPointerException here; it is caught together with I/O errors,
            // so the handler gets a VolleyError and no request is sent.
            body = Files.readAllBytes(file.toPath());
        } catch (IOException | NullPointerException e) {
            handler.onErrorResponse(new VolleyError(e));
            return;
        }
        // With no MIME type the body goes out as application/octet-stream, and no extra headers
        // are passed.
        MultiPartClient.post(url, mimeType == null ? "application/octet-stream" : mimeType, null, body,
                new Response.Listener<String>() {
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
}
