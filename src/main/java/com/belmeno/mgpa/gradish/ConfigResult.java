/*
 * Result codes of a config request, each paired with a fixed integer that getCode returns.
 */
package com.belmeno.mgpa.gradish;

public enum ConfigResult {
    VMP_SUCCESS(0),
    VMP_NO_SERVER(1),
    VMP_NETWORK_ERROR(2),
    VMP_PARSE_ERROR(3);

    private final int code;

    ConfigResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
