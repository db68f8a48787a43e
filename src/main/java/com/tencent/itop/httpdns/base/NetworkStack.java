/*
 * Works out which IP families the active network has, from the addresses on its link, as a bit
 * mask of IPV4 and IPV6.
 */
package com.tencent.itop.httpdns.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Build;

import com.tencent.itop.httpdns.core.config.HttpDnsConfig;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * IP stack of the active network: 0 none, 1 IPv4 only, 2 IPv6 only, 3 dual stack.
 */
public final class NetworkStack {
    private static final int IPV4 = 1;
    private static final int IPV6 = 2;

    private NetworkStack() {
    }

    public static int getCurrent() {
        Context context = HttpDnsConfig.getContext();
        // Without the context from HttpDnsConfig.init, or below Android 6, where getActiveNetwork
        // does not exist, the result is 0.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
        if (properties == null) {
            return 0;
        }
        int stack = 0;
        for (LinkAddress linkAddress : properties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            // Loopback and link-local addresses such as fe80:: do not show real reach, so they are
            // skipped.
            if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                continue;
            }
            // The bits are OR-ed: one IPv4 address and one global IPv6 address give 1|2 = 3.
            stack |= (address instanceof Inet4Address) ? IPV4 : IPV6;
        }
        return stack;
    }
}
