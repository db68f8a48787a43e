package com.tencent.itop.httpdns.base;

/**
 * A failed lookup (no server set, a network or DNS error, a bad answer); ResultFetcher turns it into an empty result.
 */
public class HttpDnsException extends RuntimeException {
    public HttpDnsException(String message) {
        super(message);
    }

    public HttpDnsException(String message, Throwable cause) {
        super(message, cause);
    }
}
