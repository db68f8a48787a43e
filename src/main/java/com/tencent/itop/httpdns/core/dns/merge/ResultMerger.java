package com.tencent.itop.httpdns.core.dns.merge;

import com.tencent.itop.httpdns.core.dns.http.HttpDnsResult;
import com.tencent.itop.httpdns.core.dns.local.LocalDnsResult;

/**
 * Merges the two answers: for each of IPv4 and IPv6 the HTTP DNS address, else the local DNS one.
 */
public final class ResultMerger {

    private ResultMerger() {
    }

    public static ResultHolder merge(LocalDnsResult local, HttpDnsResult http) {
        return new ResultHolder(pick(http.ipv4, local.getIpv4()), pick(http.ipv6, local.getIpv6()));
    }

    /** A cached HTTP DNS answer, with a fresh local one only on a dual-stack network (else empty). */
    public static ResultHolder mergeCached(LocalDnsResult local, HttpDnsResult cached) {
        return merge(local, cached);
    }

    private static String pick(String fromHttp, String fromLocal) {
        return "0".equals(fromHttp) ? fromLocal : fromHttp;
    }
}
