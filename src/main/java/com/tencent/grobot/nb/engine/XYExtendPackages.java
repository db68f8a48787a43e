/*
 * Tells the Hippy engine which native modules and view controllers GRobot adds. getNativeModules
 * and getControllers each build a fresh list of classes on every call. onPause and onResume only
 * write a log line.
 */
package com.tencent.grobot.nb.engine;

import com.tencent.grobot.nb.component.NBWebViewController;
import com.tencent.grobot.nb.component.XYAnimatedImageViewController;
import com.tencent.grobot.nb.component.XYEditTextController;
import com.tencent.grobot.nb.component.XYRadarChatController;
import com.tencent.grobot.nb.component.XYWaverController;
import com.tencent.grobot.nb.modules.JsCommonModule;
import com.tencent.grobot.nb.modules.SalmonSocketModule;
import com.tencent.grobot.nb.modules.XYCommonModule;
import com.tencent.grobot.nb.modules.XYNetWorkModule;
import com.tencent.grobot.nb.modules.XYPermissionModule;
import com.tencent.grobot.nb.modules.XYStoreModule;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * GRobot's modules and views for the pages' engine. onPause/onResume follow the host page
 * (SessionBusiness calls them when the page's activity pauses or resumes).
 */
public class XYExtendPackages implements HippyAPIProvider {
    private static final String TAG = "XYExtendPackages";

    @Override
    public List<Class<? extends HippyNativeModuleBase>> getNativeModules() {
        // A new list is built on each call, so changes to one returned list don't reach later
        // calls.
        List<Class<? extends HippyNativeModuleBase>> modules = new ArrayList<>();
        modules.add(JsCommonModule.class);
        modules.add(SalmonSocketModule.class);
        modules.add(XYCommonModule.class);
        modules.add(XYNetWorkModule.class);
        modules.add(XYPermissionModule.class);
        modules.add(XYStoreModule.class);
        return modules;
    }

    /**
     * rawtypes is suppressed because HippyViewController is generic, and the list holds its raw
     * class type.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        List<Class<? extends HippyViewController>> controllers = new ArrayList<>();
        // Each controller class carries its own @HippyController name; for example,
        // XYEditTextController registers as "XYEditText".
        controllers.add(NBWebViewController.class);
        controllers.add(XYAnimatedImageViewController.class);
        controllers.add(XYRadarChatController.class);
        controllers.add(XYWaverController.class);
        controllers.add(XYEditTextController.class);
        return controllers;
    }

    /**
     * Nothing beyond a log line happens on pause or on resume.
     */
    public void onPause() {
        TLog.d(TAG, "onPause");
    }

    public void onResume() {
        TLog.d(TAG, "onResume");
    }
}
