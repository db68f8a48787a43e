/*
 * Holds the set of scene identifiers treated as start scenes, seeded with the main UI stage and
 * extended from JSON configuration.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskConfig {

    private final HashSet<String> startScenes = new HashSet<>();

    public TaskConfig() {
        startScenes.add(GameStage.MAIN_UI.getValue());
    }

    public static TaskConfig create() {
        return new TaskConfig();
    }

    public boolean containsScene(String scene) {
        return startScenes.contains(scene);
    }

    /**
     * Adds each string in the "startScene" array of the "taskTaskConfig" object. Returns false for
     * null input, a missing object or any exception, and true otherwise, including when the array
     * is absent.
     */
    public boolean parse(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                LogUtil.e("[MGPA|TaskTaskConfig]", "[parse]: jsonObject is null.");
                return false;
            }
            JSONObject transceiverConfigObj = jsonObject.optJSONObject("taskTaskConfig");
            if (transceiverConfigObj == null) {
                LogUtil.e("[MGPA|TaskTaskConfig]", "[parse]: transceiverConfigObj is null.");
                return false;
            }

            JSONArray array = transceiverConfigObj.optJSONArray("startScene");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    // Entries added before an exception stay in the set even though parse then
                    // returns false; duplicates collapse in the HashSet.
                    startScenes.add(array.getString(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
