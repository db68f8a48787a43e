/*
 * Listener factories for later PIN input steps: each wraps pinCodeListener with the answer keys to
 * read and the response step that receives them.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.internal.Operator

/*
 * Listeners of the PIN input chain: each reads its keys from the answer and hands them to the
 * response step.
 */

internal fun ShowPinCodeForAccountMergingPresenter.loginPinCodePostCdstFinishRequest(operator: Operator): BaseHttpRequest.Listener =
    pinCodeListener(arrayOf("pin_code_token")) { LoginPinCodePostCdstFinishResponse(this, operator) }

internal fun ShowPinCodeForAccountMergingPresenter.loginPinCodePostLoginSessionsPinCodeRequest(operator: Operator): BaseHttpRequest.Listener =
    pinCodeListener(arrayOf("two_factor_verification_token", "login_challenge")) { LoginPinCodePostLoginSessionsPinCodeResponse(this, operator) }

/**
 * Here the lambda's it is the HttpResponse itself, so this response step also gets the raw answer,
 * unlike the others in this file.
 */
internal fun ShowPinCodeForAccountMergingPresenter.loginPinCodePostLoginSessionsRequest(operator: Operator): BaseHttpRequest.Listener =
    pinCodeListener(arrayOf("user_id")) { LoginPinCodePostLoginSessionsResponse(this, operator, it) }

internal fun loginPinCodeGetObligationsRequest(presenter: ShowPinCodeForAccountMergingPresenter): BaseHttpRequest.Listener =
    presenter.pinCodeListener(arrayOf()) { LoginPinCodeObligationsResponse(presenter) }

/**
 * Unlike the extensions above, these two take the presenter as an argument and no operator, so
 * their response steps get no next step from here.
 */
internal fun showPinCodeInputPostMergeStartRequest(presenter: ShowPinCodeForAccountMergingPresenter): BaseHttpRequest.Listener =
    presenter.pinCodeListener(arrayOf("merge_session")) { ShowPinCodeInputMergeStartResponse(presenter) }
