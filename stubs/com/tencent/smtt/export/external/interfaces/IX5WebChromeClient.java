// Stand-in for the X5 web view SDK (an outside SDK of its maker, not taken from a registry), over android.webkit:
// the callback that ends a full-screen view.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
