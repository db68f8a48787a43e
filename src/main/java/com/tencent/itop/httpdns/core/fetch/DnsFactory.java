package com.tencent.itop.httpdns.core.fetch;

/**
 * One way of looking a host up (local DNS, HTTP DNS), as ResultFetcher runs it.
 */
public interface DnsFactory<T> {
    /** @throws com.tencent.itop.httpdns.base.HttpDnsException when the lookup fails */
    T lookup(String host);

    T empty();
}
