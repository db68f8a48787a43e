/*
 * Account operations on an existing session: linking and unlinking external identity providers,
 * finishing a transfer-account login, showing stored sessions for quick login, and the PIN-code
 * screens used to merge accounts. Most public entry points read the stored session from
 * NcPreference first and take logoutInternalWithCallback when it is missing. Results go back to
 * the caller through its NcCallback, built with NcResultBuilder. The merge flow shares state
 * across calls: showPinCodeInputForAccountMerging records the values the presenter reports after
 * PIN input, and mergeAccount later reads and clears them, so input must finish before merging.
 * The stored-sessions dialog lives in one field that is cleared on dismissal and on login.
 */
package com.sybenex.android.mop

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.extensions.loge
import com.sybenex.android.mop.extensions.logd
import com.sybenex.android.mop.internal.InternalCallback
import com.sybenex.android.mop.internal.InternalCallbackHelper
import com.sybenex.android.mop.ui.auth.ShowPinCodeForAccountMergingActivity
import com.sybenex.android.mop.ui.auth.presenter.ShowPinCodeForAccountMergingPresenter
import com.sybenex.android.mop.utils.JsonUtils
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONException
import org.json.JSONObject

/**
 * Registered as a login-state listener so that a completed login closes the stored-sessions
 * dialog; logout needs no action here.
 */
object AuthManagerNew : BaseManager(), BaseManager.OnLoginStateChangeListener {
    private val TAG: String = AuthManagerNew::class.java.simpleName
    /**
     * Kept between calls so repeated showStoredSessionsForLogin calls reuse one dialog; null means
     * no dialog is held.
     */
    private var showStoredSessionsDialog: NcSimpleLoginDialogFragment? = null
    private const val KEY_LOGIN_TYPE         = "login_type"

    /**
     * TextUtils.isEmpty treats both a null and a zero-length URL as empty, so either one blocks
     * the web login.
     */
    private fun isEmptyThirdPartyAuthWebUrl(): Boolean {
        var `is` = false
        if (TextUtils.isEmpty(NcEnvironment.get().thirdpartyAuthWebUrl)) {
            `is` = true
        }
        return `is`
    }

    @JvmStatic
    fun linkExternalAccount(activity: Activity, paramLoginType: String, callback: NcCallback, meta: MetaData) {
        val session = NcPreference.getSession()
        val ncLoginType = NcLoginType.get(paramLoginType)

        // A missing session and a login type string that NcLoginType.get cannot resolve both end
        // in the logout path, which reports to the callback instead of attempting the link.
        if (TextUtils.isEmpty(session) || ncLoginType == null) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }


        when (ncLoginType) {
            NcLoginType.Google -> {
                // The Google module callback is looked up at call time; the !! throws if that
                // module has not registered one. The call with 20005 runs only after the call with
                // 20002 completes, and the first call's result is not inspected.
                val mInternalCallback = InternalCallbackHelper.getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH)
                mInternalCallback!!.callback(20002, activity, NcCallback {
                    mInternalCallback.callback(20005, activity, NcCallback {
                        if (it.hasError()) {
                            loge(TAG, "linkExternalAccount/loginGoogle - Error : " + it.getError())
                            setCallbackBuildError(meta.apiDomain, it, callback)
                        } else {
                            logd(TAG, "linkExternalAccount/loginGoogle - Success.")
                            try {
                                // getString throws JSONException when the token key is absent,
                                // which lands in the catch and is reported as INVALID_JSON_DATA.
                                // Example: a token "abc" gives "id_token=abc", which Base64 with
                                // NO_WRAP turns into "aWRfdG9rZW49YWJj", with no line breaks in
                                // the request value.
                                val idTokenPair: String = "id_token=" + it.data.getString("google_id_token")
                                val content = idTokenPair.toByteArray(Charsets.UTF_8)

                                val authnToken = Base64.encodeToString(content, Base64.NO_WRAP)
                                logd(TAG, "authn_token created")
                                AuthRequest.postAccountMyExternalAccount(session, NcLoginType.Google.code, authnToken, NcPlatformSdk.getAppIdInternal(),
                                object : BaseHttpRequest.Listener {
                                    override fun onError(response: HttpResponse) {
                                        // Errors are handed to checkSessionError, and whatever
                                        // data it passes back is wrapped as an error result for
                                        // the caller.
                                        checkSessionError(response, com.sybenex.android.mop.BaseManager.CheckSessionCallback { data -> callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, data)) }, meta)
                                    }

                                    override fun onResponse(response: HttpResponse) {
                                        // Success reports only the linked login type code; nothing
                                        // from the server response body is passed on.
                                        val jSONObject = NcJSONObject()
                                        jSONObject.put(KEY_LOGIN_TYPE, NcLoginType.Google.code)
                                        callback.onCompleted(NcResultBuilder.buildSuccess(jSONObject))
                                    }
                                }
                            ).execute(meta)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_JSON_DATA))

                            }

                        }
                    }, 1, meta)
                }, meta)

            }

            // Providers linked through a browser login; their action codes are chosen in
            // loginThirdPartyAuthWebForLink.
            NcLoginType.Nintendo,
            NcLoginType.Twitter,
            NcLoginType.Line,
            NcLoginType.Appleid,
            NcLoginType.Facebook,
            NcLoginType.Vk,
            NcLoginType.PlayStation,
            NcLoginType.XBox,
            NcLoginType.Steam -> loginThirdPartyAuthWebForLink(activity, session, ncLoginType, callback, meta)

            // Types that cannot be linked as an external account are rejected with
            // INVALID_PARAMETER before any request is made.
            NcLoginType.Unknown,
            NcLoginType.Guest,
            NcLoginType.Beanfun,
            NcLoginType.Plaync,
            NcLoginType.NpPhone,
            NcLoginType.NpEmail,
            NcLoginType.NpAccount,
            NcLoginType.Np,
            NcLoginType.Nct,
            NcLoginType.Ncj -> {
                callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER))
                return
            }
            else -> {
            }
        }
    }





    /**
     * Requires both a stored session and the session info AuthManager kept from account creation;
     * either one missing ends early with the matching error.
     */
    @JvmStatic
    fun loginByTransferAccountSession(callback: NcCallback, meta: MetaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        val createdSessionInfo = AuthManager.get().getCreatedSessionInfo()
        if (createdSessionInfo == null) {
            callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.SESSION_NOT_CREATED))
            return
        }

        // The outgoing user's record and, for a guest, the guest token are removed while getUserId
        // and getLoginType still describe that account, before logoutInternal runs.
        NcPreference.removeUser(NcPreference.getUserId())

        if (NcLoginType.get(NcPreference.getLoginType()) == NcLoginType.Guest) {
            NcPreference.removeGuestToken()
        }

        logoutInternal()


        // The reply is built from the created session info; optString yields an empty string for
        // any key it lacks.
        val outData = NcJSONObject()
        outData.put("game_account_id", createdSessionInfo.optString("game_account_id"))
        outData.put("user_name", createdSessionInfo.optString("user_name"))
        outData.put("login_name", createdSessionInfo.optString("login_name"))
        // Logs in with the login type saved for the transfer and the created session info.
        loginInternal(NcPreference.getTempTransferAccountLoginType(), createdSessionInfo)

        // Clearing the stored info makes a second call fail with SESSION_NOT_CREATED instead of
        // reusing it.
        AuthManager.get().setCreatedSessionInfo(null)
        callback.onCompleted(NcResultBuilder.buildSuccess(outData))
    }

    /**
     * Opens the provider's login page for linking and reports the outcome through the WEB_LOGIN
     * internal callback registered here, so that callback must be in place before the page starts.
     */
    private fun loginThirdPartyAuthWebForLink(paramActivity: Activity, paramString: String, paramNcLoginType: NcLoginType, paramNcCallback: NcCallback, meta: MetaData) {

        if (isEmptyThirdPartyAuthWebUrl()) {
            responseLoginUrlError(meta.apiDomain, paramNcCallback)
            return
        }

        // Cookies are cleared first so the login page starts without cookies left from earlier web
        // sessions.
        Utils.removeAllCookies()
        // The caller is also registered under the Login callback id.
        CallbackHelper.get().registerCallback(CallbackHelper.CallbackId.Login, paramNcCallback)
        // Receives the result of the web login started below
        InternalCallbackHelper.registerCallback(
            InternalCallbackHelper.CallbackId.WEB_LOGIN,
            object : InternalCallback {
                override fun callback(vararg params: Any?) {
                    // A first argument that is missing or not an NcResult is dropped silently, and
                    // the caller receives nothing from this path.
                    val result = params.firstOrNull() as? NcResult ?: return
                    if (result.hasError()) {
                        setCallbackBuildError(meta.apiDomain, result, paramNcCallback)
                    } else {
                        val jSONObject = NcJSONObject()
                        jSONObject.put(KEY_LOGIN_TYPE, paramNcLoginType.getCode())
                        paramNcCallback.onCompleted(NcResultBuilder.buildSuccess(jSONObject))
                    }
                }
            }
        )

        // The defaults apply only when no branch below matches. Example: Appleid sets action 107
        // and code 6, so startLoginWeb receives 6 as its action and 107 as its actionCode; Twitter
        // keeps 199 and goes to startCustomTabLoginWeb with 4.
        var loginActionCode = 99
        var action = 199
        when (paramNcLoginType) {
            NcLoginType.Nintendo -> {
                action = 199
                loginActionCode = 15
            }
            NcLoginType.Twitter -> {
                action = 199
                loginActionCode = 4
            }
            NcLoginType.Line  -> {
                action = 199
                loginActionCode = 5
            }
            NcLoginType.Appleid -> {
                action = 107
                loginActionCode = 6
            }
            NcLoginType.Facebook -> {
                action = 199
                loginActionCode = 2
            }
            NcLoginType.Vk -> {
                action = 109
                loginActionCode = 9
            }
            NcLoginType.PlayStation -> {
                action = 199
                loginActionCode = 12
            }
            NcLoginType.XBox  -> {
                action = 111
                loginActionCode = 13
            }
            NcLoginType.Steam -> {
                action = 112
                loginActionCode = 14
            }
            else -> {
            }
        }
        // 199 marks logins handled in a custom tab instead of the web view
        if (199 == action) {
            startCustomTabLoginWeb(paramActivity, loginActionCode, paramNcLoginType.getCode())
        } else
            startLoginWeb(paramActivity, loginActionCode, action, paramNcLoginType.getCode())
        return
    }

    /**
     * Runs the merge through a presenter built without parameters, feeding it the values saved
     * after PIN input; any value not saved is passed as an empty string. On completion both the
     * presenter field and the saved values are cleared before the caller is told.
     */
    @JvmStatic
    fun mergeAccount(targetGameAccountId: String, callback: NcCallback, meta: MetaData) {
        val presenter = ShowPinCodeForAccountMergingPresenter(null, meta, { data ->
            showPinCodeForAccountMergingPresenter = null
            showPinCodeDataAfterInputCompleted = null
            callback.onCompleted(data)
        })

        presenter.pinCodeAction = ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.MergeAccount
        presenter.pinCodeActionListener.mergeAccount(targetGameAccountId, showPinCodeDataAfterInputCompleted?.currentMergeSession ?: "", showPinCodeDataAfterInputCompleted?.userAUserId ?: "", showPinCodeDataAfterInputCompleted?.userASession ?: "", showPinCodeDataAfterInputCompleted?.userASessionSecret ?:  "")

        showPinCodeForAccountMergingPresenter = presenter
        return
    }



    /**
     * Reports NOT_SET_SERVER_URL with a fixed message through sendErrorCallback.
     */
    private fun responseLoginUrlError(apiDomain: Int, paramNcCallback: NcCallback) {
        val message = "Third party login web url is not set."
        loge(TAG, message)
        sendErrorCallback(apiDomain, NcResultBuilder.buildError(apiDomain, NcError.Error.NOT_SET_SERVER_URL, message), paramNcCallback)
        return
    }

    /**
     * Stores the presenter in the shared field before opening the PIN screen; the field is cleared
     * when the presenter reports completion, before the caller's callback runs.
     */
    @JvmStatic
    fun showPinCodeForAccountMerging(activity: Activity, paramMap: Map<String, Any>?, callback: NcCallback, meta: MetaData) {
        val presenter = ShowPinCodeForAccountMergingPresenter(paramMap, meta, { data ->
            showPinCodeForAccountMergingPresenter = null
            callback.onCompleted(data)

        })
        presenter.pinCodeAction = ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.ShowPinCode

        showPinCodeForAccountMergingPresenter = presenter

        ShowPinCodeForAccountMergingActivity.open(activity)
    }

    /**
     * Presenter for the PIN flow in progress, set by the three merge entry points and cleared by
     * their completion callbacks.
     */
    var showPinCodeForAccountMergingPresenter: ShowPinCodeForAccountMergingPresenter? = null

    /**
     * Values reported when PIN input finishes; the fields are mutable so the listener can fill an
     * existing instance in place.
     */
    private data class ShowPinCodeDataAfterInputCompleted(
            var currentMergeSession: String? = null,
            var userAUserId: String? = null,
            var userASession: String? = null,
            var userASessionSecret:  String? = null
    )

    /**
     * Null until showPinCodeInputForAccountMerging creates it; mergeAccount reads it and clears it
     * when the merge completes.
     */
    private var showPinCodeDataAfterInputCompleted: ShowPinCodeDataAfterInputCompleted? = null

    @JvmStatic
    fun showPinCodeInputForAccountMerging(activity: Activity, paramMap: Map<String, Any>?, callback: NcCallback, meta: MetaData) {
        // Reset to empty strings at the start, so values from an earlier flow are not carried into
        // a later merge.
        showPinCodeDataAfterInputCompleted = ShowPinCodeDataAfterInputCompleted("", "", "", "")
        val presenter = ShowPinCodeForAccountMergingPresenter(paramMap, meta, { data ->
            run {
                showPinCodeForAccountMergingPresenter = null
                callback.onCompleted(data)
            }
        })

        presenter.pinCodeAction = ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.ShowPinCodeInput

        // Copies the four values the presenter reports into the shared holder, where mergeAccount
        // reads them later.
        presenter.setPinCodeInputCompletedListener { currentMergeSession: String?, userAUserId: String?, userASession: String?, userASessionSecret: String? ->
            run {
                showPinCodeDataAfterInputCompleted?.currentMergeSession = currentMergeSession
                showPinCodeDataAfterInputCompleted?.userAUserId = userAUserId
                showPinCodeDataAfterInputCompleted?.userASession = userASession
                showPinCodeDataAfterInputCompleted?.userASessionSecret = userASessionSecret
            }
        }

        showPinCodeForAccountMergingPresenter = presenter

        ShowPinCodeForAccountMergingActivity.open(activity)
    }



    /**
     * Verifies the session first and then chooses by userListSize rather than by the verification
     * result: an empty list returns EMPTY_STORED_SESSIONS; otherwise the dialog is created once,
     * given a listener and added unless it is already showing. The Boolean is passed straight to
     * the dialog factory.
     */
    @JvmStatic
    fun showStoredSessionsForLogin(activity: Activity, paramBoolean: Boolean, callback: NcCallback, meta: MetaData) {
        AuthManager.get().initCustomParams()
        AuthManager.get().verifySession(NcCallback {
            if (userListSize < 1) {
                callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.EMPTY_STORED_SESSIONS))
                dismissShowStoredSessionsDialog()
            } else {
                resetPushData()
                if (showStoredSessionsDialog == null)
                    showStoredSessionsDialog = NcSimpleLoginDialogFragment.newInstance(null, meta, paramBoolean)

                if (showStoredSessionsDialog != null) {
                    showStoredSessionsDialog!!.setOnEventListener(object : NcSimpleLoginDialogFragment.OnEventListener {
                        override fun onAddAccountButton() {
                            callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.NEED_ANOTHER_LOGIN))
                            dismissShowStoredSessionsDialog()
                        }

                        override fun onCallbackComplete(paramAnonymousNcResult: NcResult?) {
                            if (paramAnonymousNcResult != null && paramAnonymousNcResult.isSucceed()) {
                                val jSONObject = NcJSONObject()
                                // user_id is read in both cases, because it also keys the custom
                                // parameter lookup below.
                                val userId = paramAnonymousNcResult.data.optString("user_id")
                                if (NcEnvironment.get().isBasedOnUserId)
                                    jSONObject.put("user_id", userId)
                                else
                                    jSONObject.put("game_account_id", paramAnonymousNcResult.data.optString("game_account_id"))
                                jSONObject.put("login_name", paramAnonymousNcResult.data.optString("login_name"))
                                jSONObject.put("user_name", paramAnonymousNcResult.data.optString("user_name"))
                                val loginCustomParams = getLoginCustomParams(userId)

                                // Stored custom parameters for this user are appended after the
                                // standard fields, one entry at a time.
                                if (loginCustomParams != null && loginCustomParams.length() > 0) {
                                    val iterator = JsonUtils.jsonToMap(loginCustomParams).entries.iterator()
                                    while (iterator.hasNext()) {
                                        val entry = iterator.next()
                                        jSONObject.put(entry.key, entry.value)
                                    }
                                }

                                callback.onCompleted(NcResultBuilder.buildSuccess(jSONObject))
                            } else {
                                // A null or failed result is forwarded as an error.
                                setCallbackBuildError(meta.apiDomain, paramAnonymousNcResult, callback)
                            }

                            dismissShowStoredSessionsDialog()
                        }

                        override fun onClose() {
                            // Closing reports USER_CANCELED only when the dialog marks itself
                            // cancelled; other closes send nothing from here.
                            if (showStoredSessionsDialog != null && showStoredSessionsDialog!!.isCancelled)
                                callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.USER_CANCELED))
                            dismissShowStoredSessionsDialog()
                        }
                    })
                }
                val localFragmentManager = activity.fragmentManager
                // The dialog is added only when a fragment manager exists and the dialog is not
                // already added; commitAllowingStateLoss lets the commit go ahead even after the
                // activity has saved its state.
                if ((localFragmentManager != null) && ((showStoredSessionsDialog == null) || (!showStoredSessionsDialog!!.isAdded))) {
                    localFragmentManager.beginTransaction().add(showStoredSessionsDialog, "nc_simple_login_dialog_fragment_key").commitAllowingStateLoss()
                } else {
                    LogUtils.e(TAG, "SimpleLoginDialogFragment is already added.")
                }
            }
        }, meta)
    }

    /**
     * Starts the custom-tab login as a single-top activity; unlike startLoginWeb it always sets
     * the transfer flag and passes no action_code.
     */
    private fun startCustomTabLoginWeb(paramActivity: Activity, action: Int, loginType: String) {
        val bundle = Bundle()
        bundle.putInt("extra_action", action)
        if (!TextUtils.isEmpty(loginType)) {
            bundle.putString("extra_key_login_type", loginType)
        }
        bundle.putBoolean("extra_key_is_transfer", true)
        Utils.startNcSingleTopActivity(paramActivity, NcCustomTabFragment::class.java, bundle)
    }

    /**
     * The first Int goes to extra_action and the second to action_code, the reverse of the names
     * the caller uses for the same values.
     */
    private fun startLoginWeb(paramActivity: Activity, action: Int, actionCode: Int, loginType: String) {
        val bundle = Bundle()
        bundle.putInt("extra_action", action)
        bundle.putInt("action_code", actionCode)
        if (!TextUtils.isEmpty(loginType)) {
            bundle.putString("extra_key_login_type", loginType)
        }
        Utils.startNcActivity(paramActivity, NcWebViewFragment::class.java, bundle)
    }

    /**
     * Mirrors the link flow: with a session and a known type it sends the delete request;
     * otherwise it takes the logout path.
     */
    @JvmStatic
    fun unlinkExternalAccount(paramLoginType: String, callback: NcCallback, meta: MetaData) {
        val session = NcPreference.getSession()
        val ncLoginType = NcLoginType.get(paramLoginType)

        if (!TextUtils.isEmpty(session) && ncLoginType != null) {
            AuthRequest.deleteAccountMyExternalAccount(session, ncLoginType.getCode(), object : BaseHttpRequest.Listener {
                override fun onError(response: HttpResponse) {
                    checkSessionError(response, com.sybenex.android.mop.BaseManager.CheckSessionCallback { data -> callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, data)) }, meta)
                }

                override fun onResponse(response: HttpResponse) {
                    val jSONObject = NcJSONObject()
                    jSONObject.put(KEY_LOGIN_TYPE, ncLoginType.getCode())
                    callback.onCompleted(NcResultBuilder.buildSuccess(jSONObject))
                }
            }).execute(meta)
            return
        }

        logoutInternalWithCallback(meta.apiDomain, callback)
    }

    /**
     * Nulling the field lets the next showStoredSessionsForLogin build a fresh dialog.
     */
    private fun dismissShowStoredSessionsDialog() {
        if (showStoredSessionsDialog != null) {
            showStoredSessionsDialog!!.dismissAllowingStateLoss()
            showStoredSessionsDialog = null
        }
    }

    /**
     * Linear search of the stored user list; the first entry whose user_id matches wins. Returns
     * null when nothing matches or the match has no login_custom_params object.
     */
    private fun getLoginCustomParams(userId: String): JSONObject? {
        val userList = NcPreference.getUserList()
        val size = userList.size
        for (i in 0 until size) {
            val value = userList[i]
            if (TextUtils.equals(userId, value.optString("user_id"))) {
                return value.optJSONObject("login_custom_params")
            }
        }
        return null
    }


    private fun resetPushData() {

    }

    /**
     * Forwards unchanged to checkSessionError, so other classes can reach it through this object.
     */
    fun callCheckSessionError(response: HttpResponse, paramCheckSessionCallback: CheckSessionCallback?, metaData: MetaData?) {
        checkSessionError(response, paramCheckSessionCallback, metaData)
        return
    }

    /**
     * Forwards unchanged to logoutInternalWithCallback.
     */
    fun callLogoutInternalWithCallback(apiDomain: Int, paramNcCallback: NcCallback?) {
        logoutInternalWithCallback(apiDomain, paramNcCallback)
        return
    }

    /**
     * Read from NcPreference on every access, never cached here.
     */
    val session: String?
    get() {
        return NcPreference.getSession();
    }

    override fun onLoggedIn() {
        dismissShowStoredSessionsDialog();
        return
    }

    override fun onLoggedOut() {
        return
    }

    /**
     * Writes straight through to NcPreference.
     */
    fun putSession(paramString: String?) {
        NcPreference.putSession(paramString)
        return
    }

    fun putSessionSecret(paramString: String?) {
        NcPreference.putSessionSecret(paramString)
        return
    }

    /**
     * Forwards to setCallbackBuildError.
     */
    fun sendErrorCallback(apiDomain: Int, paramNcResult: NcResult?, paramNcCallback: NcCallback?) {
        setCallbackBuildError(apiDomain, paramNcResult, paramNcCallback)
        return
    }

    fun setLanguageCodeInternal(languageCode: String) {
        NcPlatformSdk.setLanguageCodeInternal(languageCode)
        return
    }
}
