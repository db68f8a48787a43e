package com.tencent.itop.httpdns.core.fetch;

import com.tencent.itop.httpdns.base.HttpDnsException;
import com.tencent.itop.httpdns.base.log.HttpDnsLog;

/**
 * Runs one lookup through its factory and records how long it took; a failed lookup gives the empty result.
 */
public final class ResultFetcher<T> {
    private final DnsFactory<T> factory;

    /** Time of the last fetch, in ms. */
    public volatile long costTime;

    public ResultFetcher(DnsFactory<T> factory) {
        this.factory = factory;
    }

    public T fetch(String host) {
        long start = System.nanoTime();
        try {
            return factory.lookup(host);
        } catch (HttpDnsException e) {
            HttpDnsLog.log("Lookup of %s failed: %s", host, e.getMessage());
            return factory.empty();
        } finally {
            costTime = (System.nanoTime() - start) / 1000000L;
        }
    }
}
