// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.common;

import java.util.ArrayList;
import java.util.List;

/** A JS array passed between JS and native code. */
public class HippyArray {
    private final List<Object> data = new ArrayList<>();

    public void pushString(String value) { data.add(value); }
    public void pushMap(HippyMap value) { data.add(value); }
    public void pushObject(Object value) { data.add(value); }

    public int size() { return data.size(); }

    public String getString(int index) {
        Object value = data.get(index);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(int index) {
        return Boolean.TRUE.equals(data.get(index));
    }

    public HippyMap getMap(int index) {
        Object value = data.get(index);
        return value instanceof HippyMap ? (HippyMap) value : null;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
