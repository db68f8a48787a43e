// Stand-in for the X5 web view SDK (an outside SDK of its maker, not taken from a registry), over android.webkit:
// the X5 core's extra calls (never handed out here: there is no X5 core).
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle data);

    void setScrollBarFadingEnabled(boolean enabled);
}
