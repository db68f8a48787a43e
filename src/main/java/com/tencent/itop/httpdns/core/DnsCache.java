/*
 * Keeps domain-to-HttpDnsResult entries in a concurrent map and expires each one separately. Every
 * successful put schedules a CacheExpiry on ThreadPools.taskExecutor, which removes the entry
 * after three quarters of its TTL. clearCache empties the map and cancels the expiries that are
 * still registered.
 */
package com.tencent.itop.httpdns.core;

import android.text.TextUtils;

import com.tencent.itop.httpdns.base.thread.TaskExecutor;
import com.tencent.itop.httpdns.base.thread.ThreadPools;
import com.tencent.itop.httpdns.base.log.HttpDnsLog;
import com.tencent.itop.httpdns.core.dns.http.HttpDnsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于HashMap的内存级缓存，负责domain与ddns服务返回的HttpDnsResult的缓存
 *
 */

public final class DnsCache {
    private static final Map<String, HttpDnsResult> cache = new ConcurrentHashMap<>();
    /**
     * Holds the registered CacheExpiry tasks; it is only added to, iterated or removed from inside
     * tasks handed to taskExecutor.
     */
    private static final List<Runnable> cleanupTasks = new ArrayList<>();

    static boolean putCache(final String domain, final HttpDnsResult result) {
        // An empty domain or an invalid result is rejected with false, and the cache is left
        // unchanged.
        if (!TextUtils.isEmpty(domain) && HttpDnsResult.isValid(result)) {
            cache.put(domain, result);
            final CacheExpiry expiry = new CacheExpiry(domain);

            TaskExecutor executor = ThreadPools.taskExecutor;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    cleanupTasks.add(expiry);
                }
            });
            // For example, with ttl 60 the entry is removed after 60 * 0.75 * 1000 = 45000 ms.
            executor.schedule(expiry, toExpiryMillis(result.ttl));
            return true;
        }
        return false;
    }

    static HttpDnsResult getCached(final String domain) {
        return cache.get(domain);
    }

    public static void clearCache() {
        HttpDnsLog.log("Cache clean.");
        cache.clear();
        ThreadPools.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Runnable runnable : cleanupTasks) {
                    // Cancels the expiries that are still pending, since the map they would clean
                    // has just been emptied.
                    ThreadPools.taskExecutor.cancel(runnable);
                }
            }
        });
    }

    /**
     * 计算过期毫秒，根据TTL计算过期时间
     * 
     * @param ttl Expiry ttl in second
     */
    private static long toExpiryMillis(long ttl) {
        return (long) (ttl * 0.75 * 1000L);
    }

    private static class CacheExpiry implements Runnable {

        private String domain;

        public CacheExpiry(String domain) {
            this.domain = domain;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(domain)) {
                HttpDnsLog.log("Remove cache of %s which is expired.", domain);
                cache.remove(domain);
            }
            // Deregisters itself after running, so clearCache no longer tries to cancel it.
            cleanupTasks.remove(this);
        }
    }

}
