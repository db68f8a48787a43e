package com.tencent.itop.httpdns.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The values that init hands in. The HTTP DNS server is a setting of the host app: the manifest meta-data
 * com.tencent.itop.httpdns.SERVER_<dnsserver> holds its base URL (e.g. http://host:port); the code names no server.
 */
public final class HttpDnsConfig {
    public static final String SERVER_KEY_PREFIX = "com.tencent.itop.httpdns.SERVER_";
    /** How long a lookup waits for its local and HTTP DNS answers, in ms. */
    private static final long TIMEOUT_MS = 2000;

    private static volatile Context context;
    private static volatile String accountId = "";
    private static volatile String server;
    private static volatile String openId;

    private HttpDnsConfig() {
    }

    public static void init(Context ctx, String account, int dnsserver) {
        context = ctx.getApplicationContext();
        accountId = account == null ? "" : account;
        server = readServer(context, dnsserver);
    }

    private static String readServer(Context ctx, int dnsserver) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(SERVER_KEY_PREFIX + dnsserver);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long getTimeout() {
        return TIMEOUT_MS;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static String getServer() {
        return server;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String id) {
        openId = id;
    }
}
