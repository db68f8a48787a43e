/*
 * Builds event reports and sends them off the caller's thread. Each report method passes a string
 * map to report, which copies it into a JSON object, adds the device id and game package, and
 * queues post on the shared worker thread. post reads the report URL from the ini settings at send
 * time and makes one POST with five-second timeouts. The device id is created once and then kept
 * in preferences. Relative times are measured from startTime, which is set when the class loads
 * and reset by markStart.
 */
package com.belmeno.mgpa.gradish;

import android.os.SystemClock;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Device id, time since the SDK started, and the event sink: each report is POSTed as JSON on the
 * worker thread to the report server (the "MGPA_REPORT_URL" ini setting).
 */
public final class DeviceInfo {
    public static final String URL_KEY = SdkConstants.SDK_NAME + "_REPORT_URL";

    /**
     * Set when the class first loads, so relative times count from then unless markStart is called
     * later.
     */
    private static long startTime = SystemClock.elapsedRealtime();

    public static void markStart() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** A random id kept in the SDK's preferences. */
    public static synchronized String getDeviceId() {
        // The method is synchronized so two first callers can't each generate and store a
        // different id.
        String id = SharedPrefUtil.get("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPrefUtil.put("deviceId", id);
        }
        return id;
    }

    /** Milliseconds since the SDK started. */
    public static String getRelativeTime() {
        return String.valueOf(SystemClock.elapsedRealtime() - startTime);
    }

    public static void onStateChanged(String newState, String oldState) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "state");
        map.put("state", newState);
        map.put("lastState", oldState);
        // Duration is wall-clock milliseconds since ChannelFlags.stateTime; a stateTime taken 1000
        // ms ago gives "1000".
        map.put("duration", String.valueOf(System.currentTimeMillis() - ChannelFlags.stateTime));
        report(map);
    }

    public static void reportFpsData(HashMap<String, String> data) {
        report(data);
    }

    public static void reportThreadAffinity(HashMap<String, String> data) {
        report(data);
    }

    public static void report(HashMap<String, String> data) {
        final JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
            // Added after the caller's entries, so these two keys replace any deviceId or pkg the
            // map already holds.
            body.put("deviceId", getDeviceId());
            body.put("pkg", AppUtil.getGamePackageName());
        } catch (Exception e) {
            LogUtil.error("report data is not json", e);
            // Nothing is queued when building the body fails.
            return;
        }
        // The body is built on the calling thread; only the network send runs on the worker.
        MessageDispatcher2.getInstance().post(new Runnable() {
            @Override
            public void run() {
                post(body.toString());
            }
        });
    }

    private static void post(String body) {
        // The URL is read on every send, so a changed ini value applies to later reports.
        String url = ConfigManager2.getInstance().getString(URL_KEY);
        if (StringUtil.isEmpty(url)) {
            LogUtil.debug("no report server is set, report dropped: %s", body);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the reply; the status is logged, and no branch depends on
            // it.
            LogUtil.debug("report sent, http %d", conn.getResponseCode());
        } catch (Exception e) {
            LogUtil.error("report failed: " + e);
        } finally {
            // The connection is released whether the send succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
