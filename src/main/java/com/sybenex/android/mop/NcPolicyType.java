package com.sybenex.android.mop;

/**
 * 동의를 받는 정책의 종류. type 은 웹이 돌려주는 값 {@code "<type>_<status>,..."} 의 키이다.
 */
public enum NcPolicyType {
    GDPR("gdpr"),
    UNKNOWN("unknown");

    private final String type;

    NcPolicyType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
