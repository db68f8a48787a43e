/*
 * Turns a JSON object whose keys have the form id|name|priority|weight and whose values are flat
 * objects into a map of ConfigEntry records, keyed by the original key string. parseConfig runs
 * ConfigEntry.parse for each key and keeps only the entries that parse. getParams then reads one
 * entry's string parameters back out of that map, so parseConfig must run first or getParams
 * returns null.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 负责将配置参数json解析成一个Map, key为配置的key，value为ConfigEntry对象, 包含了解析后的配置参数.
 */
public class ConfigTable {

    /**
     * One parsed key, holding its four header fields and a string map of its JSON values.
     */
    public static class ConfigEntry {

        int id;
        String name;
        int priority;
        int weight;

        /**
         * Built anew on each successful parse; it stays null if the key header fails to parse,
         * because it is assigned only after the header.
         */
        HashMap<String, String> params;

        /**
         * Splits the key on '|' and reads the first four parts, so "3|fps|1|10" gives id 3, name
         * "fps", priority 1 and weight 10. A key with fewer than four parts, or a non-numeric
         * number part, throws inside the try and yields false.
         */
        boolean parse(String key, JSONObject json) {
            try {
                String[] keys = key.split("\\|");
                id = Integer.parseInt(keys[0]);
                name = keys[1];
                priority = Integer.parseInt(keys[2]);
                weight = Integer.parseInt(keys[3]);

                Iterator<String> iter = json.keys();
                params = new HashMap<>();
                while (iter.hasNext()) {
                    String k = iter.next();
                    String v = json.getString(k);
                    params.put(k, v);
                }
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Null until parseConfig runs; each call replaces the whole map.
     */
    public HashMap<String, ConfigEntry> entries;

    /**
     * Returns the entry's own params map, so a caller's changes to it show up in the table. It
     * returns null when parseConfig has not run, when the key is absent or when the key maps to
     * null.
     */
    public HashMap<String, String> getParams(String key) {
        if (entries != null && entries.containsKey(key)) {
            ConfigEntry entry = entries.get(key);
            if (entry != null) {
                return entry.params;
            }
        }
        return null;
    }

    /**
     * 将配置参数json解析成一个Map.
     */
    public boolean parseConfig(JSONObject jsonContent) {
        try {
            // The map is replaced before parsing, so a failure part-way leaves entries holding the
            // keys parsed so far even though false is returned.
            entries = new HashMap<>();
            Iterator<String> iter = jsonContent.keys();
            while (iter.hasNext()) {
                String k = iter.next();
                ConfigTable.ConfigEntry entry = new ConfigTable.ConfigEntry();
                // getJSONObject throws when a value is not an object, which ends the whole parse
                // in the catch below rather than skipping that key.
                JSONObject object = jsonContent.getJSONObject(k);
                if (entry.parse(k, object)) {
                    entries.put(k, entry);
                }
            }
            // An input where no key parses, including an empty object, counts as failure.
            return entries.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
