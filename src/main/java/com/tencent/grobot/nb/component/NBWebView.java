/*
 * Hosts an X5 web view inside a Hippy-managed frame layout and reports page loads to the script
 * side as onStartNavigation, onFinishNavigation and onNavigationError events. The web view client
 * tracks one navigation at a time in the loadState bit field, so each started load yields at most
 * one finish or error event even when the engine repeats callbacks. URLs whose prefix is
 * registered in schemas are handed to an external activity instead of being loaded, with an
 * optional fallback URL when that fails. Full-screen video views are added to the window manager
 * and removed on hide or detach; on detach the web view is also torn down.
 */
package com.tencent.grobot.nb.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.nb.component.webview.TxWebView;
import com.tencent.grobot.system.AppContexts;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.HippyViewEvent;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.up.nb.core.utils.TLog;

import java.util.HashMap;
import java.util.Map;

public class NBWebView extends FrameLayout implements HippyViewBase {
    /**
     * Bit flags combined in loadState: 1 marks a navigation in progress, 2 that it ended with an
     * error and 4 that it finished; after each callback below at most one of them is set.
     */
    private static final int STATE_LOADING_END = 4;
    private static final int STATE_LOADING_FAIL = 2;
    private static final int STATE_LOADING_START = 1;
    private static final String TAG = "NBWebView";
    private final WebView mWebView;
    private NativeGestureDispatcher mGestureDispatcher;
    /**
     * Only set when the context chosen in the constructor is an Activity; full-screen video is
     * shown only when it is non-null.
     */
    private WindowManager windowManager;
    /**
     * The full-screen video view currently added to the window, or null when none is shown.
     */
    private View playerView;
    private int loadState = 0;
    /**
     * URL prefixes opened with an external activity, mapped to the URL to load if that fails; an
     * empty value means nothing is loaded on failure.
     */
    private Map<String, String> schemas = new HashMap();
    /**
     * Reused for every error: each failure writes its url, desc and code into this same map before
     * it may be sent.
     */
    private HippyMap loadErrorMaps = new HippyMap();

    public NBWebView(Context context) {
        this(context, null);
    }

    public NBWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When a current session exists, its context replaces the one passed in; the window
        // manager then comes from whichever context results.
        Session current = Sessions.get("current_session");
        if (current != null) {
            if (current.isNewActivity()) {
                context = AppContexts.get(2);
            } else {
                context = AppContexts.hostActivity();
            }
        }
        if (context instanceof Activity) {
            this.windowManager = ((Activity) context).getWindowManager();
        }
        this.mWebView = new TxWebView(context);
        addView(this.mWebView);
        initWebView();
        // The default schemes have empty fallbacks, so a failure to open them is only logged;
        // addJumpItem can later give them a fallback URL.
        this.schemas.put("mailto:", "");
        this.schemas.put("mqqapi:", "");
        this.schemas.put("weixin:", "");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean shouldBeConsumedHere = super.onTouchEvent(event);
        if (this.mGestureDispatcher != null) {
            // The non-short-circuit | makes sure the gesture dispatcher sees every event even when
            // the frame layout already consumed it.
            return shouldBeConsumedHere | this.mGestureDispatcher.handleTouchEvent(event);
        }
        return shouldBeConsumedHere;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.playerView != null) {
            // The full-screen player lives in the window manager, not in this layout, so it has to
            // be removed explicitly or it would stay on screen after the view is gone.
            this.windowManager.removeViewImmediate(this.playerView);
            this.playerView = null;
        }
        if (this.mWebView != null) {
            // The current page is replaced with an empty document and history is cleared before
            // the web view is destroyed.
            this.mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.mWebView.clearHistory();
            this.mWebView.destroy();
        }
        super.onDetachedFromWindow();
    }

    private void initWebView() {
        this.mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                TLog.d(NBWebView.TAG, "onPageFinished, state=" + NBWebView.this.loadState + ", url=" + s);
                // Sends the finish event only while a navigation is in progress and has neither
                // finished nor failed; e.g. loadState 1 becomes (1 ^ 1) | 4 = 4, so a second
                // onPageFinished for the same load, or one after an error, does nothing.
                if ((NBWebView.this.loadState & 2) != 2 && (NBWebView.this.loadState & 4) != 4 && (NBWebView.this.loadState & 1) == 1) {
                    new HippyViewEvent("onFinishNavigation").send(NBWebView.this, new HippyMap());
                    NBWebView.this.loadState = (NBWebView.this.loadState ^ 1) | 4;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                TLog.d(NBWebView.TAG, "onPageStarted, url=" + s);
                // Starts a new navigation only when none is in progress, so an onPageStarted while
                // bit 1 is set sends no second start event; e.g. loadState 4 from a previous
                // finish is cleared to 0 and then becomes 1.
                if ((NBWebView.this.loadState & 1) == 0) {
                    if ((NBWebView.this.loadState & 2) == 2) {
                        NBWebView.this.loadState = NBWebView.this.loadState ^ 2;
                    }
                    if ((NBWebView.this.loadState & 4) == 4) {
                        NBWebView.this.loadState = NBWebView.this.loadState ^ 4;
                    }
                    new HippyViewEvent("onStartNavigation").send(NBWebView.this, new HippyMap());
                    NBWebView.this.loadState = NBWebView.this.loadState | NBWebView.STATE_LOADING_START;
                }
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                TLog.e(NBWebView.TAG, "onReceivedError, error = " + s);
                // The error details are recorded even when no event is sent, such as for an error
                // after the page already finished.
                NBWebView.this.loadErrorMaps.pushString("url", TextUtils.isEmpty(s1) ? "" : s1);
                NBWebView.this.loadErrorMaps.pushString("desc", TextUtils.isEmpty(s) ? "" : s);
                NBWebView.this.loadErrorMaps.pushInt("code", i);
                // Same guard as onPageFinished: an in-progress load 1 becomes (1 ^ 1) | 2 = 2, so
                // later finish or error callbacks for it are ignored until the next onPageStarted.
                if ((NBWebView.this.loadState & 4) != 4 && (NBWebView.this.loadState & 2) != 2 && (NBWebView.this.loadState & 1) == 1) {
                    new HippyViewEvent("onNavigationError").send(NBWebView.this, NBWebView.this.loadErrorMaps);
                    NBWebView.this.loadState = (NBWebView.this.loadState ^ 1) | 2;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Prefixes are tested in HashMap order, which is unspecified, so when two
                // registered prefixes both match a URL either one may be used.
                for (Map.Entry<String, String> entry : NBWebView.this.schemas.entrySet()) {
                    if (url.startsWith(entry.getKey())) {
                        TLog.d(NBWebView.TAG, "shouldOverrideUrlLoading, state=" + NBWebView.this.loadState);
                        // Handing a URL to another app ends the current navigation, so a pending
                        // load is reported as finished the same way onPageFinished does.
                        if ((NBWebView.this.loadState & 2) != 2 && (NBWebView.this.loadState & 4) != 4 && (NBWebView.this.loadState & 1) == 1) {
                            new HippyViewEvent("onFinishNavigation").send(NBWebView.this, new HippyMap());
                            NBWebView.this.loadState = (NBWebView.this.loadState ^ 1) | 4;
                        }
                        try {
                            Uri uri = Uri.parse(url);
                            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            // Returning true for every matched prefix, whether or not the activity
                            // started, keeps the web view from loading the scheme itself;
                            // unmatched URLs return false and load normally.
                            return true;
                        } catch (Exception e) {
                            TLog.d(NBWebView.TAG, "start act error, ex=" + e.getMessage());
                            if (TextUtils.isEmpty(entry.getValue())) {
                                return true;
                            }
                            // The fallback is loaded in this web view only when the activity could
                            // not be started and a non-empty fallback was registered.
                            webView.loadUrl(entry.getValue());
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            private IX5WebChromeClient.CustomViewCallback playController;

            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
                // Open the new window inside the same web view
                ((WebView.WebViewTransport) message.obj).setWebView(webView);
                // Sending the message delivers the transport back to the engine, which then loads
                // the new window into the web view set above.
                message.sendToTarget();
                return true;
            }

            @Override
            public void onHideCustomView() {
                if (NBWebView.this.playerView != null) {
                    NBWebView.this.windowManager.removeViewImmediate(NBWebView.this.playerView);
                    NBWebView.this.playerView = null;
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                // Without a window manager the custom view is not shown and its callback is not
                // kept.
                if (NBWebView.this.windowManager != null) {
                    NBWebView.this.windowManager.addView(view, new WindowManager.LayoutParams(2));
                    NBWebView.this.playerView = view;
                    NBWebView.this.fullScreen(view);
                    this.playController = customViewCallback;
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String s1, JsResult jsResult) {
                return super.onJsAlert(null, url, s1, jsResult);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        this.mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            }
        });
        configWebView(this.mWebView);
    }

    private void fullScreen(View view) {
        view.setSystemUiVisibility(5895);
    }

    private void configWebView(WebView webView) {
        if (webView != null) {
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setSupportMultipleWindows(false);
            // The video and scrollbar settings exist only on the X5 extension, so they are applied
            // only when it is available.
            if (webView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", true);
                data.putBoolean("supportLiteWnd", false);
                data.putInt("DefaultVideoScreen", 1);
                webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
                webView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
            }
        }
    }

    public void loadUrl(String url) {
        this.mWebView.loadUrl(url);
    }

    public void bgColor(int color) {
        this.mWebView.setBackgroundColor(color);
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return this.mGestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher gestureDispatcher) {
        this.mGestureDispatcher = gestureDispatcher;
    }

    /**
     * Registers or replaces the external-app handling for a URL prefix; a later call with the same
     * prefix overwrites its fallback URL.
     */
    public void addJumpItem(String scheme, String fallbackUrl) {
        this.schemas.put(scheme, fallbackUrl);
    }
}
