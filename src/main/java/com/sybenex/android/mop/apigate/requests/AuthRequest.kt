/*
 * Builds NcHttpRequest objects for session, account, app and two-channel authentication endpoints.
 * Each function wraps a token argument in an NcAccessToken of type SESSION and chooses a path. The
 * inputs go either into a JSON body or to Utils.addParameterToUrl, in which case no body is
 * passed. The caller's listener is handed through unchanged. The functions share no state and
 * depend on no call order.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.NcLoginType
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject

import org.json.JSONArray
import org.json.JSONObject

object AuthRequest {

    // Authn Token
    @JvmStatic
    fun getAuthnToken(appId: String?, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // app_id is the only body field; the session token travels in the access token, not the
        // body.
        val jsonObject = NcJSONObject()
        jsonObject.put("app_id", appId)
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        return NcHttpRequest(1, "/sessions/v1.0/authn_token", jsonObject, accessToken, listener)
    }


    // Login Finish
    @JvmStatic
    fun loginFinish(sessionToken: String?, loginSessionId: String?, deviceToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        val jsonObject = NcJSONObject()
        jsonObject.put("login_session_id", loginSessionId)

        // An empty device token is left out just like a null one, so the body then holds only
        // login_session_id.
        if (deviceToken != null && !deviceToken.isEmpty()) {
            jsonObject.put("device_token", deviceToken)
        }

        val path = "/sessions/v1.0/sessions"
        return NcHttpRequest(1, path, jsonObject, accessToken, listener)
    }

    // Login Session Token
    @JvmStatic
    fun loginSessionToken(authnToken: String?, authProviderCode: String?,
                          persistent: Boolean, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // Provider codes that NcLoginType.get maps to one of these five types are never sent as
        // auth_provider_code.
        val invalidLoginTypeCodes = listOf(NcLoginType.Plaync, NcLoginType.NpEmail,
            NcLoginType.NpPhone, NcLoginType.Np, NcLoginType.Unknown)

        val jsonObject = NcJSONObject()
        // A blank code such as " " is rejected by isNullOrBlank before NcLoginType.get runs, and a
        // code mapping to Plaync is dropped; any other code is sent as given.
        if (!authProviderCode.isNullOrBlank() && !invalidLoginTypeCodes.contains(NcLoginType.get(authProviderCode))) {
            jsonObject.put("auth_provider_code", authProviderCode)
        }
        jsonObject.put("authn_token", authnToken)
        // persistent is sent as the integer 1 or 0.
        jsonObject.put("persistent", if (persistent) 1 else 0)
        // Unlike the other builders, the access token here wraps the authn token rather than a
        // session token.
        val accessToken: NcAccessToken = NcAccessToken(NcAccessToken.Type.SESSION, authnToken)

        return NcHttpRequest(1, "/sessions/v1.0/login_sessions;token", jsonObject, accessToken, listener)
    }

    // Logout
    @JvmStatic
    fun logout(sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // The path template goes to UrlFormatWithSession instead of being formatted here with
        // sessionToken, as refreshSession does.
        val url = NcHttpRequest.UrlFormatWithSession("/sessions/v1.0/%s")
        val accessToken: NcAccessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        // No body is sent; the leading argument matches the one deleteAccountMyExternalAccount
        // passes.
        return NcHttpRequest(3, url, null, accessToken, listener)
    }

    // Refresh session
    @JvmStatic
    fun refreshSession(sessionToken: String?, sessionSecret: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // The session token appears both in the path and in the access token; String.format writes
        // a null token as the text null.
        val url = String.format("/sessions/v1.0/%s", sessionToken)
        val accessToken: NcAccessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        val jsonObject = NcJSONObject()
        // The secret travels only in the body, never in the path.
        jsonObject.put("session_secret", sessionSecret)

        return NcHttpRequest(1, url, jsonObject, accessToken, listener)
    }

    // Get user credential
    @JvmStatic
    fun getUserCredential(sessionToken: String?, userId: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // userId fills the last path segment.
        val url = String.format("/account/v1.0/me/user_credentials/%s", userId)
        val accessToken: NcAccessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        return NcHttpRequest(0, url, null, accessToken, listener)
    }


    /**
     * The provider code goes into the path, and no body is sent.
     */
    fun deleteAccountMyExternalAccount(sessionToken: String?, authProviderCode: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val params = String.format("/account/v2.0/me/external_account/%s", authProviderCode)
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        return NcHttpRequest(3, params, null, accessToken, listener)
    }

    fun getAppIdGroupCode(sessionToken: String?, appId: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        // appId fills the path segment before group_code.
        val params = String.format("/apps/v1.0/%s/group_code", appId)

        return NcHttpRequest(0, params, null, accessToken, listener)
    }

    fun getCdstResult(twoChannelAuthSession: String, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        val jsonObject = NcJSONObject()
        jsonObject.put("two_channel_auth_session", twoChannelAuthSession)

        // The session id goes to Utils.addParameterToUrl to form the URL, and no body is passed;
        // getCheckMergeCondition and getMergeSubscription follow the same pattern.
        val url = Utils.addParameterToUrl("/two_channel_auth/v1.0/cdst/result", jsonObject)
        return NcHttpRequest(0, url, null, accessToken, listener)
    }

    fun getCheckMergeCondition(sessionToken: String?, checkType: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        val jsonObject = NcJSONObject()
        // action_type is fixed to merge, and only check_type varies between calls.
        jsonObject.put("action_type", "merge")
        jsonObject.put("check_type", checkType)

        val url = Utils.addParameterToUrl("/account/v2.0/merge/condition;check", jsonObject)
        return NcHttpRequest(0, url, null, accessToken, listener)
    }

    fun getMergeSubscription(subscriptionId: String, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        val jsonObject = NcJSONObject()
        jsonObject.put("subscription_id", subscriptionId)
        val url = Utils.addParameterToUrl("/account/v2.0/merge/subscription", jsonObject)
        return NcHttpRequest(0, url, null, accessToken, listener)
    }

    fun getObligations(sessionToken: String?, mergeSession: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        // mergeSession fills the path segment before obligations.
        val params = String.format("/account/v2.0/merge/%s/obligations", mergeSession)

        return NcHttpRequest(0, params, null, accessToken, listener)
    }

    fun postAccountMyExternalAccount(sessionToken: String?, authProviderCode: String, authnToken: String, appId: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val jsonObject = NcJSONObject()
        jsonObject.put("auth_provider_code", authProviderCode)
        jsonObject.put("authn_token", authnToken)
        jsonObject.put("app_id", appId)
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        // All four body values come from non-nullable parameters, so a Kotlin caller cannot pass
        // null for any of them.
        return NcHttpRequest(1, "/account/v2.0/me/external_account", jsonObject, accessToken, listener)
    }

    fun postCdstFinish(ticket: String, map: Map<String, Any?>?, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // A plain JSONObject, so map entries follow org.json put rules: a null value removes its
        // key, which also drops ticket if the map holds ticket with null, and a non-null value
        // under ticket replaces the argument.
        val jsonObject = JSONObject().put("ticket", ticket)

        if (map != null) {
            val keys = map.keys
            for (key in keys) {
                val value = map[key]
                // Empty keys are skipped, and every other key is copied, overwriting any earlier
                // value.
                if (key.isNotEmpty()) {
                    jsonObject.put(key, value)
                }
            }
        }

        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        return NcHttpRequest(1, "/two_channel_auth/v1.0/cdst/finish", jsonObject, accessToken, listener)
    }

    fun postCdstPinCode(twoChannelAuthSession: String, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // Chained put returns the same JSONObject, so the one-field body is built inline.
        val jsonObject = JSONObject().put("two_channel_auth_session", twoChannelAuthSession)
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        return NcHttpRequest(1, "/two_channel_auth/v1.0/cdst/pin_code", jsonObject, accessToken, listener)
    }

    fun postCdstPresent(pinCode: String, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        val jsonObject = JSONObject().put("pin_code", pinCode)
        return NcHttpRequest(1, "/two_channel_auth/v1.0/cdst/present", jsonObject, accessToken, listener)
    }

    fun postCdstStart(map: Map<String, Any?>?, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // The two defaults are put first, so a map entry named auth_type or auth_purpose overrides
        // them, and a null value for either removes it.
        val jsonObject = JSONObject()
            .put("auth_type", "pin_code")
            .put("auth_purpose", "login")
        if (map != null) {
            val keys = map.keys
            for (key in keys) {
                val value = map[key]
                if (key.isNotEmpty()) {
                    jsonObject.put(key, value)
                }
            }
        }

        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        return NcHttpRequest(1, "/two_channel_auth/v1.0/cdst/start", jsonObject, accessToken, listener)
    }

    fun postLoginSessionsPinCode(token: String, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val jsonObject = JSONObject()
            .put("pin_code_token", token)
            .put("persistent", "1")
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        return NcHttpRequest(1, "/sessions/v1.0/login_sessions;pin_code", jsonObject, accessToken, listener)
    }

    fun postMergeEnd(userASession: String, userAId: String, mergeSession: String, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val jsonObject = JSONObject()
            .put("merge_session", mergeSession)
            .put("user_id", userAId)
        // The access token comes from userASession; this builder takes no separate sessionToken
        // parameter.
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, userASession)

        return NcHttpRequest(1, "/account/v2.0/merge;end", jsonObject, accessToken, listener)
    }

    fun postMergeSessionGameAccount(sessionToken: String?, mergeSession: String, appGroupCode: String, gameAccountId: String,
                                    listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)
        val params = String.format("/account/v2.0/merge/%s/game_account", mergeSession)

        // Resulting body:
        // {"game_account_selection":[{"app_group_code":...,"game_account_id":...}]}, a one-element
        // array, while mergeSession goes in the path.
        val jsonObject = NcJSONObject()
        jsonObject.put("app_group_code", appGroupCode)
        jsonObject.put("game_account_id", gameAccountId)
        val jsonArray = JSONArray()
        jsonArray.put(jsonObject)
        val postObject = NcJSONObject()
        postObject.put("game_account_selection", jsonArray)

        return NcHttpRequest(1, params, postObject, accessToken, listener)
    }

    fun postMergeStart(sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        // The same action_type value that getCheckMergeCondition sends as a parameter is sent here
        // in the body.
        val jsonObject = JSONObject().put("action_type", "merge")
        return NcHttpRequest(1, "/account/v2.0/merge;start", jsonObject, accessToken, listener)
    }

    fun postSubscribeStatus(sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        val accessToken = NcAccessToken(NcAccessToken.Type.SESSION, sessionToken)

        // Same path as getMergeSubscription, but this sends a body with the fixed auth_type and
        // auth_purpose defaults of postCdstStart and no subscription_id.
        val jsonObject = JSONObject()
            .put("auth_type", "pin_code")
            .put("auth_purpose", "login")
        return NcHttpRequest(1, "/account/v2.0/merge/subscription", jsonObject, accessToken, listener)
    }
}
