/*
 * Stores the subscription id from the first value, which checkPinCodeMerged later requires, and
 * then advances to the next operator.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator

internal class ShowPinCodeSubscribeStatusResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        presenter.subscriptionId = validValues[0]
        presenter.perform(operator.nextOperator)
    }
}
