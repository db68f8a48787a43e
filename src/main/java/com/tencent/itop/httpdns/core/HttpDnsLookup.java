/*
 * Resolves one host by combining a local DNS answer with an HttpDNS answer. Callers run it as a
 * Runnable, then read getAddresses or toMap; before a result exists these return the "0" pair or
 * an empty map. A cached HttpDNS result skips the network lookup. Otherwise both fetchers run in
 * parallel on ThreadPools.executor, the caller waits on a latch for at most the configured
 * timeout, and whatever has arrived is merged through ResultMerger.
 */
package com.tencent.itop.httpdns.core;

import android.text.TextUtils;

import com.tencent.itop.httpdns.base.HttpDnsException;
import com.tencent.itop.httpdns.base.NetworkStack;
import com.tencent.itop.httpdns.base.thread.ThreadPools;
import com.tencent.itop.httpdns.base.log.HttpDnsLog;
import com.tencent.itop.httpdns.core.config.HttpDnsConfig;
import com.tencent.itop.httpdns.core.dns.http.HttpDnsFactory;
import com.tencent.itop.httpdns.core.dns.http.HttpDnsResult;
import com.tencent.itop.httpdns.core.dns.local.LocalDnsFactory;
import com.tencent.itop.httpdns.core.dns.local.LocalDnsResult;
import com.tencent.itop.httpdns.core.dns.merge.ResultHolder;
import com.tencent.itop.httpdns.core.dns.merge.ResultMerger;
import com.tencent.itop.httpdns.core.fetch.ResultFetcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * httpdns查询类，主线程(ld/hd)超时返回，后台线程继续执行
 *
 */

public final class HttpDnsLookup implements Runnable {

    /**
     * "0" marks a missing host: the constructor keeps it for null or empty input, and run then
     * returns without resolving.
     */
    private String host = "0";
    private LocalDnsResult localDnsResult = LocalDnsResult.empty();
    private HttpDnsResult httpDnsResult = HttpDnsResult.empty();

    private ResultHolder result = null;

    private boolean resolved = false;
    private boolean fromCache = false;

    private ResultFetcher<LocalDnsResult> localDnsFetcher;
    private ResultFetcher<HttpDnsResult> httpDnsFetcher;

    HttpDnsLookup(final String host) {
        if (!TextUtils.isEmpty(host))
            this.host = host;
        try {
            // If either factory throws HttpDnsException, the error is swallowed and any fetcher
            // not yet created stays null.
            localDnsFetcher = new ResultFetcher<>(new LocalDnsFactory());
            httpDnsFetcher = new ResultFetcher<>(new HttpDnsFactory());
        } catch (HttpDnsException ignored) {
        }
    }

    private String getLdnsIpAddresses() {
        // Returns "" only when both addresses equal "0"; otherwise, for example, ipv4 "a" with
        // ipv6 "0" gives "a,0".
        if ("0".equals(localDnsResult.getIpv4()) && "0".equals(localDnsResult.getIpv6())) {
            return "";
        }
        return localDnsResult.getIpv4() + "," + localDnsResult.getIpv6();
    }

    private String getHdnsIp() {
        return this.httpDnsResult.getIp();
    }

    public Map<String, String> toMap() {
        // Sized for the nine keys put below.
        Map<String, String> map = new HashMap<>(9);

        // Stays empty until run has produced a merged result.
        if (!resolved)
            return map;

        map.put("domain", this.host);
        map.put("dns", this.result.toString());
        map.put("isCache", String.valueOf(this.fromCache));

        map.put("ldns_ip", getLdnsIpAddresses());
        map.put("ldns_time", String.valueOf(localDnsFetcher.costTime));
        map.put("hdns_ip", getHdnsIp());
        map.put("ttl", String.valueOf(httpDnsResult.ttl));
        map.put("clientIP", httpDnsResult.clientIp);
        map.put("hdns_time", String.valueOf(httpDnsFetcher.costTime));

        return map;
    }

    public String[] getAddresses() {
        if (!resolved)
            return new String[] {"0", "0"};
        else
            return result.getAddresses();
    }

    @Override
    public void run() {
        if ("0".equals(host)) {
            return;
        }

        httpDnsResult = DnsCache.getCached(host);
        if (httpDnsResult != null) {
            HttpDnsLog.log("HttpDns cache hit.");
            // 3: dual stack
            if (3 == NetworkStack.getCurrent()) {
                HttpDnsLog.log("Cur network stack is dual stack");
                localDnsResult = localDnsFetcher.fetch(host);
            }

            result = ResultMerger.mergeCached(localDnsResult, httpDnsResult);
            resolved = true;
            // Mark as from cache.
            fromCache = true;
            return;
        }

        // Cache miss: reset to an empty result.
        httpDnsResult = HttpDnsResult.empty();

        // 通知可以返回结果
        CountDownLatch latch = new CountDownLatch(2);
        // Both tasks share one latch with a count of 2, and the await below returns early only
        // once that count reaches zero.
        FetchTask<LocalDnsResult> t1 = new FetchTask<>(latch, localDnsFetcher,
            host);
        FetchTask<HttpDnsResult> t2 = new FetchTask<>(latch, httpDnsFetcher,
            host);

        Executor executor = ThreadPools.executor;
        executor.execute(t1);
        executor.execute(t2);

        boolean timeout = true;
        try {
            // Waits at most HttpDnsConfig.getTimeout() milliseconds; an interrupt leaves timeout
            // true, so it is handled like a timeout.
            timeout = !latch.await(HttpDnsConfig.getTimeout(),
                TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        // 处理超时的情况，超时也不确定超时的是哪一个，只设置一下超时时间
        if (timeout) {
            localDnsFetcher.costTime = HttpDnsConfig.getTimeout();
            httpDnsFetcher.costTime = HttpDnsConfig.getTimeout();
        }
        // 获取到结果的处理
        LocalDnsResult lResult = t1.result;
        // A task that has not finished leaves its result null, so the empty default set earlier is
        // kept.
        if (lResult != null) {
            localDnsResult = lResult;
        }
        HttpDnsResult lResult2 = t2.result;
        if (lResult2 != null) {
            httpDnsResult = lResult2;
        }
        // Merging happens even when both results are empty, and resolved is set either way, so
        // getAddresses returns whatever the merger makes of them.
        result = ResultMerger.merge(localDnsResult, httpDnsResult);
        resolved = true;
        fromCache = false;
    }

}
