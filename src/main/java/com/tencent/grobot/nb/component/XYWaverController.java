/*
 * Bridges a Hippy front end to the native XYWaver view, registered as "XYWaver". Hippy calls
 * createViewImpl to build each view, routes the waveColor prop to setLineColor and sends named
 * commands through dispatchFunction.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.core.utils.TLog;

/**
 * 波形图组件
 */
@HippyController(name = "XYWaver")
public class XYWaverController extends HippyViewController<XYWaver> {


    @Override
    protected XYWaver createViewImpl(Context context) {
        return new XYWaver(context);

    }

    @Override
    public void dispatchFunction(XYWaver view, String functionName, HippyArray dataArgs) {
        // Only "setAnimated" is handled here, reading its flag from the first argument; any other
        // name falls straight through.
        switch (functionName) {
            case "setAnimated":
                boolean animated = dataArgs.getBoolean(0);
                TLog.d("MyViewController", "animated = " + animated);
                view.setAnimated(animated);
                break;
        }

        // This runs for every command, including setAnimated, so the base class still sees each
        // call after the local handling.
        super.dispatchFunction(view, functionName, dataArgs);
    }

    @Override
    protected void onManageChildComplete(XYWaver view) {
        TLog.d("MyViewController", "onManageChildComplete");
    }

    /**
     * When the front end omits waveColor, Hippy passes the empty default string on to the view.
     */
    @HippyControllerProps(name = "waveColor", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setLineColor(XYWaver view, String waveColor) {
        view.setLineColor(waveColor);
    }
}
