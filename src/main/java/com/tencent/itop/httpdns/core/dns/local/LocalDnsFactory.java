/*
 * Resolves a host with the system resolver and keeps the first IPv4 and the first IPv6 address,
 * with "0" for a family that has none.
 */
package com.tencent.itop.httpdns.core.dns.local;

import com.tencent.itop.httpdns.base.HttpDnsException;
import com.tencent.itop.httpdns.core.fetch.DnsFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Local DNS: the system resolver.
 */
public final class LocalDnsFactory implements DnsFactory<LocalDnsResult> {

    @Override
    public LocalDnsResult lookup(String host) {
        String ipv4 = "0";
        String ipv6 = "0";
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    // The "0" check keeps only the first address of each family, in the order
                    // getAllByName lists them.
                    if ("0".equals(ipv4)) {
                        ipv4 = address.getHostAddress();
                    }
                } else if ("0".equals(ipv6)) {
                    ipv6 = address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            // An unresolvable host is rethrown as HttpDnsException, so ResultFetcher returns the
            // empty result.
            throw new HttpDnsException("local DNS: " + e.getMessage(), e);
        }
        return new LocalDnsResult(ipv4, ipv6);
    }

    @Override
    public LocalDnsResult empty() {
        return LocalDnsResult.empty();
    }
}
