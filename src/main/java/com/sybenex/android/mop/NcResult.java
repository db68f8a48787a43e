package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

/**
 * API 처리 결과. 성공이면 data, 실패면 error({@code error} 코드, {@code domain}, {@code message})를 가진다.
 */
public class NcResult {
    public final JSONObject data;
    public final NcJSONObject error;

    public NcResult(JSONObject data, NcJSONObject error) {
        this.data = data == null ? new JSONObject() : data;
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isSucceed() {
        return error == null;
    }

    public JSONObject getData() {
        return data;
    }

    public NcJSONObject getError() {
        return error;
    }

    /**
     * 에러 코드를 사람이 읽을 수 있는 문자열로 돌려준다. 성공이면 빈 문자열.
     */
    public String getDisplayError() {
        return error == null ? "" : NcError.getDisplayError(error.optInt(NcError.KEY_ERROR));
    }

    @Override
    public String toString() {
        return error == null ? "{\"data\":" + data + "}" : "{\"error\":" + error + "}";
    }
}
