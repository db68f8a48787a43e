package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The body of a request to the task server: the task's values and the runner's base info.
 */
public class CustomPipeReq {
    private final HashMap<String, String> data;

    public CustomPipeReq(HashMap<String, String> data) {
        this.data = data;
    }

    /** Null when the body can't be built. */
    public String generatePostParam() {
        try {
            TransceiverManager.BaseConfig base = TransceiverManager.getInstance().getBaseConfig();
            JSONObject body = new JSONObject();
            body.put("ggTid", base.ggTid);
            body.put("xid", base.xid);
            body.put("clientVersion", base.clientVersion);
            body.put("channel", base.channel);
            body.put("network", base.network);
            body.put("pkg", TransceiverManager.getInstance().getAppContext().getPackageName());
            body.put("data", new JSONObject(data));
            return body.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
