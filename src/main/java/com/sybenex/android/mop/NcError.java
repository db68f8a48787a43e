/*
 * Defines the SDK's numeric error codes, maps a code back to its enum entry and a printable label,
 * and builds the error JSON the SDK hands back. The codes sit in blocks by their hundreds
 * (1001–1004, 1101–1113, 1201–1207 and so on) and are all distinct, so getError's lookup is
 * unambiguous. The two-argument buildErrorJsonObject is the three-argument one without an HTTP
 * status.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

import java.util.Arrays;
import java.util.Collection;

/**
 * SDK 에러 코드와 에러 JSON. 에러 JSON 은 정수 코드를 {@code error} 에, 설명을 {@code message} 에,
 * HTTP 상태 코드를 {@code http_status} 에 담는다. 서버 에러도 같은 키를 쓴다.
 */
public class NcError {
    public static final String KEY_ERROR = "error";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_HTTP_STATUS = "http_status";
    public static final String KEY_DOMAIN = "domain";

    public enum Error {
        UNKNOWN(-1),
        NOT_INITIALIZED(1001),
        INVALID_PARAMETER(1002),
        INVALID_PERMISSION(1003),
        USER_CANCELED(1004),
        NETWORK_ERROR(1101),
        NETWORK_NO_CONNECTION(1102),
        NETWORK_TIMEOUT(1103),
        INVALID_JSON_DATA(1104),
        INVALID_RESPONSE_DATA(1105),
        NOT_SET_SERVER_URL(1106),
        PAGE_NOT_FOUND(1107),
        SERVICE_UNAVAILABLE(1108),
        CIRCUIT_BREAKING(1109),
        GATEWAY_TIMEOUT(1110),
        UNHANDLED_HTTP_STATUS_CODE(1111),
        TOO_BUSY(1112),
        NO_DATA(1113),
        INVALID_SESSION(1201),
        SESSION_NOT_CREATED(1202),
        EMPTY_STORED_SESSIONS(1203),
        NEED_ANOTHER_LOGIN(1204),
        INVALID_MERGE_STATUS(1205),
        MERGE_PREREQUISITE_REQUIRED(1206),
        UNMERGEABLE_ACCOUNT(1207),
        BROWSER_NOT_FOUND(1301),
        CONTACT_NOT_AVAILABLE(1302),
        PROFILE_IMAGE_CHECK_IMAGE_ERROR(1303),
        PROFILE_IMAGE_CREATE_IMAGE_ERROR(1304),
        INVALID_PG_ID(1401),
        INQUIRY_EXCEED_MAX_UPLOAD(1501),
        INQUIRY_EXPIRED_TOKEN(1502),
        INQUIRY_FILESERVER_ERROR(1503),
        INQUIRY_INVALID_CHANNEL(1504),
        INQUIRY_INVALID_REQUEST(1505),
        INQUIRY_INVALID_TOKEN(1506);

        private final int errorCode;

        Error(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * 코드에 맞는 에러. 모르는 코드는 {@link #UNKNOWN}.
         */
        public static Error getError(int errorCode) {
            // Linear scan over all entries; any code not listed, including 0, yields UNKNOWN,
            // which is also the entry for -1.
            for (Error error : values()) {
                if (error.errorCode == errorCode) return error;
            }
            return UNKNOWN;
        }
    }

    /**
     * 플랫폼 서버(NP) 에러 코드
     */
    public static class NP {
        /**
         * Facebook client code 발급 시 웹 로그인으로 다시 받아야 하는 소셜 서버 에러 코드
         */
        public static final Collection<Integer> NCSOCIAL_CLIENT_CODE_ERROR_LIST = Arrays.asList(
                Error.INVALID_SESSION.getErrorCode(), Error.SESSION_NOT_CREATED.getErrorCode());
    }

    public static String getDisplayError(int errorCode) {
        Error error = Error.getError(errorCode);
        // Unlisted codes and -1 both map to UNKNOWN, so the extra check tells them apart: 1102
        // gives "NETWORK_NO_CONNECTION (1102)", -1 gives "UNKNOWN (-1)", and 9999 gives "error
        // 9999".
        return error == Error.UNKNOWN && errorCode != Error.UNKNOWN.errorCode
                ? "error " + errorCode : error.name() + " (" + errorCode + ")";
    }

    public static boolean isHttpStatusError(int httpStatusCode) {
        // Covers 400 through 599 inclusive; 399 and 600 are false.
        return httpStatusCode >= 400 && httpStatusCode < 600;
    }

    public static NcJSONObject buildErrorJsonObject(Error error, int httpStatusCode, String message) {
        NcJSONObject json = new NcJSONObject();
        json.put(KEY_ERROR, error.getErrorCode());
        // A null message falls back to the enum name, e.g. "NETWORK_TIMEOUT", so the message key
        // is always set.
        json.put(KEY_MESSAGE, message == null ? error.name() : message);
        // http_status is written only for positive codes; the two-argument overload passes 0, so
        // its JSON has just error and message.
        if (httpStatusCode > 0) json.put(KEY_HTTP_STATUS, httpStatusCode);
        return json;
    }

    public static NcJSONObject buildErrorJsonObject(Error error, String message) {
        return buildErrorJsonObject(error, 0, message);
    }
}
