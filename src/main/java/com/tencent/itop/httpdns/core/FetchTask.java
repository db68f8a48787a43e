package com.tencent.itop.httpdns.core;

import com.tencent.itop.httpdns.core.dns.http.HttpDnsResult;
import com.tencent.itop.httpdns.core.fetch.ResultFetcher;

import java.util.concurrent.CountDownLatch;

/**
 * One fetch of a lookup on the pool: keeps its result, caches an HTTP DNS answer (also one that comes after the
 * lookup timed out), and counts the latch down.
 */
final class FetchTask<T> implements Runnable {
    private final CountDownLatch latch;
    private final ResultFetcher<T> fetcher;
    private final String host;

    volatile T result;

    FetchTask(CountDownLatch latch, ResultFetcher<T> fetcher, String host) {
        this.latch = latch;
        this.fetcher = fetcher;
        this.host = host;
    }

    @Override
    public void run() {
        try {
            T fetched = fetcher.fetch(host);
            if (fetched instanceof HttpDnsResult) {
                DnsCache.putCache(host, (HttpDnsResult) fetched);
            }
            result = fetched;
        } finally {
            latch.countDown();
        }
    }
}
