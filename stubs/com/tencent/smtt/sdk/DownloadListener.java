// Stand-in for the X5 web view SDK (an outside SDK of its maker, not taken from a registry), over android.webkit:
// a link the page can't show, to be downloaded.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
