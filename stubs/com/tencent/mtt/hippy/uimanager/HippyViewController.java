// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.modules.HippyModuleManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Makes the views of one JS component, sets their props by @HippyControllerProps name and runs their functions. */
public abstract class HippyViewController<T extends View & HippyViewBase> {
    protected abstract T createViewImpl(Context context);

    protected void onManageChildComplete(T view) {
    }

    public void dispatchFunction(T view, String functionName, HippyArray params) {
    }

    /** What the renderer does for a new node: the view, its gesture dispatcher, then the children done. */
    public T createView(Context context) {
        T view = createViewImpl(context);
        view.setGestureDispatcher(new NativeGestureDispatcher(view));
        onManageChildComplete(view);
        return view;
    }

    /** A prop from JS; null takes the prop's default. */
    public void setProp(View view, String name, Object value) {
        for (Method method : getClass().getMethods()) {
            HippyControllerProps props = method.getAnnotation(HippyControllerProps.class);
            if (props == null || !props.name().equals(name) || method.getParameterTypes().length != 2) {
                continue;
            }
            if (value == null) {
                switch (props.defaultType()) {
                    case HippyControllerProps.NUMBER: value = props.defaultNumber(); break;
                    case HippyControllerProps.BOOLEAN: value = props.defaultBoolean(); break;
                    default: value = props.defaultString(); break;
                }
            }
            try {
                method.invoke(this, view, HippyModuleManager.convert(value, method.getParameterTypes()[1]));
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        throw new IllegalArgumentException("no prop " + name + " in " + getClass().getName());
    }
}
