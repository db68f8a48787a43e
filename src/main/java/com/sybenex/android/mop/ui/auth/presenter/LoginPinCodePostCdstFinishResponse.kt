/*
 * Takes the first value from validValues and hands it to the operator's successor through
 * presenter.perform. If there is no successor, perform ends the flow with an unknown error.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator

internal class LoginPinCodePostCdstFinishResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        validValues[0].let {
            presenter.perform(operator.nextOperator, it)
        }
    }
}
