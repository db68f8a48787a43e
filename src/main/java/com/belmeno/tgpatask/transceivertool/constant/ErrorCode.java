/*
 * Numbered local-task results, 0 for success and 1 to 10 for failures; TransceiverManager compares
 * getKey values and sends them as "code".
 */
package com.belmeno.tgpatask.transceivertool.constant;

public enum ErrorCode {
    SUCCESS(0),
    ERROR_DATA_INIT_INVALID(1),
    ERROR_PARAM_TASK_INVALID(2),
    ERROR_PRIVATE_FILE(3),
    ERROR_PARAM_REQ_INVALID(4),
    ERROR_HTTP_RESP_NULL(5),
    ERROR_HTTP_RESP_INVALID(6),
    ERROR_SYSTEM_NO_FILE(7),
    ERROR_SYSTEM_IO(8),
    ERROR_AUTH_COS(9),
    ERROR_TASK_FAIL_UNKNOWN(10);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
