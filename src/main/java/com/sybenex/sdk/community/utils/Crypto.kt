/*
 * Turns strings into RSA or AES cipher text and back through the JCA Cipher API, with keys passed
 * as text. toPublicKey and toPrivateKey decode RSA key text as Base64 into X.509 or PKCS#8 keys,
 * while decryptAES uses its key text's bytes directly. encryptRSA, decryptRSA and decryptAES each
 * return null for a null argument and catch every exception, logging it through CLog and returning
 * null. Encrypted output leaves as URL-safe unpadded Base64, while decryption input is read as
 * standard Base64.
 */
package com.sybenex.sdk.community.utils

import android.util.Base64
import java.security.Key
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

private const val TAG = "Crypto"

fun encryptRSA(plain: String?, rsaAlgorithm: String?): String? {
    return if (plain == null || rsaAlgorithm == null) {
        null
    } else try {
        val plainBytes = plain.toByteArray(charset("UTF-8"))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        // toPublicKey logs and returns null for key text it cannot parse; that null reaches init
        // here, and any throw is caught below.
        cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(rsaAlgorithm))
        val encryptedBytes = cipher.doFinal(plainBytes)
        val cipherText = base64UrlEncode(encryptedBytes)
        CLog.d(TAG, "encryptRSA : $cipherText")
        cipherText
    } catch (e: Exception) {
        CLog.e(TAG, e)
        null
    }
}

fun decryptRSA(encrypted: String?, rsaAlgorithm: String?): String? {
    return if (encrypted == null || rsaAlgorithm == null) {
        null
    } else try {
        val encryptedBytes: ByteArray = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, toPrivateKey(rsaAlgorithm))
        val decryptedBytes = cipher.doFinal(encryptedBytes)
        val plain = String(decryptedBytes)
        CLog.d(TAG, "decryptRSA")
        plain
    } catch (e: Exception) {
        CLog.e(TAG, e)
        null
    }
}

fun decryptAES(encrypted: String?, aesAlgorithm: String?): String? {
    return if (encrypted == null || aesAlgorithm == null) null else try {
        // AES takes 16-, 24- or 32-byte keys, but CBC also needs a 16-byte IV built from these
        // same bytes, so only key text encoding to exactly 16 bytes passes init; other lengths
        // throw and give null.
        val secretKeySpec = SecretKeySpec(aesAlgorithm.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The key bytes are also used as the IV.
        val ivParameterSpec = IvParameterSpec(aesAlgorithm.toByteArray())
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
        val decodeEncrypted: ByteArray = Base64.decode(encrypted, Base64.NO_WRAP)
        val plain = String(cipher.doFinal(decodeEncrypted))
        CLog.d(TAG, "decryptAES")
        plain
    } catch (e: Exception) {
        CLog.e(TAG, e)
        null
    }
}

/**
 * The regex drops the line breaks URL_SAFE still inserts and the '=' padding: 256 bytes encode to
 * 344 characters ending in "==", leaving 342.
 */
fun base64UrlEncode(plainBytes: ByteArray): String = 
    Base64.encodeToString(plainBytes, Base64.URL_SAFE).replace("(\\r?\\n|=)".toRegex(), "")

/**
 * Expects Base64 of a PKCS#8 DER key; any failure is logged and returns null instead of throwing.
 */
private fun toPrivateKey(rsaAlgorithm: String): Key? = try {
    val encodedBytes = Base64.decode(rsaAlgorithm.toByteArray(), Base64.NO_WRAP)
    val pkcs8EncodedKeySpec = PKCS8EncodedKeySpec(encodedBytes)
    val keyFactory = KeyFactory.getInstance("RSA")
    keyFactory.generatePrivate(pkcs8EncodedKeySpec)
} catch (e: Exception) {
    CLog.e(TAG, e)
    null
}

private fun toPublicKey(rsaAlgorithm: String): Key? = try {
    val encodedBytes = Base64.decode(rsaAlgorithm.toByteArray(), Base64.NO_WRAP)
    val x509EncodedKeySpec = X509EncodedKeySpec(encodedBytes)
    val keyFactory = KeyFactory.getInstance("RSA")
    keyFactory.generatePublic(x509EncodedKeySpec)
} catch (e: Exception) {
    CLog.e(TAG, e)
    null
}

fun String.base64UrlEncode(): String = base64UrlEncode(this.toByteArray())

const val SYMMETRIC_KEY =
    "PLACEHOLDER_PKCS8_PRIVATE_KEY_BASE64"
