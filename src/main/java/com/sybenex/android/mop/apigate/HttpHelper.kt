/*
 * Builds the values for the Authorization and User-Agent headers. buildJwtHeader base64url-encodes
 * a JSON header and a JSON claim set and joins them with a dot. It then signs that text with
 * SHA256withRSA, using a PKCS#8 RSA private key decoded from appSignature, and appends the encoded
 * signature. buildBearerHeader only adds the Bearer prefix to the token.
 */
package com.sybenex.android.mop.apigate

import android.util.Base64
import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.LogUtils
import com.android.volley.AuthFailureError
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import org.json.JSONObject

internal object HttpHelper {
    private val TAG: String = HttpHelper::class.java.simpleName

    /**
     * 요청에 사용할 User-Agent 값을 만든다.
     */
    @JvmStatic
    fun buildUserAgent(): String {
        return Utils.getCustomUserAgent()
    }

    /**
     * The string template renders a null value as the text null.
     */
    internal fun buildBearerHeader(value: String?): String {
        return "Bearer $value"
    }

    /**
     * URL-safe Base64 로 인코딩하고 개행과 '=' 패딩을 제거한다.
     */
    private fun base64UrlEncode(bytes: ByteArray): String {
        // Android's URL_SAFE flag still wraps lines and adds padding, so both are stripped: the
        // single byte "a" encodes to YQ== and leaves YQ.
        return Base64.encodeToString(bytes, Base64.URL_SAFE).replace("(\\r?\\n|=)"
            .toRegex(), "")
    }

    private fun base64UrlEncode(s: String): String {
        val bytes = s.toByteArray(Charsets.UTF_8)
        return base64UrlEncode(bytes)
    }

    internal fun buildJwtHeader(
        token: NcAccessToken?,
        paramsJson: JSONObject,
        appId: String?,
        appSignature: String?
    ): String {
        val sb = StringBuilder()
        try {
            val header = JSONObject()
            header.put("alg", "RS256")
            header.put("typ", "JWT")

            val encodedHeader = base64UrlEncode(header.toString())

            val claimSet = JSONObject()
            claimSet.put("iss", appId)
            // Seconds since the epoch, as a string: 12345678 ms becomes "12345".
            claimSet.put("iat", (System.currentTimeMillis() / 1000).toString())
            // org.json drops a key that is put with null, so with no token the typ claim is left
            // out, and a null appId likewise leaves out iss.
            claimSet.put("typ", token?.type?.code)

            if (token != null && !token.value.isNullOrEmpty()) {
                claimSet.put("access_token", token.value)
            }

            // request key 가 정의 되어 있음
            // params 가 있을 경우에만 정의 한다.
            if (paramsJson.length() > 0) {
                claimSet.put("request", paramsJson)
            }

            val encodedClaims = base64UrlEncode(claimSet.toString())

            sb.append(encodedHeader)
            sb.append(".")
            sb.append(encodedClaims)

            val encodedVal = sb.toString()

            @Suppress("SpellCheckingInspection")
            val keyFac = KeyFactory.getInstance("RSA")

            // appSignature must hold base64 PKCS#8 key bytes; a null or malformed value throws
            // here and is rethrown as AuthFailureError.
            val keySpec =
                PKCS8EncodedKeySpec(Base64.decode(appSignature, Base64.NO_WRAP))
            val key: PrivateKey = keyFac.generatePrivate(keySpec)

            val alg = "SHA256withRSA"

            val signature = Signature.getInstance(alg)
            signature.initSign(key)

            // The signature covers the UTF-8 bytes of the text header.claims.
            signature.update(encodedVal.toByteArray(Charsets.UTF_8))
            val signatureValue = signature.sign()

            val encodedSignature = base64UrlEncode(signatureValue)
            sb.append(".")
            sb.append(encodedSignature)
        } catch (e: Exception) {
            LogUtils.e(TAG, "buildJwtHeader", e)
            throw AuthFailureError("buildJwtHeader", e)
        }

        // Any failure is logged and thrown as AuthFailureError, which the request reports to its
        // listener as an error, so only a signed "JWT header.claims.signature" is returned.
        return "JWT $sb"
    }
}
