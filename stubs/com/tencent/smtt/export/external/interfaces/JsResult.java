// Stand-in for the X5 web view SDK (an outside SDK of its maker, not taken from a registry), over android.webkit:
// the answer to a page's alert or confirm dialog.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
