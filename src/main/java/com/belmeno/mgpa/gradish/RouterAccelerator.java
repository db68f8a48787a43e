/*
 * Manages an optional link to the local Wi-Fi router through a native session so that lists of IP
 * tuples can be pushed to it. prepare() must run first to set the initialized flag, then
 * detectAndConnect() probes candidate ports and opens a session on the first that answers.
 * updateTuples() caches parsed tuples and queues them as message 7 on MessageDispatcher2, while
 * sendTuples() performs the handshake on the first send and schedules message 6 heartbeats that
 * keepAlive() keeps rescheduling. All state is static and shared by every caller.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouterAccelerator {

    /**
     * Set only by prepare(), and connectRouter refuses to open a session while it is false.
     */
    private static boolean initialized = false;
    private static boolean connected = false;

    /**
     * Delay in milliseconds before each message 6 heartbeat; detectAndConnect may overwrite it
     * from cloud config.
     */
    private static int heartbeatInterval = 5000; //default 5s
    /**
     * Held in seconds; keepAlive multiplies it by 1000, so the default 30 becomes 30000 ms of
     * allowed background time.
     */
    private static long backgroundTimeout = 30;  //default 30s

    private static NativeSession connector = null;
    /**
     * Last non-empty list accepted by updateTuples, kept so it can be replayed when a session is
     * created after the tuples arrived.
     */
    private static List<IpTuple> cachedTuples = null;

    private static void setConnected(boolean connected) {
        RouterAccelerator.connected = connected;
    }

    /**
     * Readiness needs all three: native support confirmed, a port probe that succeeded, and a live
     * session object.
     */
    public static boolean isRouterReady() {
        return initialized && connected && connector != null;
    }

    public static void detectAndConnect() {
        // Cleared first so that if every probe fails the router is reported as not ready.
        setConnected(false);
        NetworkInfo2.init(AppUtil.getAppContext());
        String routerIP = NetworkInfo2.getRouterIp();
        String clientIP = NetworkInfo2.getClientIp();
        LogUtil.debug("get wifi client_ip: %s , router_ip: %s", clientIP, NetworkInfo2.getRouterIp());
        int connectTimeoutMs = 1000;
        Set<Integer> routerPorts = new HashSet<>();
        // Port 20009 is always probed and config ports are added; the HashSet drops duplicates but
        // has no fixed order, so 20009 is not necessarily tried first.
        routerPorts.add(20009);
        RouterConfig config = ConfigManager.getInstance().cloudConfig.routerConfig;
        // Probe timeout, heartbeat interval and background timeout are taken from config only when
        // it also lists ports.
        if (config != null && config.routerPorts != null) {
            routerPorts.addAll(config.routerPorts);
            connectTimeoutMs = config.probeTimeoutMs;
            heartbeatInterval = config.heartbeatIntervalMs;
            backgroundTimeout = config.backgroundTimeoutSec;
        }
        for (int port : routerPorts) {
            if (NativeSession.checkRouterSupport(routerIP, port, connectTimeoutMs, LogUtil.isDebugLogOpen())) {
                // Must be set before connectRouter, which checks this flag and returns early
                // without it.
                setConnected(true);
                LogUtil.debug("this router ip/port connect success, ip: %s:%d ", routerIP, port);
                connectRouter(routerIP, port);
                // Only the first responsive port gets a session.
                break;
            } else {
                LogUtil.debug("this router ip/port cann't connect success, ip: %s:%d ", routerIP, port);
            }
        }
    }

    private static void connectRouter(String ip, int port) {
        if (!initialized || !connected) {
            LogUtil.debug("this sdk or wifi don't support start acceleration !");
            return;
        }
        // Any earlier session is closed before being replaced.
        if (connector != null) {
            connector.close();
        }
        int connectTimeoutMs = 2000;
        String key = "";
        String iv = "";
        int platform = 0;
        RouterConfig config = ConfigManager.getInstance().cloudConfig.routerConfig;
        if (config != null) {
            connectTimeoutMs = config.sessionTimeoutMs;
            key = config.key;
            iv = config.iv;
            platform = config.platform;
        }
        connector = new NativeSession(ip, port, connectTimeoutMs, key, iv, platform);
        // A fresh session is not yet ready, so this replay goes through sendTuples' handshake
        // path.
        if (cachedTuples != null && cachedTuples.size() > 0) {
            LogUtil.debug("start to send last ip tuples to router!");
            sendTuples(tuplesToJson(cachedTuples));
        }
    }

    /**
     * Produces {"tuples":[...]}, the same shape parseTuples reads back; returns null if
     * serialization throws.
     */
    private static String tuplesToJson(List<IpTuple> tuples) {
        try {
            JSONObject data = new JSONObject();
            JSONArray array = new JSONArray();
            for (IpTuple t : tuples) {
                array.put(t.toJson());
            }
            data.put("tuples", array);
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void sendTuples(String jsonTuples) {
        LogUtil.debug("start to send ip tuples to router! tuples: %s", jsonTuples);
        if (isRouterReady()) {
            // After a successful handshake, later sends are plain updates.
            if (connector.isReady()) {
                connector.updateTuples(jsonTuples);
            } else {
                // The handshake carries the tuples; a nonzero result leaves the session not ready,
                // so the next send tries the handshake again.
                int ret = connector.handshake(jsonTuples);
                if (ret != 0) {
                    LogUtil.debug("router handshake failed, ret: %d!", ret);
                } else {
                    // Starts the heartbeat chain: message 6 fires after heartbeatInterval and
                    // keepAlive schedules each next one.
                    connector.setReady(true);
                    // start heart beat
                    MessageDispatcher2.getInstance().sendMessage(6,
                            "", heartbeatInterval);
                }
            }
        }
    }

    private static List<IpTuple> parseTuples(String jsonTuples) {
        List<IpTuple> tuples = new ArrayList<>();
        // Null input yields null, while malformed JSON yields an empty or partial list;
        // updateTuples rejects both null and empty.
        if (jsonTuples == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonTuples);
            JSONArray array = json.getJSONArray("tuples");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Entries that fromJson cannot turn into a tuple are skipped, not treated as
                // errors.
                IpTuple tuple = IpTuple.fromJson(o);
                if (tuple != null) {
                    tuples.add(tuple);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("the ip/port tuples data parse exception! ple check!");
        }
        return tuples;
    }

    public static void updateTuples(String jsonTuples) {
        if (!ChannelFlags.Switches.routerEnabled) {
            LogUtil.print("start router func is not open!");
            return;
        }
        List<IpTuple> tuples = parseTuples(jsonTuples);
        if (tuples == null || tuples.size() <= 0) {
            LogUtil.debug("the acc tuples data format is not corrent!");
            return;
        }
        // Cached even when no router is ready, so connectRouter can replay it once a session
        // exists.
        cachedTuples = tuples;
        if (isRouterReady()) {
            // Re-serializes only the tuples that parsed, not the raw input string.
            MessageDispatcher2.getInstance().sendMessage(7,
                    tuplesToJson(tuples), 0);
        } else {
            LogUtil.debug("no router is supported, just cache ip tuples!");
        }
    }

    public static void prepare() {
        if (!ChannelFlags.Switches.routerEnabled) {
            LogUtil.print("start router is not open in cloud config!");
            return;
        }
        // Each check must pass before initialized is set and background-state listening starts.
        if (!MGPANative.tryLoadLibrary()) {
            LogUtil.error("try load native so failed, ple check the so!");
            return;
        }
        if (!MGPANative.isRouterAvailable()) {
            LogUtil.print("start router is not supported in this version!");
            return;
        }
        initialized = true;
        BackgroundState.init(AppUtil.getAppContext());
        BackgroundState.startListening(AppUtil.getAppContext());
    }

    public static void keepAlive() {
        if (!isRouterReady()) {
            LogUtil.debug("no router connector is valid, needn't to keep heartbeat!");
            return;
        }
        // Background time is compared in milliseconds; with the default 30 s, a heartbeat after
        // more than 30000 ms in background disconnects and schedules no next heartbeat, ending the
        // chain.
        if (!BackgroundState.isForeground && BackgroundState.getBackgroundTime() > backgroundTimeout * 1000) {
            LogUtil.debug("router keep heartbeat in background long time, stop it!");
            disconnectRouter();
            return;
        }
        connector.heartBeat();
        // register next
        MessageDispatcher2.getInstance().sendMessage(6, "", heartbeatInterval);
    }

    @Deprecated
    public static void sendPayloadLegacy(String data) {
        if (!ChannelFlags.Switches.routerEnabled) {
            return;
        }
        if (data == null) {
            return;
        }
        // Queued as message 10 with only the switch and null checks, no readiness check.
        MessageDispatcher2.getInstance().sendMessage(10,
                data, 0);
    }

    public static void sendPayload(String data) {
        if (!ChannelFlags.Switches.routerEnabled) {
            return;
        }
        if (data == null) {
            return;
        }
        // Same as the legacy call but queued as message 9.
        MessageDispatcher2.getInstance().sendMessage(9,
                data, 0);
    }

    public static void notifyRouterPause() {
        if (!ChannelFlags.Switches.routerEnabled) {
            return;
        }
        if (isRouterReady()) {
            // Message 8 is queued only while the router is ready.
            MessageDispatcher2.getInstance().sendMessage(8,
                    "", 0);
        }
    }

    public static void disconnectRouter() {
        if (connector != null) {
            connector.close();
            // Nulling the session makes isRouterReady false, although the connected flag stays
            // true until the next detectAndConnect.
            connector = null;
        } else {
            LogUtil.debug("no router connector need to release!");
        }
    }

    public static String getLocalAddress(String type) {
        if (!ChannelFlags.Switches.routerEnabled) {
            return "";
        }
        if (type == null) {
            return "";
        }
        NetworkInfo2.NetworkType networkType;
        // Only these four exact strings are mapped; any other value returns an empty string.
        if (type.equals("WIFI_IPV4")) {
            networkType = NetworkInfo2.NetworkType.WIFI_IPV4;
        } else if (type.equals("WIFI_IPV6")) {
            networkType = NetworkInfo2.NetworkType.WIFI_IPV6;
        } else if (type.equals("CELLULAR_IPV4")) {
            networkType = NetworkInfo2.NetworkType.CELLULAR_IPV4;
        } else if (type.equals("CELLULAR_IPV6")) {
            networkType = NetworkInfo2.NetworkType.CELLULAR_IPV6;
        } else {
            return "";
        }
        return NetworkInfo2.getLocalAddress(networkType);
    }

    public static void reportData(int dataType, String jsonData) {
        if (jsonData == null) {
            LogUtil.debug("report data to router failed! data is null!");
            return;
        }
        if (!isRouterReady()) {
            LogUtil.debug("report data to router failed! router is not connected!");
            return;
        }
        // The numeric type is passed to the session as its decimal string, e.g. 3 becomes "3".
        connector.reportData(String.valueOf(dataType), jsonData);
    }
}
