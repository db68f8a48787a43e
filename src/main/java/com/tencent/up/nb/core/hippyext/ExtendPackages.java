package com.tencent.up.nb.core.hippyext;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * nb's own engine package, handed to every engine before the host's packages. nb adds no modules
 * or views of its own; the host's come through GlobalUtil.getHippyPackages().
 */
public class ExtendPackages implements HippyAPIProvider {

    @Override
    public List<Class<? extends HippyNativeModuleBase>> getNativeModules() {
        return new ArrayList<>();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        return new ArrayList<>();
    }
}
