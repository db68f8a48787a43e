/*
 * Per-call descriptor passed along an API call for log lines and error domains. Its fields start
 * as empty strings and Undefined, so it can be used before setApiInfo.
 */
package com.sybenex.android.mop;

import java.io.Serializable;

/**
 * 한 번의 API 호출 정보: 호출한 클래스와 메서드, API 도메인, 로그 시퀀스
 */
public class MetaData implements Serializable {
    private String apiClass = "";
    private String apiMethod = "";
    private NcDomain domain = NcDomain.Undefined;
    private int logSequenceId = 0;

    public static MetaData get() {
        return new MetaData();
    }

    /**
     * 전달받은 MetaData 가 없으면 새로 만든다.
     */
    public static MetaData get(MetaData metaData) {
        return metaData == null ? new MetaData() : metaData;
    }

    public MetaData setApiInfo(String apiClass, String apiMethod, NcDomain domain) {
        this.apiClass = apiClass;
        this.apiMethod = apiMethod;
        this.domain = domain;
        // Returns itself, so creation and setup can chain, as in MetaData.get().setApiInfo(...).
        return this;
    }

    public int getApiDomain() {
        return domain.getCode();
    }

    public String getApiClass() {
        return apiClass;
    }

    public String getApiMethod() {
        return apiMethod;
    }

    public synchronized int nextLogSequenceId() {
        // Pre-increment, so the first call returns 1; the method is synchronized so concurrent
        // callers never get the same number.
        return ++logSequenceId;
    }
}
