/*
 * Obtains a Facebook OAuth client code for the stored session, first from the server and, for
 * certain server error codes, through a web login flow. getFacebookOAuthClientCode stops early
 * when there is no session; otherwise it completes the callback directly from the server response.
 * On the fallback path, registerClientCodeCallback stores the caller's callback under
 * WEB_CLIENT_CODE before startAuthWebView launches NcCustomTabFragment. This order ensures a later
 * WEB_CLIENT_CODE invocation has a receiver. The callback maps that invocation's arguments to a
 * success or error result.
 */
package com.sybenex.android.mop

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.requests.SocialRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.InternalCallback
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.utils.NcResultBuilder

internal object SocialManager : BaseManager() {
    /**
     * Wraps the single login type code in a one-element list for LoginData.
     */
    internal fun startAuthWebView(activity: Activity, loginType: NcLoginType, action: Int) {
        val loginDataList = listOf(loginType.code)
        val loginData = LoginData(true, true, loginDataList, false)

        startCustomTabLoginWeb(activity, loginData, action, loginType.code)
    }

    /**
     * Returns true when the configured URL is null or empty.
     */
    internal fun isEmptyThirdPartyAuthWebUrl(): Boolean = TextUtils.isEmpty(NcEnvironment.get().thirdpartyAuthWebUrl)

    fun getFacebookOAuthClientCode(activity: Activity, callback: NcCallback, meta: MetaData) {
        val sessionId = NcPreference.getSession()
        // Without a session, the caller gets INVALID_SESSION and no request is sent.
        if (TextUtils.isEmpty(sessionId)) {
            callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_SESSION))
            return
        }

        SocialRequest.getAccessToken(
            NcLoginType.Facebook.code,
            sessionId,
            object : BaseHttpRequest.Listener {
                override fun onResponse(response: HttpResponse) {
                    val resultMap = response.data
                    // Null data, an empty token or any type other than "code" all produce
                    // INVALID_RESPONSE_DATA.
                    if (resultMap != null) {
                        val token = resultMap.optString("token")
                        val type = resultMap.optString("type")
                        //토큰이 존재하면서 타입이 code면 성공
                        if (!token.isNullOrEmpty() && type == "code") {
                            val result = NcJSONObject()
                            result.put("code", token)
                            callback.onCompleted(NcResultBuilder.buildSuccess(result))
                        } else {
                            callback.onCompleted(
                                NcResultBuilder.buildError(
                                    meta.apiDomain,
                                    NcError.Error.INVALID_RESPONSE_DATA
                                )
                            )
                        }
                    } else {
                        callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_RESPONSE_DATA))
                    }
                }

                override fun onError(response: HttpResponse) {
                    // The lambda reads the numeric "error" field; a missing error object gives
                    // null, which the list never contains, so that case falls to the plain error
                    // branch.
                    SocialManager.checkSessionError(response, { resultMap ->
                        val code = resultMap.error?.optInt("error")
                        val errorList = NcError.NP.NCSOCIAL_CLIENT_CODE_ERROR_LIST
                        if (errorList.contains(code)) {
                            // If no third-party auth URL is set, the web fallback is not started
                            // and the caller gets NOT_SET_SERVER_URL.
                            if (isEmptyThirdPartyAuthWebUrl()) {
                                callback.onCompleted(
                                    NcResultBuilder.buildError(
                                        meta.apiDomain,
                                        NcError.Error.NOT_SET_SERVER_URL,
                                        "3rd party auth web url is not set."
                                    )
                                )
                            } else {
                                // Registering before launching ensures a result arriving under
                                // WEB_CLIENT_CODE reaches this caller's callback.
                                registerClientCodeCallback(callback, meta.apiDomain)
                                startAuthWebView(activity, NcLoginType.Facebook, 2)
                            }
                        } else {
                            callback.onCompleted(NcResultBuilder.buildError(resultMap.error))
                        }
                    }, meta)
                }
            }
        ).execute(meta)
    }

    /**
     * Expects args of (Boolean success, then a String code on success or an Int error code on
     * failure). For example, (true, "abc") gives success with code "abc"; (true, "") gives "code
     * is invalid"; (true) alone gives "data is invalid"; (false, 5) maps 5 through getError; and
     * empty args give INVALID_RESPONSE_DATA.
     */
    internal fun registerClientCodeCallback(callback: NcCallback, apiDomain: Int) {
        InternalCallbackHelper.registerCallback(
            InternalCallbackHelper.CallbackId.WEB_CLIENT_CODE,
            object : InternalCallback {
                override fun callback(vararg args: Any?) {
                    if (args.isNotEmpty()) {
                        // A non-Boolean first argument casts to null and is handled as failure.
                        val isSuccess = args[0] as? Boolean
                        if (isSuccess == true) {
                            if (args.size > 1) {
                                val code = args[1] as? String
                                if (!TextUtils.isEmpty(code)) {
                                    val result = NcJSONObject()
                                    result.put("code", code)
                                    callback.onCompleted(NcResultBuilder.buildSuccess(result))
                                } else {
                                    callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_RESPONSE_DATA.errorCode, "code is invalid"))
                                }
                            } else {
                                val code = NcError.Error.INVALID_RESPONSE_DATA.errorCode
                                callback.onCompleted(NcResultBuilder.buildError(apiDomain, code, "data is invalid"))
                            }
                        } else {
                            if (args.size > 1) {
                                // A missing or non-Int error value becomes 0 before being mapped
                                // through getError.
                                val errorCode = args[1] as? Int ?: 0
                                callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.getError(errorCode)))
                            } else {
                                callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_RESPONSE_DATA))
                            }
                        }
                    } else {
                        callback.onCompleted(NcResultBuilder.buildError(apiDomain, NcError.Error.INVALID_RESPONSE_DATA))
                    }
                }
            }
        )
    }

    /**
     * Packs the login extras into a Bundle and starts NcCustomTabFragment as a single-top
     * activity; is_client_code is always true and is_transfer always false here.
     */
    private fun startCustomTabLoginWeb(
        activity: Activity,
        loginData: LoginData,
        action: Int,
        key_login_type: String
    ) {
        val bundle = Bundle().apply {
            putInt("extra_action", action)

            // The login type extra is left out when the key is empty.
            if (!TextUtils.isEmpty(key_login_type)) {
                putString("extra_key_login_type", key_login_type)
            }

            putSerializable("extra_key_login_data", loginData)
            putBoolean("extra_key_is_transfer", false)
            putBoolean("extra_key_is_client_code", true)
        }

        Utils.startNcSingleTopActivity(activity, NcCustomTabFragment::class.java, bundle)
    }
}
