/*
 * A static entry point that cannot be instantiated; the private constructor throws even if reached
 * by reflection. Each method forwards to one business class, to the JNI bridge or to the
 * app-context registry. closeNativeView and closeGCloudView both go through XYBaseBusiness.close.
 */
package com.tencent.grobot;

import android.app.Activity;

import com.tencent.grobot.biz.gcloud.GCloudBusiness;
import com.tencent.grobot.biz.preload.PreloadBusiness;
import com.tencent.grobot.biz.xy.XYBaseBusiness;
import com.tencent.grobot.biz.xy.XYBusiness;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.system.AppContexts;

public class GRobot {
    private GRobot() {
        throw new UnsupportedOperationException("Can not create an object.");
    }

    public static void showNativeView(String text) {
        XYBusiness.show(text);
    }

    public static void showNativeView(int direction, String text, String uuid, String intentJson) {
        GCloudBusiness.show(direction, text, uuid, intentJson);
    }

    public static void OnSpeechToText(String text, int status) {
        XYBusiness.onSpeechToText(text, status);
    }


    public static void closeNativeView() {
        XYBaseBusiness.close();
    }

    public static void closeGCloudView() {
        XYBaseBusiness.close();
    }

    public static void preload() {
        PreloadBusiness.preload();
    }

    public static void init(String text) {
        XYBusiness.preload(text);
    }

    public static void onGlobalCallback(int callbackType, String json) {
        // A null json becomes an empty string before it reaches the JNI call.
        JNIManager.globalCallback(callbackType, json == null ? "": json);
    }

    public static boolean isShowing() {
        return XYBusiness.isShowing();
    }

    public static void setActivity(Activity act) {
        // Writes the same AppContexts slot 0 that IsolateWebViewActivity fills with itself in its
        // onCreate.
        AppContexts.put(0, act);
    }
}
