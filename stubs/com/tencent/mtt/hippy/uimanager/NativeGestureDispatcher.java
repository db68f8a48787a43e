// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.uimanager;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.hippy.common.HippyMap;

/** Sends a view's touches to JS as onTouchDown / onTouchMove / onTouchEnd; JS's answer is not known here, so it never consumes. */
public class NativeGestureDispatcher {
    private final View view;

    public NativeGestureDispatcher(View view) {
        this.view = view;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        String name;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: name = "onTouchDown"; break;
            case MotionEvent.ACTION_MOVE: name = "onTouchMove"; break;
            case MotionEvent.ACTION_UP: name = "onTouchEnd"; break;
            default: return false;
        }
        HippyMap data = new HippyMap();
        data.pushDouble("page_x", event.getX());
        data.pushDouble("page_y", event.getY());
        new HippyViewEvent(name).send(view, data);
        return false;
    }
}
