package com.tencent.itop.httpdns.core.dns.merge;

/**
 * The merged answer of a lookup: one IPv4 and one IPv6 address, "0" where there is none.
 */
public final class ResultHolder {
    private final String ipv4;
    private final String ipv6;

    public ResultHolder(String ipv4, String ipv6) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    public String[] getAddresses() {
        return new String[] {ipv4, ipv6};
    }

    @Override
    public String toString() {
        return ipv4 + ";" + ipv6;
    }
}
