/*
 * Classifies the host's current connection each time it is called, with nothing cached between
 * calls. It asks ConnectivityManager for the active network and checks first for a missing or not
 * yet connected network, then for wifi. For a mobile connection, it maps the TelephonyManager
 * subtype to a generation number.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.grobot.system.AppContexts;

/**
 * The class of the current network: -1 none, -101 wifi, 1 2G, 2 3G, 3 4G (and newer), 0 unknown.
 */
public class NetworkUtils {
    public static final int NONE = -1;
    public static final int WIFI = -101;
    public static final int UNKNOWN = 0;

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getNetworkClass() {
        Context context = AppContexts.host();
        // Without a host context the network can't be asked for, so the answer is UNKNOWN rather
        // than NONE.
        if (context == null) {
            return UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as no network.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        // Connected types other than wifi and mobile, ethernet for example, get no class of their
        // own and report UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            // Any subtype not listed, including NETWORK_TYPE_UNKNOWN, gives 0, the same value
            // returned when there is no host, so callers can't tell those two cases apart.
            default:
                return UNKNOWN;
        }
    }
}
