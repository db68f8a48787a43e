package com.tencent.itop.httpdns.base.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log: each line goes to android.util.Log and to every node the host added.
 */
public final class HttpDnsLog {
    private static final String TAG = "HttpDns";
    private static final List<ILogNode> nodes = new CopyOnWriteArrayList<>();

    private HttpDnsLog() {
    }

    public static void addNode(ILogNode node) {
        if (node != null) {
            nodes.add(node);
        }
    }

    public static void log(String fmt, Object... args) {
        String msg = String.format(fmt, args);
        Log.d(TAG, msg);
        for (ILogNode node : nodes) {
            node.log(msg);
        }
    }
}
