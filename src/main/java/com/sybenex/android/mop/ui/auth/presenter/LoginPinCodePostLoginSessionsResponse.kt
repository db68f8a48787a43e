/*
 * Stores user A's session, session secret and user id on the presenter from the response data and
 * validValues. It continues the chain only when a merge session is already held.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator

internal class LoginPinCodePostLoginSessionsResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator,
    private val response: HttpResponse
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        presenter.userASession = data.optString("session")
        presenter.userASecretSession = data.optString("session_secret")

        presenter.userAUserId = validValues[0]

        // A null or empty currentMergeSession stops the chain here, even though the user A fields
        // above were already written.
        if (!presenter.currentMergeSession.isNullOrEmpty()) {
            presenter.perform(operator.nextOperator)
            return
        }

        // with(presenter) brings the presenter's HttpResponse.toPinCodeError extension into scope,
        // so the stored response goes through the session error check.
        with(presenter) {
            response.toPinCodeError()
        }
    }
}
