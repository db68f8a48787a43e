/*
 * Sends one named event with string data to the task server as a JSON POST, reading the host from
 * the transceiver manager's base config on every call. Reporting is best effort: nothing is
 * returned or retried, and a missing host or any failure only produces a log line.
 */
package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Task events to the task server: POST https://<host>/enq/report {"event", "data"}.
 */
public final class ReportBase {
    public static void report(String event, HashMap<String, String> data) {
        String host = TransceiverManager.getInstance().getBaseConfig().getHost();
        if (host == null || host.isEmpty()) {
            LogUtil.i(ConfigConsts.LOG_TAG, "no task server, event not reported: " + event);
            return;
        }
        try {
            String body = new JSONObject().put("event", event).put("data", new JSONObject(data)).toString();
            // The response body is discarded; a failed post comes back as null and is not checked
            // either.
            new HttpUtil().post(String.format("https://%s/%s", host, "enq/report"), body);
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "report failed: " + e);
        }
    }
}
