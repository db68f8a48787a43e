/*
 * Holds named groups of integer ids parsed from a JSON object whose values are arrays, and finds
 * the group containing a given id. loadFromJson must succeed before findKey can return anything
 * but null.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryMap {
    private HashMap<String, ArrayList<Integer>> groups;

    public String findKey(String id) {
        if (groups == null) {
            return null;
        }
        // A non-numeric id throws NumberFormatException. If an id sits in several groups, which
        // key comes back depends on HashMap iteration order.
        int intId = Integer.parseInt(id);
        for (Map.Entry<String, ArrayList<Integer>> entry : groups.entrySet()) {
            if (entry.getValue().contains(intId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public boolean loadFromJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        try {
            // The map is replaced before parsing, so a failure partway leaves a partly filled map
            // even though false is returned.
            groups = new HashMap<>();
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String key = iter.next();
                JSONArray idsJson = json.getJSONArray(key);
                // Keys with empty arrays are dropped, so findKey never returns them.
                if (idsJson.length() > 0) {
                    ArrayList<Integer> idsList = new ArrayList<>();
                    for (int id = 0; id < idsJson.length(); id++) {
                        idsList.add(idsJson.getInt(id));
                    }
                    groups.put(key, idsList);
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
