package com.tencent.itop.httpdns.core.dns.http;

/**
 * The HTTP DNS server's answer: an IPv4 and an IPv6 address ("0" where there is none), their TTL in seconds and the
 * client address the server saw.
 */
public final class HttpDnsResult {
    public final String ipv4;
    public final String ipv6;
    public final long ttl;
    public final String clientIp;

    public HttpDnsResult(String ipv4, String ipv6, long ttl, String clientIp) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
        this.ttl = ttl;
        this.clientIp = clientIp;
    }

    public static HttpDnsResult empty() {
        return new HttpDnsResult("0", "0", 0, "");
    }

    /** Valid: it holds at least one address. */
    public static boolean isValid(HttpDnsResult result) {
        return result != null && !("0".equals(result.ipv4) && "0".equals(result.ipv6));
    }

    /** "ipv4,ipv6", or "" without an address. */
    public String getIp() {
        return isValid(this) ? ipv4 + "," + ipv6 : "";
    }
}
