package com.belmeno.mgpa.gradish;

/**
 * Codes returned in place of an OAID; their strings are at most 4 characters.
 */
public enum StatusCode {
    SUCCESS(0),
    WAITING_TO_GET(-1),
    NO_DEVICE_TOKEN_MODULE(-2),
    CLOUD_IS_CLOSE(-3),
    VENDOR_NOT_SUPPORT(-4);

    public final int code;

    StatusCode(int code) {
        this.code = code;
    }

    public String getCodeString() {
        return String.valueOf(code);
    }
}
