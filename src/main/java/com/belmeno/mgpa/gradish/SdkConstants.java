/*
 * SDK name and lowercase prefix; the name is used to build ini setting keys.
 */
package com.belmeno.mgpa.gradish;

public final class SdkConstants {
    public static final String SDK_NAME = "MGPA";
    public static final String SDK_PREFIX = "mgpa";
}
