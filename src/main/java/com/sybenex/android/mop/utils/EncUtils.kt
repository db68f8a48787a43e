/*
 * Parses a Base64 X.509 RSA public key and encrypts a string with such a key, returning Base64
 * text; callers get the key from getPublicKey and pass it to encrypt.
 */
package com.sybenex.android.mop.utils

import android.util.Base64

import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object EncUtils {
    @JvmStatic
    @Throws(
        IllegalArgumentException::class,
        BadPaddingException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        UnsupportedEncodingException::class,
        IllegalBlockSizeException::class
    )
    fun encrypt(input: String, publicKey: PublicKey): String {
        val bot = input.toByteArray(Charsets.UTF_8)

        // With this transformation the whole UTF-8 input goes through one doFinal call, so it must
        // fit within the key's modulus size or the cipher throws.
        val cipher=Cipher.getInstance("RSA/None/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)

        // The result is Base64 with no trailing '=' characters.
        return Base64.encodeToString(cipher.doFinal(bot), Base64.NO_PADDING)
    }

    @JvmStatic
    @Throws(
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class
    )
    fun getPublicKey(publicKey: String): PublicKey {
        // The decoded bytes must be an X.509 encoding of an RSA key, or generatePublic throws
        // InvalidKeySpecException.
        val byteKey = Base64.decode(publicKey, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(byteKey)
        return KeyFactory.getInstance("RSA").generatePublic(x509KeySpec)
    }
}
