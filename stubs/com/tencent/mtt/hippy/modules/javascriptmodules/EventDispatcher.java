// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.modules.javascriptmodules;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Events native code sends to JS; with no JS running, they are kept in order for a caller to read. */
public class EventDispatcher implements HippyJavaScriptModule {
    public static class Event {
        public final String name;
        public final Object data;
        /** The view a UI event came from; null for a native event. */
        public final View view;

        Event(String name, Object data, View view) {
            this.name = name;
            this.data = data;
            this.view = view;
        }
    }

    private final List<Event> events = new ArrayList<>();

    public synchronized void receiveNativeEvent(String eventName, Object data) {
        events.add(new Event(eventName, data, null));
    }

    public synchronized void receiveUIComponentEvent(View view, String eventName, Object data) {
        events.add(new Event(eventName, data, view));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
