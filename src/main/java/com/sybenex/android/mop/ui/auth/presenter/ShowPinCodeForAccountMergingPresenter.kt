/*
 * Drives a pin code flow for account merging. One side shows a pin code issued in a response and
 * checks whether it was entered and whether the merge finished. The other side submits a pin code,
 * logs in user A and merges the accounts. startPinCodeAction dispatches on pinCodeAction to
 * pinCodeActionListener, whose handlers do their work and then record the new pinCodeAction, which
 * dismissUi later uses to choose the screen to close. Each multi-step flow links Operator
 * instances with setNext, and response handlers store values on shared fields such as
 * twoChannelAuthSession, subscriptionId, currentMergeSession and the user A fields before calling
 * perform on the next operator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.ExtraManager
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcResult
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.ui.auth.ShowPinCodeForAccountMergingContract
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * options goes to showPinCode and to the postCdstFinish request. meta supplies apiDomain for error
 * results and is passed to each request's execute. callback receives the final NcResult.
 */
class ShowPinCodeForAccountMergingPresenter(
    private var options: Map<String, Any?>? = null,
    internal val meta: MetaData,
    private val callback: NcCallback
) {
    /**
     * Every UI call uses ?. on view, so with no view attached the requests still run but nothing
     * is shown or dismissed.
     */
    var view: ShowPinCodeForAccountMergingContract? = null

    companion object {
        /**
         * The first six states belong to the pin code display side and close with
         * dismissShowPinCodeUi. ShowPinCodeInput and LoginPinCode close with
         * dismissShowPinCodeInputUi. MergeAccount closes no screen.
         */
        sealed class PinCodeAction {
            object ShowPinCode : PinCodeAction()
            object ShowPinCodeRefresh : PinCodeAction()
            object CheckPinCodeEntered : PinCodeAction()
            object ShowPinCodeProgress : PinCodeAction()
            object CheckPinCodeMerged : PinCodeAction()
            object ShowPinCodeCompleted : PinCodeAction()
            object ShowPinCodeInput : PinCodeAction()
            object LoginPinCode : PinCodeAction()
            object MergeAccount : PinCodeAction()
        }
    }

    /**
     * With a response, the error result is built from it; with none, NcError.Error.UNKNOWN is
     * reported.
     */
    fun dismissAndCallBackError(response: HttpResponse? = null) {
        dismissUi()
        callback.onCompleted(
            response?.let { NcResultBuilder.buildError(meta.apiDomain, it) }
                ?: NcResultBuilder.buildError(meta.apiDomain, NcError.Error.UNKNOWN)
        )
    }

    fun dismissAndCallBackError(errorCode: Int, errorMessage: String?) {
        dismissUi()
        callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, errorCode, errorMessage))
    }

    /**
     * In all three dismiss methods, dismissUi runs before callback.onCompleted, so the screen for
     * the current pinCodeAction is closed before the caller sees the result.
     */
    fun dismissAndCallBackResult(ncResult: NcResult) {
        dismissUi()
        callback.onCompleted(ncResult)
    }

    private fun dismissUi() {
        when (pinCodeAction) {
            is PinCodeAction.ShowPinCode, is PinCodeAction.ShowPinCodeRefresh, is PinCodeAction.CheckPinCodeEntered,
            is PinCodeAction.ShowPinCodeProgress, is PinCodeAction.CheckPinCodeMerged, is PinCodeAction.ShowPinCodeCompleted -> {
                view?.dismissShowPinCodeUi(true)
            }

            is PinCodeAction.ShowPinCodeInput, is PinCodeAction.LoginPinCode -> {
                view?.dismissShowPinCodeInputUi(true)
            }

            is PinCodeAction.MergeAccount -> {
            }
        }
    }

    /**
     * Used when the auth session or merge data is missing. callback is handed to the internal
     * logout call instead of being called here with a result.
     */
    private fun dismissPinCodeAndCallbackWithInternalLogout() {
        dismissUi()
        AuthManagerNew.callLogoutInternalWithCallback(meta.apiDomain, callback)
    }

    /**
     * Holds the error response from the stop error that keeps a response, so a later negative or
     * failed entry check can report it. Cleared at the start of each postCdstPinCode.
     */
    private var cdstPinCodeResponse: HttpResponse? = null
    /**
     * null before the first pin request and false once requests have started. It becomes true
     * after either stop error, and while true postCdstPinCode returns at once and
     * checkPinCodeEntered runs only when called with true.
     */
    private var stopCdstPinCode: Boolean? = null

    /**
     * Starts at ShowPinCode. Each listener handler sets it after its work, and some response
     * callbacks set it too.
     */
    var pinCodeAction: PinCodeAction = PinCodeAction.ShowPinCode

    internal var twoChannelAuthSession: String? = null
    internal var pinCodeNum: String? = null
    /**
     * Seconds parsed from expiration_time, or 0 when that text is not an integer. For example,
     * "90" gives 90 and "1.5" gives 0.
     */
    internal var pinCodeTimerLimitSeconds = 0

    /**
     * When AuthManagerNew.session is null or empty, this dismisses, starts the internal logout and
     * returns false. Most operators here call it first so that no request goes out without a
     * session.
     */
    internal fun sessionCheckWithAction(): Boolean {
        return if (AuthManagerNew.session.isNullOrEmpty()) {
            dismissPinCodeAndCallbackWithInternalLogout()
            false
        } else {
            true
        }
    }

    /**
     * isCheckPinCode is true only on the stop-error path, which lets one check run even though
     * stopCdstPinCode is true. Listener calls use the default false and do nothing once pin
     * requests are stopped.
     */
    private fun checkPinCodeEntered(isCheckPinCode: Boolean? = false) {
        if (isCheckPinCode != true && stopCdstPinCode == true) {
            return
        }

        // twoChannelAuthSession is stored by ShowPinCodeCdstStartResponse, and without it there is
        // nothing to query.
        if (this.twoChannelAuthSession.isNullOrEmpty()) {
            dismissAndCallBackError()
            return
        }

        if (!sessionCheckWithAction()) return

        AuthRequest.getCdstResult(
            this.twoChannelAuthSession!!,
            AuthManagerNew.session,
            object : BaseHttpRequest.Listener {
                override fun onResponse(response: HttpResponse) {
                    // A response without data, or a data object that is null, returns with no
                    // state change, so a later check can try again.
                    val cdstResult = response.data?.optBoolean("result") ?: return
                    // A true result moves to ShowPinCodeProgress, one of the two states that the
                    // listener's checkPinCodeMerged accepts.
                    if (cdstResult) {
                        pinCodeAction = PinCodeAction.ShowPinCodeProgress
                        view?.showPinCodeProgress()
                    } else {
                        // A false result ends the flow only when a stop error response was stored.
                        // Otherwise nothing happens and the check can run again.
                        cdstPinCodeResponse?.let {
                            dismissAndCallBackError(it)
                        }
                    }
                }

                override fun onError(response: HttpResponse) {
                    // The fallback reports the stored stop error, or does nothing if none was
                    // stored.
                    AuthManagerNew.callCheckSessionError(response, {
                        cdstPinCodeResponse?.let {
                            dismissAndCallBackError(it)
                        }
                    }, meta)
                }
            }
        ).execute(meta)
    }

    /**
     * Requests a pin code for the given session. On success it stores pinCodeNum and
     * pinCodeTimerLimitSeconds, then runs postCdstSuccessListener, which shows the code to the
     * user.
     */
    private fun postCdstPinCode(
        twoChannelAuthSession: String,
        postCdstSuccessListener: () -> Unit
    ) {
        if (stopCdstPinCode == true) {
            return
        }
        // Clearing the response means only a stop error from this request can be reported later.
        // Setting the flag to false records that requests have started.
        this.cdstPinCodeResponse = null
        this.stopCdstPinCode = false

        AuthRequest.postCdstPinCode(twoChannelAuthSession, AuthManagerNew.session, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                // Both keys must be present and non-empty, or toPinCodeResponse dismisses with
                // this response. The destructuring takes pin and expirationTime in key order.
                toPinCodeResponse(response, arrayOf("pin_code", "expiration_time")) { (pin, expirationTime), _ ->
                    when (twoChannelAuthSession.isNotEmpty()) {
                        true -> {
                            pinCodeNum = pin
                            pinCodeTimerLimitSeconds = expirationTime.toIntOrNull() ?: 0
                            postCdstSuccessListener.invoke()
                        }

                        else -> {
                            dismissAndCallBackError(response)
                        }
                    }
                }
            }

            override fun onError(response: HttpResponse) {
                // These errors stop further pin code requests and check whether the pin code was entered
                when (response.error?.optInt("error") ?: -1) {
                    // Only this code keeps the response for later reporting.
                    // checkPinCodeEntered(true) then runs once despite the stop flag.
                    75705 -> {
                        cdstPinCodeResponse = response
                        stopCdstPinCode = true
                        checkPinCodeEntered(stopCdstPinCode)
                    }

                    // Stops requests without keeping a response, so a false or failed check
                    // afterwards ends nothing.
                    75714 -> {
                        stopCdstPinCode = true
                        checkPinCodeEntered(stopCdstPinCode)
                    }

                    else -> response.toPinCodeError()
                }
            }
        }).execute(meta)
    }

    /**
     * Every handler here does its work first and records pinCodeAction afterwards. The refresh,
     * entered-check and merged-check handlers act only from the states they list and otherwise do
     * nothing.
     */
    val pinCodeActionListener = object : PinCodeActionListener {
        override fun loginPinCode(pinCode: String?) {
            view?.showPinCodeInput()

            // pinCodeAction changes only after this returns. Any dismissUi reached synchronously
            // inside this call still sees the previous state when picking the screen to close.
            this@ShowPinCodeForAccountMergingPresenter.loginPinCode(pinCode)

            pinCodeAction = PinCodeAction.LoginPinCode
        }

        override fun mergeAccount(
            appGroupCode: String?,
            currentMergeSession: String?,
            userAUserId: String?,
            userASession: String?,
            userASecretSession: String?
        ) {
            this@ShowPinCodeForAccountMergingPresenter.mergeAccount(
                appGroupCode,
                currentMergeSession,
                userAUserId,
                userASession,
                userASecretSession
            )

            pinCodeAction = PinCodeAction.MergeAccount
        }

        override fun showPinCodeInput() {
            this@ShowPinCodeForAccountMergingPresenter.showPinCodeInput()

            pinCodeAction = PinCodeAction.ShowPinCodeInput
        }

        override fun showPinCode(options: Map<String, Any?>?) {
            this@ShowPinCodeForAccountMergingPresenter.showPinCode(options)

            pinCodeAction = PinCodeAction.ShowPinCode
        }

        override fun showPinCodeProgress() {
            view?.showPinCodeProgress()

            pinCodeAction = PinCodeAction.ShowPinCodeProgress
        }

        override fun showPinCodeRefresh() {
            when (pinCodeAction) {
                is PinCodeAction.ShowPinCode, is PinCodeAction.ShowPinCodeRefresh, is PinCodeAction.CheckPinCodeEntered -> {
                    // Needs twoChannelAuthSession to be stored already, as
                    // ShowPinCodeCdstStartResponse does. The callback shows the new pin and its
                    // time limit.
                    postCdstPinCode(twoChannelAuthSession!!) {
                        pinCodeAction = PinCodeAction.ShowPinCodeRefresh
                        view?.showPinCodeRefresh(pinCodeNum!!, pinCodeTimerLimitSeconds)
                    }

                    // Set right away, before the response arrives, so another refresh in the
                    // meantime still passes the state check.
                    pinCodeAction = PinCodeAction.ShowPinCodeRefresh
                }

                else -> {
                }
            }
        }

        // checkPinCodeMerged sets ShowPinCodeCompleted only just before it dismisses with success,
        // so there is nothing left to do here.
        override fun showPinCodeCompleted() {
        }

        override fun checkPinCodeEntered() {
            when (pinCodeAction) {
                is PinCodeAction.ShowPinCode, is PinCodeAction.ShowPinCodeRefresh, is PinCodeAction.CheckPinCodeEntered -> {
                    // Shows the latest pinCodeNum and limit stored by postCdstPinCode, then asks
                    // whether the code was entered.
                    view?.showPinCode(pinCodeNum, pinCodeTimerLimitSeconds)
                    this@ShowPinCodeForAccountMergingPresenter.checkPinCodeEntered()

                    pinCodeAction = PinCodeAction.CheckPinCodeEntered
                }

                else -> {
                }
            }
        }

        override fun checkPinCodeMerged() {
            when (pinCodeAction) {
                is PinCodeAction.ShowPinCodeProgress, is PinCodeAction.CheckPinCodeMerged -> {
                    // Reachable only after the entry check returned true, or from a previous
                    // merged check.
                    view?.showPinCodeProgress()
                    this@ShowPinCodeForAccountMergingPresenter.checkPinCodeMerged()

                    pinCodeAction = PinCodeAction.CheckPinCodeMerged
                }

                else -> {
                }
            }
        }
    }

    /**
     * subscriptionId comes from ShowPinCodeSubscribeStatusResponse. Without it the flow ends with
     * an unknown error.
     */
    private fun checkPinCodeMerged() {
        if (subscriptionId.isNullOrEmpty()) {
            dismissAndCallBackError()
            return
        }

        if (!sessionCheckWithAction()) return

        AuthRequest.getMergeSubscription(
            subscriptionId!!,
            AuthManagerNew.session,
            object : BaseHttpRequest.Listener {
                override fun onResponse(response: HttpResponse) {
                    val mergeSubscriptionStatus = response.data?.optString("subscribed_status")
                    // A missing or empty status returns without action, and so does any status
                    // other than completed, leaving the flow open for another check.
                    if (mergeSubscriptionStatus.isNullOrEmpty()) {
                        return
                    }

                    if (mergeSubscriptionStatus == "completed") {
                        // The state is set before dismissing so that dismissUi closes the pin code
                        // display screen. The success result carries no data.
                        pinCodeAction = PinCodeAction.ShowPinCodeCompleted
                        dismissAndCallBackResult(NcResultBuilder.buildSuccess(null as NcJSONObject?))
                    }
                }

                override fun onError(response: HttpResponse) {
                    response.toPinCodeError()
                }
            }
        ).execute(meta)
    }

    /**
     * Links four operators in order: merge condition check, subscribe status, start, and the local
     * checkCdstResult. checkCdstResult expects data[0] to be a non-empty session string and then
     * requests the first pin code.
     */
    private fun showPinCode(options: Map<String, Any?>?) {
        val checkMergeCanceled = ShowPinCodeCheckMergeConditionOperator(this)
        val confirmGameAccount = ShowPinCodePostSubscribeStatusOperator(this)
        val cdstStart = ShowPinCodePostCdstStartOperator(this, options)
        val checkCdstResult = object : Operator() {
            override fun perform(vararg data: Any?) {
                if (!sessionCheckWithAction()) return

                (data.getOrNull(0) as? String).let {
                    if (it.isNullOrEmpty()) {
                        this@ShowPinCodeForAccountMergingPresenter.dismissAndCallBackError()
                        return
                    }
                    postCdstPinCode(it) {
                        pinCodeAction = PinCodeAction.ShowPinCode
                        view?.showPinCode(pinCodeNum, pinCodeTimerLimitSeconds)
                    }
                }
            }
        }
        // A null returned by any setNext in the chain falls through to run and reports an unknown
        // error.
        checkMergeCanceled.setNext(confirmGameAccount)
            ?.setNext(cdstStart)
            ?.setNext(checkCdstResult)
            ?: run {
                this@ShowPinCodeForAccountMergingPresenter.dismissAndCallBackError()
            }
        checkMergeCanceled.perform()
    }

    /**
     * One entry point for each PinCodeAction state, chosen by startPinCodeAction.
     */
    interface PinCodeActionListener {
        fun showPinCode(options: Map<String, Any?>?)
        fun checkPinCodeEntered()
        fun showPinCodeRefresh()
        fun showPinCodeProgress()
        fun checkPinCodeMerged()
        fun showPinCodeCompleted()
        fun showPinCodeInput()
        fun loginPinCode(pinCode: String?)
        fun mergeAccount(
            appGroupCode: String?,
            currentMergeSession: String?,
            userAUserId: String?,
            userASession: String?,
            userASecretSession: String?
        )
    }

    internal var subscriptionId: String? = null

    /**
     * Set to "" when showPinCodeInput starts and filled by ShowPinCodeInputMergeStartResponse.
     * LoginPinCodePostLoginSessionsResponse and getObligations stop when it is empty.
     */
    internal var currentMergeSession: String? = null
    /**
     * Links six steps in this order: LoginPinCodePostCdstPresentOperator, postCdstFinish,
     * postLoginSessionsPinCode, postLoginSessions, LoginPinCodePostMergeEndOperator and
     * getObligations. Each local step takes its input from perform's arguments and sends one
     * request.
     */
    private fun loginPinCode(pinCode: String?) {
        val postCdstPresent = LoginPinCodePostCdstPresentOperator(this, pinCode)
        val postCdstFinish = object : Operator() {
            override fun perform(vararg data: Any?) {
                if (!sessionCheckWithAction()) return

                (data.getOrNull(0) as String?).let {
                    if (it.isNullOrEmpty()) {
                        this@ShowPinCodeForAccountMergingPresenter.dismissAndCallBackError()
                        return
                    }

                    AuthRequest.postCdstFinish(
                        it,
                        options,
                        AuthManagerNew.session,
                        loginPinCodePostCdstFinishRequest(this)
                    ).execute(meta)
                }
            }
        }
        val postLoginSessionsPinCode = object : Operator() {
            override fun perform(vararg data: Any?) {
                if (!sessionCheckWithAction()) return

                (data.getOrNull(0) as String?).let {
                    if (it.isNullOrEmpty()) {
                        this@ShowPinCodeForAccountMergingPresenter.dismissAndCallBackError()
                        return
                    }

                    AuthRequest.postLoginSessionsPinCode(
                        it,
                        AuthManagerNew.session,
                        loginPinCodePostLoginSessionsPinCodeRequest(this)
                    ).execute(meta)
                }
            }
        }
        val postLoginSessions = object : Operator() {
            override fun perform(vararg data: Any?) {
                // The user A fields are cleared to "" before login.
                // LoginPinCodePostLoginSessionsResponse fills them again from the response.
                userASession = ""
                userASecretSession = ""
                userAUserId = ""

                (data.getOrNull(0) as String?).let {
                    if (it.isNullOrEmpty()) {
                        this@ShowPinCodeForAccountMergingPresenter.dismissAndCallBackError()
                        return
                    }

                    // data[1] may be null and is passed through unchanged as loginFinish's second
                    // argument.
                    AuthRequest.loginFinish(
                        it,
                        data.getOrNull(1) as String?,
                        ExtraManager.get().deviceToken,
                        loginPinCodePostLoginSessionsRequest(this)
                    ).execute(meta)
                }
            }
        }
        val postMergeEnd = LoginPinCodePostMergeEndOperator(this)
        val getObligations = object : Operator() {
            override fun perform(vararg data: Any?) {
                // Needs the merge session stored during showPinCodeInput. Without it the flow ends
                // through dismissPinCodeAndCallbackWithInternalLogout.
                if (currentMergeSession.isNullOrEmpty()) {
                    dismissPinCodeAndCallbackWithInternalLogout()
                    return
                }
                AuthRequest.getObligations(
                    AuthManagerNew.session,
                    currentMergeSession!!,
                    loginPinCodeGetObligationsRequest(this@ShowPinCodeForAccountMergingPresenter)
                ).execute(meta)
            }
        }

        // This chain order must match the order of values each response handler forwards to the
        // next step.
        postCdstPresent.setNext(postCdstFinish)
            ?.setNext(postLoginSessionsPinCode)
            ?.setNext(postLoginSessions)
            ?.setNext(postMergeEnd)
            ?.setNext(getObligations)
            ?: this@ShowPinCodeForAccountMergingPresenter.dismissAndCallBackError()

        postCdstPresent.perform()
    }

    /**
     * Must be set through setPinCodeInputCompletedListener before LoginPinCodeObligationsResponse
     * runs, or reading it throws UninitializedPropertyAccessException.
     */
    internal lateinit var pinCodeInputCompletedListener: (String?, String?, String?, String?) -> Unit

    fun setPinCodeInputCompletedListener(pinCodeInputCompletedListener: (String?, String?, String?, String?) -> Unit) {
        this.pinCodeInputCompletedListener = pinCodeInputCompletedListener
    }

    internal var userAUserId: String? = null
    internal var userASession: String? = null
    internal var userASecretSession: String? = null
    /**
     * Checks the arguments, then links four operators: get app group code, post selected game
     * accounts, post merge end, and merge end completed. Each operator is built with the values it
     * sends.
     */
    private fun mergeAccount(
        appGroupCode: String?,
        currentMergeSession: String?,
        userAUserId: String?,
        userASession: String?,
        userASecretSession: String?
    ) {
        // Checked before appGroupCode, so when both are missing MERGE_PREREQUISITE_REQUIRED is
        // reported rather than UNKNOWN. userASecretSession is not checked.
        if (currentMergeSession.isNullOrEmpty() || userAUserId.isNullOrEmpty() || userASession.isNullOrEmpty()) {
            dismissAndCallBackResult(
                NcResultBuilder.buildError(
                    meta.apiDomain,
                    NcError.Error.MERGE_PREREQUISITE_REQUIRED.errorCode,
                    NcError.Error.MERGE_PREREQUISITE_REQUIRED.toString()
                )
            )
            return
        }

        if (appGroupCode.isNullOrEmpty()) {
            dismissAndCallBackError()
            return
        }

        val getAppGroupCode = MergeAccountGetAppGroupCodeOperator(this)
        val postSelectedGameAccounts = MergeAccountPostSelectGameAccountOperator(
            this,
            currentMergeSession,
            appGroupCode
        )
        val getMergeEnd = MergeAccountPostMergeEndOperator(
            this,
            userASession,
            userAUserId,
            currentMergeSession
        )
        val mergeEndCompleted = MergeAccountMergeEndCompletedOperator(
            userASession,
            userASecretSession,
            this
        )

        val mergeAccountOperator = getAppGroupCode.setNext(postSelectedGameAccounts)
            ?.setNext(getMergeEnd)
            ?.setNext(mergeEndCompleted)

        if (mergeAccountOperator == null) {
            dismissAndCallBackError()
        }

        getAppGroupCode.perform()
    }

    /**
     * Clears currentMergeSession first, so the login chain cannot use an earlier value until the
     * merge start response stores a new one.
     */
    private fun showPinCodeInput() {
        currentMergeSession = ""

        val checkMergeCanceled = ShowPinCodeInputCheckMergeConditionOperator(this)
        val checkMergeStart = object : Operator() {
            override fun perform(vararg data: Any?) {
                if (!sessionCheckWithAction()) return

                AuthRequest.postMergeStart(
                    AuthManagerNew.session,
                    showPinCodeInputPostMergeStartRequest(this@ShowPinCodeForAccountMergingPresenter)
                ).execute(meta)
            }
        }

        checkMergeCanceled.setNext(checkMergeStart)
        checkMergeCanceled.perform()
    }

    /**
     * The hop between chain steps. A null operator means no successor was linked, and it ends the
     * flow with an unknown error.
     */
    internal fun perform(operator: Operator?, vararg data: Any?) {
        operator?.perform(*data)
            ?: this@ShowPinCodeForAccountMergingPresenter.dismissAndCallBackError()
    }

    /**
     * Collects data's value for each non-empty key, in key order, and is valid only when data
     * exists and every such value is non-empty. For example, keys (pin_code, expiration_time) with
     * data {pin_code: "1234"} fail on expiration_time and dismiss with the response. Empty keys
     * are skipped, so keys ("", "a") put a's value at index 0.
     */
    internal fun toPinCodeResponse(
        response: HttpResponse,
        keys: Array<String>,
        onValid: (validValues: List<String>, data: NcJSONObject) -> Unit
    ) {
        var isValid = response.data != null
        val validValues = mutableListOf<String>()

        if (isValid) {
            keys.forEach {
                if (it.isNotEmpty()) {
                    val result = response.data!!.optString(it)
                    if (result.isNullOrEmpty()) {
                        isValid = false
                    } else {
                        validValues.add(result)
                    }
                }
            }
        }

        when (isValid) {
            true -> {
                onValid.invoke(
                    validValues,
                    response.data!!
                )
            }

            else -> {
                dismissAndCallBackError(response)
            }
        }
    }

    /**
     * Passes this response to AuthManagerNew.callCheckSessionError with a fallback. The fallback
     * runs beforeDismiss, then dismisses with the value it receives.
     */
    internal fun HttpResponse.toPinCodeError(beforeDismiss: (() -> Unit)? = null) {
        AuthManagerNew.callCheckSessionError(this, {
            beforeDismiss?.invoke()
            dismissAndCallBackError(it)
        }, meta)
    }

    /**
     * Used by the merge chain and again by MergeAccountPostMergeEndResponse for each "working"
     * status. A missing session, user id or merge session ends through internal logout instead of
     * an error result.
     */
    internal fun postMergeEnd(
        userASession: String?,
        userAUserId: String?,
        currentMergeSession: String?,
        meta: MetaData,
        listener: BaseHttpRequest.Listener
    ) {
        if (userASession.isNullOrEmpty() || userAUserId.isNullOrEmpty() || currentMergeSession.isNullOrEmpty()) {
            dismissPinCodeAndCallbackWithInternalLogout()
            return
        }
        AuthRequest.postMergeEnd(userASession, userAUserId, currentMergeSession, listener).execute(meta)
    }

    /**
     * Accepts only an obligations array with exactly one entry, reducing that entry's
     * game_accounts to objects that hold only game_account_id under conflicted_accounts. For
     * example, [{game_accounts: [{game_account_id: "a", x: 1}]}] gives {conflicted_accounts:
     * [{game_account_id: "a"}]}. No array, zero entries or several entries return null.
     */
    internal fun parseObligationsResult(obligations: NcJSONObject): NcJSONObject? {
        fun parseGameAccounts(gameAccounts: JSONArray): JSONArray {
            val conflictedAccounts = JSONArray()
            val lastIndex = gameAccounts.length() - 1
            // For an empty array, lastIndex is -1 and the range is empty, giving an empty
            // conflicted list.
            for (index in 0..lastIndex) {
                // optString gives "" for a missing id, so each account still gets an entry.
                val gameAccountId = gameAccounts.getJSONObject(index).optString("game_account_id") ?: ""
                conflictedAccounts.put(JSONObject().put("game_account_id", gameAccountId))
            }
            return conflictedAccounts
        }

        val result = NcJSONObject()

        val obligations = obligations.optJSONArray("obligations")

        val isAllowMergeObligated =
            obligations?.run {
                return@run when (this.length() == 1) {
                    true -> {
                        // getJSONObject and getJSONArray throw JSONException if the single entry
                        // or its game_accounts is missing.
                        val gameAccounts = parseGameAccounts(this.getJSONObject(0).getJSONArray("game_accounts"))
                        result.put("conflicted_accounts", gameAccounts)
                        return@run true
                    }

                    else -> {
                        result
                    }
                }
            } ?: false

        // Only the true from the single-entry branch returns result. The other branch yields the
        // object itself, not true, so it maps to null.
        return when (isAllowMergeObligated) {
            true -> result
            else -> null
        }
    }

    /**
     * Runs the handler for the current pinCodeAction. params are read only for LoginPinCode, where
     * index 0 is the pin code, and for MergeAccount, where indexes 0 to 4 are appGroupCode,
     * currentMergeSession, userAUserId, userASession and userASecretSession. Missing positions
     * become null.
     */
    fun startPinCodeAction(vararg params: String?) {
        when (pinCodeAction) {
            is PinCodeAction.ShowPinCode -> {
                pinCodeActionListener.showPinCode(options)
            }

            is PinCodeAction.ShowPinCodeRefresh -> {
                pinCodeActionListener.showPinCodeRefresh()
            }

            is PinCodeAction.CheckPinCodeEntered -> {
                pinCodeActionListener.checkPinCodeEntered()
            }

            is PinCodeAction.ShowPinCodeProgress -> {
                pinCodeActionListener.showPinCodeProgress()
            }

            is PinCodeAction.CheckPinCodeMerged -> {
                pinCodeActionListener.checkPinCodeMerged()
            }

            is PinCodeAction.ShowPinCodeCompleted -> {
                pinCodeActionListener.showPinCodeCompleted()
            }

            is PinCodeAction.ShowPinCodeInput -> {
                pinCodeActionListener.showPinCodeInput()
            }

            is PinCodeAction.LoginPinCode -> params.getOrNull(0).let {
                pinCodeActionListener.loginPinCode(it)
            }

            is PinCodeAction.MergeAccount -> params.let {
                pinCodeActionListener.mergeAccount(
                    params.getOrNull(0),
                    params.getOrNull(1),
                    params.getOrNull(2),
                    params.getOrNull(3),
                    params.getOrNull(4)
                )
            }
        }
    }
}
