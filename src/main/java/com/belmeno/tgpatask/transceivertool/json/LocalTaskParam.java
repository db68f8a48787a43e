package com.belmeno.tgpatask.transceivertool.json;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A local task request: {"cmd", "type", "name", "param": {string values}}.
 */
public class LocalTaskParam {
    public HashMap<String, String> param = new HashMap<>();
    public String cmd = "";
    public String type = "";
    public String name = "";

    /** Null when the text is not such a JSON object. */
    public static LocalTaskParam fromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            LocalTaskParam task = new LocalTaskParam();
            task.cmd = root.optString("cmd");
            task.type = root.optString("type");
            task.name = root.optString("name");
            JSONObject param = root.optJSONObject("param");
            if (param != null) {
                for (Iterator<String> it = param.keys(); it.hasNext(); ) {
                    String key = it.next();
                    task.param.put(key, param.optString(key));
                }
            }
            return task;
        } catch (Exception e) {
            return null;
        }
    }

    /** The task's param as a JSON text. */
    public static String generateJsonStr(LocalTaskParam task) {
        return new JSONObject(task.param).toString();
    }
}
