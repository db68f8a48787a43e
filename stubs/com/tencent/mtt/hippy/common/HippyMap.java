// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.common;

import java.util.LinkedHashMap;
import java.util.Map;

/** A JS object passed between JS and native code. */
public class HippyMap {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public void pushString(String key, String value) { data.put(key, value); }
    public void pushInt(String key, int value) { data.put(key, value); }
    public void pushLong(String key, long value) { data.put(key, value); }
    public void pushDouble(String key, double value) { data.put(key, value); }
    public void pushBoolean(String key, boolean value) { data.put(key, value); }
    public void pushMap(String key, HippyMap value) { data.put(key, value); }
    public void pushArray(String key, HippyArray value) { data.put(key, value); }

    public boolean containsKey(String key) { return data.containsKey(key); }
    public int size() { return data.size(); }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public HippyMap getMap(String key) {
        Object value = data.get(key);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    public HippyArray getArray(String key) {
        Object value = data.get(key);
        return value instanceof HippyArray ? (HippyArray) value : null;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
