/*
 * Shared tag and prefix strings; TAG and TAG_PREFIX hold the same value.
 */
package com.belmeno.mgpa.gradish;

public final class Constants {
    public static final String TAG = "MGPA";
    public static final String LOG_TAG = "MGPA_LOG";
    public static final String TAG_PREFIX = "MGPA";
    public static final String prefix = "mgpa";
}
