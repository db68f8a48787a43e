package com.belmeno.mgpa.gradish;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game connection the router should speed up: server ip, port and protocol.
 */
public final class IpTuple {
    final String ip;
    final int port;
    final String protocol;

    private IpTuple(String ip, int port, String protocol) {
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
    }

    /** Null when the ip or a valid port is missing. */
    public static IpTuple fromJson(JSONObject json) {
        String ip = json.optString("ip", "");
        int port = json.optInt("port", -1);
        if (ip.isEmpty() || port <= 0 || port > 65535) {
            return null;
        }
        return new IpTuple(ip, port, json.optString("protocol", "udp"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("ip", ip).put("port", port).put("protocol", protocol);
    }
}
