/*
 * Computes MD5 digests as 32 lower-case hex characters, for text, files or streams. File hashing
 * goes through the same buffered loop as streams. Each call builds its own MessageDigest, so no
 * state is shared between calls.
 */
package com.tencent.up.nb.core.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string (its UTF-8 bytes), a file's or a stream's contents.
 */
public class MD5Util {

    public static String getMD5(String text) {
        MessageDigest digest = newDigest();
        // String.valueOf turns a null text into "null", so getMD5(null) hashes those four
        // characters.
        digest.update(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    public static String getFileMD5(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return getStreamMD5(in);
        }
    }

    /** Reads the stream to its end; the caller closes it. */
    public static String getStreamMD5(InputStream in) throws java.io.IOException {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The Java platform is required to provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking gives 0..255 and %02x pads to two digits, so the byte 10 becomes "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
