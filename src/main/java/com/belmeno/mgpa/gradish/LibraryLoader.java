/*
 * Loads a native library by name and turns any Throwable, including a missing or unlinkable
 * library, into a logged false result.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

import com.belmeno.mgpa.toolkit.util.LogUtil;

public final class LibraryLoader {
    /**
     * False when the library can't be found or linked.
     */
    public static boolean load(Context context, String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable t) {
            LogUtil.error("load library " + libName + " failed: " + t);
            return false;
        }
    }
}
