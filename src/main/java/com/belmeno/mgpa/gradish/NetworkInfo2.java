/*
 * Reports local network addresses. init must run first: it keeps the application context and takes
 * one snapshot of the Wi-Fi gateway and client IPv4 from DHCP. getRouterIp and getClientIp then
 * return those cached strings ("" if DHCP info was unavailable) and don't follow later network
 * changes. getLocalAddress instead asks ConnectivityManager on each call and returns the first
 * address of the requested family on a network with the requested transport.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Wi-Fi router and client addresses (DHCP) and the local address of a network type.
 */
public final class NetworkInfo2 {
    public enum NetworkType {
        WIFI_IPV4, WIFI_IPV6, CELLULAR_IPV4, CELLULAR_IPV6
    }

    private static Context context;
    private static String routerIp = "";
    private static String clientIp = "";

    /**
     * DHCP ints hold the address in little-endian order, so the low byte is the first octet;
     * 0x0101A8C0 gives 192.168.1.1.
     */
    private static String ipv4(int address) {
        return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >>> 24) & 0xff);
    }

    public static void init(Context ctx) {
        // The application context keeps this static field from holding on to an Activity.
        context = ctx.getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        routerIp = dhcp == null ? "" : ipv4(dhcp.gateway);
        clientIp = dhcp == null ? "" : ipv4(dhcp.ipAddress);
    }

    public static String getRouterIp() {
        return routerIp;
    }

    public static String getClientIp() {
        return clientIp;
    }

    /** "" when no network of that kind has such an address. */
    public static String getLocalAddress(NetworkType type) {
        // Before init there is no context, so every type yields "".
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = type == NetworkType.WIFI_IPV4 || type == NetworkType.WIFI_IPV6;
        boolean v4 = type == NetworkType.WIFI_IPV4 || type == NetworkType.CELLULAR_IPV4;
        // Networks are scanned in the order the system returns them, and the first matching
        // address wins.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            LinkProperties link = cm.getLinkProperties(network);
            if (caps == null || link == null
                    || !caps.hasTransport(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR)) {
                continue;
            }
            for (LinkAddress address : link.getLinkAddresses()) {
                InetAddress inet = address.getAddress();
                if (v4 ? inet instanceof Inet4Address : inet instanceof Inet6Address) {
                    return inet.getHostAddress();
                }
            }
        }
        return "";
    }
}
