/*
 * Builds requests through BaseHttpRequest with the last constructor arguments fixed, and formats
 * request paths with the stored session.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;

import org.json.JSONObject;

/**
 * 플랫폼 API 서버(NcEnvironment 의 api_url) 요청
 */
public class NcHttpRequest extends BaseHttpRequest {

    public NcHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, Listener listener) {
        super(method, url, params, accessToken, null, 0, listener, true);
    }

    public NcHttpRequest(int method, String url, JSONObject params, NcAccessToken accessToken, int requestType,
                         Listener listener) {
        super(method, url, params, accessToken, requestType, 0, listener, true);
    }

    /**
     * 경로의 %s 를 저장된 세션으로 채운다.
     */
    public static String UrlFormatWithSession(String format) {
        // With no stored session, the null argument prints as "null"; a format without %s ignores
        // the extra argument.
        return String.format(format, NcPreference.getSession());
    }
}
