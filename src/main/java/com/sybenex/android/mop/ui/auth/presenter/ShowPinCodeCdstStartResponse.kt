/*
 * Saves the session string from the first value and forwards it to the next operator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator

internal class ShowPinCodeCdstStartResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        // Stored on the presenter first, because checkPinCodeEntered and showPinCodeRefresh read
        // twoChannelAuthSession later.
        presenter.twoChannelAuthSession = validValues[0]
        presenter.perform(operator.nextOperator, presenter.twoChannelAuthSession)
    }
}
