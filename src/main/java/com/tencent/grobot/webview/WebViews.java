package com.tencent.grobot.webview;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

public class WebViews {

    /**
     * Throwing here also stops instantiation through reflection; use the static methods.
     */
    private WebViews() {
        throw new UnsupportedOperationException("Can not create an object.");
    }

    /**
     * Init web views, it should be called while start up the process.
     *
     * @param ctx   Context
     * @param force Force system webview?
     */
    public static void init(final Context ctx, boolean force) {
        if (ctx == null) {
            throw new IllegalArgumentException("Ctx is null.");
        }
        // Skips the X5 setup when the core is already up, so calling init again does not repeat
        // it.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(ctx, null);
        }

        // Applied after the X5 environment call, whether or not that call ran.
        if (force) {
            QbSdk.forceSysWebView();
        }
    }

    /**
     * Init web views from other process exactly,
     * and it should be called while starting up the process.
     *
     * @param ctx Context
     */
    public static void initFromOtherProcess(final Context ctx) {
        // Set before the X5 init below, so this process's web data goes under a suffix named after
        // its process name.
        WebView.setDataDirectorySuffix(QbSdk.getCurrentProcessName(ctx));
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(ctx, null);
        }
    }

}
