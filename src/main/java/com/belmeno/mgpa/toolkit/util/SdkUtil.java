/*
 * Each getter makes a named folder under the context's cache or files directory if absent and
 * returns its absolute path; AppUtil.init must run first or the getters throw.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.File;

/**
 * The SDK's folders under the app's private storage, created on demand.
 */
public final class SdkUtil {
    private static String dir(File base, String name) {
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getCacheDir() {
        return dir(AppUtil.getAppContext().getCacheDir(), "mgpa");
    }

    public static String getPreDownloadDir() {
        return dir(AppUtil.getAppContext().getFilesDir(), "mgpa_predownload");
    }
}
