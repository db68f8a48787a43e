package com.tencent.itop.httpdns.core.dns.local;

/**
 * The system resolver's answer: its first IPv4 and first IPv6 address, "0" where there is none.
 */
public final class LocalDnsResult {
    private final String ipv4;
    private final String ipv6;

    public LocalDnsResult(String ipv4, String ipv6) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    public static LocalDnsResult empty() {
        return new LocalDnsResult("0", "0");
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }
}
