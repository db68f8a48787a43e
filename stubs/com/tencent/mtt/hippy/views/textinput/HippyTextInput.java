// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.views.textinput;

import android.content.Context;
import android.widget.EditText;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

/** The engine's text input view: a plain EditText. */
public class HippyTextInput extends EditText implements HippyViewBase {
    private NativeGestureDispatcher gestureDispatcher;

    public HippyTextInput(Context context) {
        super(context);
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        this.gestureDispatcher = dispatcher;
    }
}
