/*
 * Ends the pin code login chain from an obligations response. If parseObligationsResult accepts
 * the data, it reports the merge session and user A values to the presenter's listener and then
 * dismisses with a success result. Otherwise it dismisses with the unmergeable-account error.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.utils.NcResultBuilder

internal class LoginPinCodeObligationsResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        presenter.parseObligationsResult(data).let {
            if (it != null) {
                // This needs pinCodeInputCompletedListener to be set first, because reading an
                // unset lateinit property throws. It runs before the dismissal, so the listener
                // gets the values before callback sees the result.
                presenter.pinCodeInputCompletedListener(
                    presenter.currentMergeSession,
                    presenter.userAUserId,
                    presenter.userASession,
                    presenter.userASecretSession
                )
                presenter.dismissAndCallBackResult(NcResultBuilder.buildSuccess(it))
                return
            }

            presenter.dismissAndCallBackResult(
                NcResultBuilder.buildError(
                    presenter.meta.apiDomain,
                    NcError.Error.UNMERGEABLE_ACCOUNT.errorCode,
                    NcError.Error.UNMERGEABLE_ACCOUNT.toString()
                )
            )
        }
    }
}
