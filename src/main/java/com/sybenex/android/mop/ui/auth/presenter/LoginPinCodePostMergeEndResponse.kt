/*
 * Checks the merge status from a login-side merge end response. Only "obligated" moves to the next
 * operator. Every other status ends the flow with INVALID_MERGE_STATUS.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.utils.NcResultBuilder

internal class LoginPinCodePostMergeEndResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator
): (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        // The comparison is exact, so a status such as "Obligated" or "completed" takes the error
        // branch.
        when (validValues[0] == "obligated") {
            true -> presenter.perform(operator.nextOperator)
            else -> {
                presenter.dismissAndCallBackResult(
                    NcResultBuilder.buildError(
                        presenter.meta.apiDomain,
                        NcError.Error.INVALID_MERGE_STATUS.errorCode,
                        NcError.Error.INVALID_MERGE_STATUS.toString()
                    )
                )
            }
        }
    }
}
