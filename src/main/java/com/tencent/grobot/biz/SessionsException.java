package com.tencent.grobot.biz;

/**
 * A session text that can't be read as the session it should be.
 */
public class SessionsException extends Exception {
    public SessionsException(String message) {
        super(message);
    }

    public SessionsException(String message, Throwable cause) {
        super(message, cause);
    }
}
