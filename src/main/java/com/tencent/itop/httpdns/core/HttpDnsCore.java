/*
 * Stores the settings and runs each lookup on the calling thread, logging the lookup's record.
 */
package com.tencent.itop.httpdns.core;

import android.content.Context;

import com.tencent.itop.httpdns.base.log.HttpDnsLog;
import com.tencent.itop.httpdns.core.config.HttpDnsConfig;

/**
 * What Resolver calls: init keeps the values, resolve runs one lookup (local and HTTP DNS, or the cache).
 */
public final class HttpDnsCore {

    private HttpDnsCore() {
    }

    public static void init(Context context, String accountId, boolean compat, int dnsserver) {
        HttpDnsConfig.init(context, accountId, dnsserver);
    }

    public static void init(Context context, String tdmHost, boolean compat, int accountId, int dnsserver) {
        // accountId is stored as text, so both init forms leave the same kind of setting.
        HttpDnsConfig.init(context, String.valueOf(accountId), dnsserver);
    }

    public static void setOpenId(String openId) {
        HttpDnsConfig.setOpenId(openId);
    }

    public static String[] resolve(String domain) {
        HttpDnsLookup lookup = new HttpDnsLookup(domain);
        // run is called directly, so resolve returns only once the lookup has finished on the
        // caller's thread.
        lookup.run();
        HttpDnsLog.log("Lookup record: %s", lookup.toMap());
        return lookup.getAddresses();
    }
}
