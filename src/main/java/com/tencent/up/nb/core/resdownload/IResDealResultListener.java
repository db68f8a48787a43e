package com.tencent.up.nb.core.resdownload;

/**
 * Told the outcome of a bundle download: state 0 or more is success with path the unpacked
 * directory (ending with a separator); -1 the download failed, -2 the md5 did not match, -3 the
 * unzip failed.
 */
public interface IResDealResultListener {
    void onResDownloadFinish(String url, int state, String path);
}
