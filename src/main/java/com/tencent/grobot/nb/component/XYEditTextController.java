package com.tencent.grobot.nb.component;

import android.content.Context;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

/**
 * Registered with Hippy as "XYEditText": the digit input whose keys XYEditText handles itself.
 */
@HippyController(name = "XYEditText")
public class XYEditTextController extends HippyViewController<XYEditText> {
    @Override
    protected XYEditText createViewImpl(Context context) {
        return new XYEditText(context);
    }
}
