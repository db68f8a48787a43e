/*
 * Closes any AutoCloseable, doing nothing for null and swallowing any Exception from close.
 */
package com.belmeno.mgpa.toolkit.util;

public final class CloserUtil {
    /**
     * Null-safe and quiet.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
