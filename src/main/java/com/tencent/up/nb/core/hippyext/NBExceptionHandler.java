package com.tencent.up.nb.core.hippyext;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;

/**
 * The engine's exception handler: each JS or native exception goes to the page as a type
 * ("js" or "native") and its text.
 */
public class NBExceptionHandler implements HippyExceptionHandlerAdapter {

    public interface NBExceptionListener {
        void exception(String type, String msg);
    }

    private final NBExceptionListener listener;

    public NBExceptionHandler(NBExceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleJsException(HippyJsException exception) {
        if (listener != null) {
            listener.exception("js", String.valueOf(exception));
        }
    }

    @Override
    public void handleNativeException(Exception exception, boolean haveCaught) {
        if (listener != null) {
            listener.exception("native", String.valueOf(exception));
        }
    }
}
