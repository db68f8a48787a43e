// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.List;

/** What a package hands the engine: native module classes (built with the engine context) and view controller classes. */
public interface HippyAPIProvider {
    List<Class<? extends HippyNativeModuleBase>> getNativeModules();

    @SuppressWarnings("rawtypes")
    List<Class<? extends HippyViewController>> getControllers();
}
