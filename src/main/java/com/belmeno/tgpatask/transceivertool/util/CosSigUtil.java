/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, so the file is never
 * loaded whole, and returns the digest as 32 lower-case hex characters, or an empty string when
 * the file can't be read.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class CosSigUtil {
    /** Lower-case hex MD5 of the file; "" when it can't be read. */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md5.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // For a byte of -1, Byte formatting adds 256 and gives "ff", so no minus sign
                // appears.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
