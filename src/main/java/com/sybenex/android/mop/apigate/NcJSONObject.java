package com.sybenex.android.mop.apigate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 예외를 던지지 않는 put 을 가진 JSONObject. 최상위가 배열인 응답은 {@link #KEY_ARRAY} 아래에 담긴다.
 */
public class NcJSONObject extends JSONObject {
    public static final String KEY_ARRAY = "array";

    public NcJSONObject() {
        super();
    }

    public NcJSONObject(String json) throws JSONException {
        super(json);
    }

    /**
     * 에러 응답 본문. HTTP 상태 코드를 {@code http_status} 로 덧붙인다.
     */
    public NcJSONObject(String json, int httpStatus) throws JSONException {
        super(json);
        put("http_status", httpStatus);
    }

    public NcJSONObject(JSONObject json) throws JSONException {
        super(json.toString());
    }

    public NcJSONObject(Map<?, ?> map) {
        super(map);
    }

    @Override
    public NcJSONObject put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public NcJSONObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public NcJSONObject put(String name, double value) {
        return put(name, (Object) value);
    }

    @Override
    public NcJSONObject put(String name, boolean value) {
        return put(name, (Object) value);
    }

    @Override
    public NcJSONObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            // 이름이 null 이거나 숫자가 NaN 이면 넣지 않는다
        }
        return this;
    }
}
