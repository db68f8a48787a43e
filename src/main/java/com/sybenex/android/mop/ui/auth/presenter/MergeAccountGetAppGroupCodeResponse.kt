/*
 * Passes the first value as appGroupId to the next operator through presenter.perform. A missing
 * successor ends the flow with an unknown error.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator

internal class MergeAccountGetAppGroupCodeResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        validValues[0].let { appGroupId ->
            presenter.perform(operator.nextOperator, appGroupId)
        }
    }
}
