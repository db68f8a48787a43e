// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

public class HippyEngineContext {
    private final HippyEngine engine;
    private final HippyModuleManager moduleManager;

    HippyEngineContext(HippyEngine engine) {
        this.engine = engine;
        this.moduleManager = new HippyModuleManager(this);
    }

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }

    public HippyEngine getEngine() {
        return engine;
    }
}
