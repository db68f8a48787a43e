/*
 * Holds one API answer together with the request that produced it; hasError decides success or
 * failure from error alone.
 */
package com.sybenex.android.mop.apigate;

/**
 * API 응답: 성공이면 data, 실패면 error
 */
public class HttpResponse {
    public final BaseHttpRequest request;
    public final NcJSONObject data;
    public final NcJSONObject error;

    public HttpResponse(BaseHttpRequest request, NcJSONObject data, NcJSONObject error) {
        this.request = request;
        this.data = data;
        this.error = error;
    }

    public NcJSONObject getData() {
        return data;
    }

    public NcJSONObject getError() {
        return error;
    }

    /**
     * A response whose error is null counts as success even when data is also null.
     */
    public boolean hasError() {
        return error != null;
    }
}
