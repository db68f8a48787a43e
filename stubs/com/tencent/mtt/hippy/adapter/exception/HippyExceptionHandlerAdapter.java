// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.adapter.exception;

import com.tencent.mtt.hippy.common.HippyJsException;

/** Told of a JS exception and of an exception thrown by native code that JS called. */
public interface HippyExceptionHandlerAdapter {
    void handleJsException(HippyJsException exception);

    void handleNativeException(Exception exception, boolean haveCaught);
}
