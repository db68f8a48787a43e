package com.tencent.grobot.nb.component.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The web view inside NBWebView: JavaScript and DOM storage on, pages fitted to the view.
 */
public class TxWebView extends WebView {
    public TxWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
    }
}
