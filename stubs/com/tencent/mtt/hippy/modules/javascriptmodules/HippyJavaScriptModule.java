// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.modules.javascriptmodules;

/** A JS-side module that native code sends to. */
public interface HippyJavaScriptModule {
}
