package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.AuthManagerNew
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.requests.AuthRequest
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.utils.NcResultBuilder

/*
 * The steps of the account-merging chains that ShowPinCodeForAccountMergingPresenter builds. Each
 * sends one request; a valid answer goes on through the presenter to the next step, an error ends
 * the flow through toPinCodeError.
 */

/**
 * A listener that reads the keys of the answer into the given response step.
 */
internal fun ShowPinCodeForAccountMergingPresenter.pinCodeListener(
    keys: Array<String>,
    onValid: (HttpResponse) -> ((List<String>, com.sybenex.android.mop.apigate.NcJSONObject) -> Unit)
): BaseHttpRequest.Listener = object : BaseHttpRequest.Listener {
    override fun onResponse(response: HttpResponse) {
        toPinCodeResponse(response, keys, onValid(response))
    }

    override fun onError(response: HttpResponse) {
        response.toPinCodeError()
    }
}

/**
 * Asks whether this account may take part in a merge from the given side; a success answer
 * lets the chain go on.
 */
internal open class CheckMergeConditionOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val checkType: String
) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return
        AuthRequest.getCheckMergeCondition(AuthManagerNew.session, checkType,
            presenter.pinCodeListener(arrayOf()) { { _, _ -> presenter.perform(nextOperator) } }).execute(presenter.meta)
    }
}

/** The side that shows the PIN (the account that is merged away). */
internal class ShowPinCodeCheckMergeConditionOperator(presenter: ShowPinCodeForAccountMergingPresenter) :
    CheckMergeConditionOperator(presenter, "show_pin_code")

/** The side that enters the PIN (the account that stays). */
internal class ShowPinCodeInputCheckMergeConditionOperator(presenter: ShowPinCodeForAccountMergingPresenter) :
    CheckMergeConditionOperator(presenter, "input_pin_code")

internal class ShowPinCodePostSubscribeStatusOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return
        AuthRequest.postSubscribeStatus(AuthManagerNew.session,
            presenter.pinCodeListener(arrayOf("subscription_id")) { ShowPinCodeSubscribeStatusResponse(presenter, this) })
            .execute(presenter.meta)
    }
}

internal class ShowPinCodePostCdstStartOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val options: Map<String, Any?>?
) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return
        AuthRequest.postCdstStart(options, AuthManagerNew.session,
            presenter.pinCodeListener(arrayOf("two_channel_auth_session")) { ShowPinCodeCdstStartResponse(presenter, this) })
            .execute(presenter.meta)
    }
}

/**
 * Presents the entered PIN. A PIN the server refuses shows the input error dialog and leaves the
 * input open for another try; an expired session ends the flow.
 */
internal class LoginPinCodePostCdstPresentOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val pinCode: String?
) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return
        AuthRequest.postCdstPresent(pinCode ?: "", AuthManagerNew.session, object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                presenter.toPinCodeResponse(response, arrayOf("ticket"), LoginPinCodePostCdstPresentResponse(presenter, this@LoginPinCodePostCdstPresentOperator))
            }

            override fun onError(response: HttpResponse) {
                if (response.error?.optInt(NcError.KEY_HTTP_STATUS) == 401) {
                    with(presenter) { response.toPinCodeError() }
                } else {
                    presenter.view?.showPinCodeInputErrorDialog()
                }
            }
        }).execute(presenter.meta)
    }
}

internal class LoginPinCodePostMergeEndOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {
    override fun perform(vararg data: Any?) {
        presenter.postMergeEnd(presenter.userASession, presenter.userAUserId, presenter.currentMergeSession, presenter.meta,
            presenter.pinCodeListener(arrayOf("status")) { LoginPinCodePostMergeEndResponse(presenter, this) })
    }
}

internal class MergeAccountGetAppGroupCodeOperator(private val presenter: ShowPinCodeForAccountMergingPresenter) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return
        AuthRequest.getAppIdGroupCode(AuthManagerNew.session, NcPlatformSdk.getAppIdInternal(),
            presenter.pinCodeListener(arrayOf("app_group_code")) { MergeAccountGetAppGroupCodeResponse(presenter, this) })
            .execute(presenter.meta)
    }
}

/**
 * Selects the game account to keep. data[0] is the app group code from the previous step; the
 * constructor's appGroupCode carries the chosen game account id (AuthManagerNew passes
 * targetGameAccountId there).
 */
internal class MergeAccountPostSelectGameAccountOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val currentMergeSession: String,
    private val appGroupCode: String
) : Operator() {
    override fun perform(vararg data: Any?) {
        if (!presenter.sessionCheckWithAction()) return
        val groupCode = data.getOrNull(0) as? String
        if (groupCode.isNullOrEmpty()) {
            presenter.dismissAndCallBackError()
            return
        }
        AuthRequest.postMergeSessionGameAccount(AuthManagerNew.session, currentMergeSession, groupCode, appGroupCode,
            presenter.pinCodeListener(arrayOf()) { { _, _ -> presenter.perform(nextOperator) } }).execute(presenter.meta)
    }
}

internal class MergeAccountPostMergeEndOperator(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val userASession: String,
    private val userAUserId: String,
    private val currentMergeSession: String
) : Operator() {
    override fun perform(vararg data: Any?) {
        val operator = this
        val listener = object : BaseHttpRequest.Listener {
            override fun onResponse(response: HttpResponse) {
                presenter.toPinCodeResponse(response, arrayOf("status"),
                    MergeAccountPostMergeEndResponse(presenter, operator, userASession, userAUserId, currentMergeSession, this))
            }

            override fun onError(response: HttpResponse) {
                with(presenter) { response.toPinCodeError() }
            }
        }
        presenter.postMergeEnd(userASession, userAUserId, currentMergeSession, presenter.meta, listener)
    }
}

/**
 * The merge is done: the device goes on with user A's session.
 */
internal class MergeAccountMergeEndCompletedOperator(
    private val userASession: String,
    private val userASecretSession: String?,
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : Operator() {
    override fun perform(vararg data: Any?) {
        AuthManagerNew.putSession(userASession)
        AuthManagerNew.putSessionSecret(userASecretSession)
        presenter.dismissAndCallBackResult(NcResultBuilder.buildSuccess())
    }
}
