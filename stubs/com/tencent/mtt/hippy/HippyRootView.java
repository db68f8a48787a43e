// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorEvent;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.List;

/** The view a loaded module renders into. */
public class HippyRootView extends FrameLayout {
    private final String componentName;
    private final HippyMap jsParams;

    public interface OnLoadCompleteListener {
        void onLoadComplete(int loadTimeMs, List<HippyEngineMonitorEvent> events);
    }

    public HippyRootView(Context context, String componentName, HippyMap jsParams) {
        super(context);
        this.componentName = componentName;
        this.jsParams = jsParams;
    }

    public String getComponentName() {
        return componentName;
    }

    public HippyMap getJsParams() {
        return jsParams;
    }
}
