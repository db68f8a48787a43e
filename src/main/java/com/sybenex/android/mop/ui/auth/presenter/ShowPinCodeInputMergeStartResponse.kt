/*
 * Records the merge session from the first value, switches pinCodeAction to ShowPinCodeInput and
 * shows the pin code input screen.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject

internal class ShowPinCodeInputMergeStartResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        presenter.currentMergeSession = validValues[0]

        // Set before the view call, so a later dismissUi closes the input screen.
        presenter.pinCodeAction =
            ShowPinCodeForAccountMergingPresenter.Companion.PinCodeAction.ShowPinCodeInput
        presenter.view?.showPinCodeInput()
    }
}
