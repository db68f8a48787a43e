// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.uimanager;

import android.view.View;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

/** An event of a view to JS, kept by the EventDispatcher of the engine that made the view (dropped for other views). */
public class HippyViewEvent {
    private final String name;

    public HippyViewEvent(String name) {
        this.name = name;
    }

    public void send(View view, Object params) {
        HippyEngine engine = HippyEngine.ownerOf(view);
        if (engine != null) {
            engine.getEngineContext().getModuleManager().getJavaScriptModule(EventDispatcher.class)
                    .receiveUIComponentEvent(view, name, params);
        }
    }
}
