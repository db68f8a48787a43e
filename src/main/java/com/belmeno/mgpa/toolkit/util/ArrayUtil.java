/*
 * Joins a float array into one string, with the separator placed only between neighbours.
 */
package com.belmeno.mgpa.toolkit.util;

public final class ArrayUtil {
    /**
     * Joins the values with the separator, e.g. {30.0, 29.5} and "_" give "30.0_29.5".
     */
    public static String floatArrayToString(float[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives an empty string; a null array throws.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
