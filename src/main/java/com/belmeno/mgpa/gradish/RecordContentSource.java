package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import org.json.JSONObject;

/**
 * The content the game passes on to the recorder (Pandora) to start or stop a screen recording;
 * Pandora answers with PandoraStartRecorderResult / PandoraStopRecorderResult.
 */
public class RecordContentSource {
    private String content(String type) {
        try {
            return new JSONObject().put("type", type).put("pkg", AppUtil.getGamePackageName()).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public String getStartContent() {
        return content("TGPAStartRecorder");
    }

    public String getStopContent() {
        return content("TGPAStopRecorder");
    }
}
