/*
 * Builds NcResult values: a success carries optional data and no error, an error carries no data
 * and an error JSON holding the error code and the API domain.
 */
package com.sybenex.android.mop.utils;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

/**
 * NcResult 를 만든다. 에러 결과는 API 도메인과 에러 JSON 을 담는다.
 */
public class NcResultBuilder {
    public static NcResult buildSuccess() {
        return new NcResult(null, null);
    }

    public static NcResult buildSuccess(JSONObject data) {
        return new NcResult(data, null);
    }

    public static NcResult buildError(int domain, NcError.Error error) {
        return buildError(domain, error.getErrorCode(), null);
    }

    public static NcResult buildError(int domain, NcError.Error error, String message) {
        return buildError(domain, error.getErrorCode(), message);
    }

    /**
     * Each enum and code overload ends here: the code's NcError entry builds the base JSON with
     * the message, then the raw code and the domain are added, so domain 3 gives a JSON whose
     * domain key is 3.
     */
    public static NcResult buildError(int domain, int errorCode, String message) {
        NcJSONObject json = NcError.buildErrorJsonObject(NcError.Error.getError(errorCode), message);
        json.put(NcError.KEY_ERROR, errorCode);
        json.put(NcError.KEY_DOMAIN, domain);
        return new NcResult(null, json);
    }

    /**
     * 응답의 에러 JSON(서버 에러 코드 포함)에 도메인을 붙인다. 에러가 없는 응답은 INVALID_RESPONSE_DATA.
     */
    public static NcResult buildError(int domain, HttpResponse response) {
        NcJSONObject error = response == null ? null : response.getError();
        if (error == null) {
            return buildError(domain, NcError.Error.INVALID_RESPONSE_DATA);
        }
        // The domain is added to the response's own error JSON, which keeps the server's code and
        // other fields.
        error.put(NcError.KEY_DOMAIN, domain);
        return new NcResult(null, error);
    }

    public static NcResult buildError(NcJSONObject error) {
        // A null error still yields an error result, built from the UNKNOWN entry with no message
        // and no domain.
        return new NcResult(null, error != null ? error
                : NcError.buildErrorJsonObject(NcError.Error.UNKNOWN, null));
    }
}
