/*
 * Acts on the merge end status. "completed" advances to the next operator. "working" sends the
 * same merge end request again. Any other status dismisses with INVALID_MERGE_STATUS.
 */
package com.sybenex.android.mop.ui.auth.presenter

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.internal.Operator
import com.sybenex.android.mop.utils.NcResultBuilder

/**
 * The user A session, user id and merge session are fixed when this object is built, so every
 * retry sends the same values whatever the presenter holds later.
 */
internal class MergeAccountPostMergeEndResponse(
    private val presenter: ShowPinCodeForAccountMergingPresenter,
    private val operator: Operator,
    private val userASession: String?,
    private val userAUserId: String?,
    private val currentMergeSession: String?,
    private val listener: BaseHttpRequest.Listener
) : (List<String>, NcJSONObject) -> Unit {
    override fun invoke(validValues: List<String>, data: NcJSONObject) {
        validValues[0].let {
            when (it) {
                "completed" -> {
                    presenter.perform(operator.nextOperator)
                }

                "working" -> {
                    // Reuses the same listener, so each "working" reply issues another request.
                    // This repeats until a different status arrives.
                    presenter.postMergeEnd(userASession, userAUserId, currentMergeSession, presenter.meta, listener)
                }

                else -> presenter.dismissAndCallBackResult(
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
