/*
 * Forwards two values to the next operator in a fixed order: index 0 as
 * twoFactorVerificationToken, then index 1 as loginChallenge. validValues must hold at least two
 * entries.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator

internal class LoginPinCodePostLoginSessionsPinCodeResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        validValues[0].let { twoFactorVerificationToken ->
            validValues[1].let { loginChallenge ->
                presenter.perform(operator.nextOperator, twoFactorVerificationToken, loginChallenge)
            }
        }
    }
}
