/*
 * Reads Android system properties through reflection, caching the looked-up class and method in
 * statics for later calls.
 */
package com.belmeno.mgpa.gradish;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    private static Class systemPropertiesClass;
    private static Method getMethod;
    public static String getSystemProperty(String key) {
        return getSystemProperty(key, null);
    }

    /**
     * Any failure, such as the class not existing off Android, prints the trace and returns null
     * rather than defValue; the one-argument form passes a null default.
     */
    public static String getSystemProperty(String key, String defValue) {
        String value = null;

        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
            }
            if (getMethod == null) {
                getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
            }
            value = (String) (getMethod.invoke(null, new Object[]{key, defValue}));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
