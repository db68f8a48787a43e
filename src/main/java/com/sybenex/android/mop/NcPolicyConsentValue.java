/*
 * Maps policy consent states to the integers -1, 0 and 1 and back.
 */
package com.sybenex.android.mop;

/**
 * 정책 동의 값
 */
public enum NcPolicyConsentValue {
    UNKNOWN(-1),
    NO(0),
    YES(1);

    private final int status;

    NcPolicyConsentValue(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public static NcPolicyConsentValue toPolicyConsentValue(int status) {
        // Any other integer, e.g. 2, maps to UNKNOWN.
        for (NcPolicyConsentValue value : values()) {
            if (value.status == status) return value;
        }
        return UNKNOWN;
    }
}
