/*
 * Encrypts and decrypts strings with a symmetric key. encryptToBase64 draws a fresh 16-byte IV on
 * each call, so the same text and key give different output each time. decryptFromBase64 reads the
 * IV back from the first 16 decoded bytes and decrypts the rest, so it accepts only output in that
 * layout. Input shorter than the IV, bad padding or a malformed key surfaces as an exception to
 * the caller.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a random IV written before the cipher text, all in Base64. The key string is
 * hashed with SHA-256 to 16 bytes, so any key length works.
 */
public final class AESUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // The first 16 digest bytes form a 128-bit AES key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encryptToBase64(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        // NO_WRAP keeps the result on one line, and decryption decodes with the same flag.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptFromBase64(String base64, String key) throws Exception {
        byte[] in = Base64.decode(base64, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, 16));
        // Offset 16 skips the IV; the remaining length must be a multiple of 16 for CBC with
        // padding to succeed.
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
