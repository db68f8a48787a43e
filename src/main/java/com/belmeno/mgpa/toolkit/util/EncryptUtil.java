/*
 * Hashes text with MD5 into lower-case hex.
 */
package com.belmeno.mgpa.toolkit.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class EncryptUtil {
    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Each of the 16 digest bytes becomes two hex digits, 32 in all; %02x keeps the
            // leading zero, so byte 0x0a gives "0a".
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
