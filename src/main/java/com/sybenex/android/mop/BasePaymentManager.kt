/*
 * Provides the shared precondition checks, result delivery and a repeated-purchase driver for
 * payment managers. checkCommonError gates a request on SDK initialization, a stored session and
 * the current pg id being in the subclass's storePgIds. internalPurchaseRepeatedlyPayment steps
 * through the goods keys on a dedicated handler thread, where each successful purchase posts the
 * next step. Every outcome of the repeated flow goes through sendCallbackNcResult, which clears
 * the BillingStatus running flags before invoking the callback.
 */
package com.sybenex.android.mop

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.billing.BillingStatus
import com.sybenex.android.mop.internal.EventReceiverHandler
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.NcResultBuilder

abstract class BasePaymentManager : BaseManager() {

    companion object {
        private val TAG = BasePaymentManager::class.java.simpleName
    }

    /**
     * Subclasses list the pg ids they accept; when pg checking is on, checkCommonError reports any
     * other pg id as INVALID_PG_ID.
     */
    abstract val storePgIds: List<Int>

    /**
     * Mutates and returns the same object it was given, so values put earlier, such as
     * requested_count, stay in the final result.
     */
    protected fun getPurchaseRepeatedlySuccessJsonObject(
        resultJsonObject: NcJSONObject,
        successCount: Int,
        isCompleted: Boolean,
        failData: NcJSONObject?
    ): NcJSONObject {
        resultJsonObject.put("success_count", successCount)
        resultJsonObject.put("is_completed", isCompleted)
        if (failData != null) {
            resultJsonObject.put("fail_data", failData)
        }
        return resultJsonObject
    }

    /**
     * Returns true when the request must stop because an error was reported or a logout was
     * started, and false when the caller may proceed. Checks run in order (init, session, pg id),
     * so only the first failure reaches the callback.
     */
    fun checkCommonError(
        requestId: Int,
        callback: NcCallback?,
        checkPgId: Boolean = true
    ): Boolean {
        LogUtils.d(TAG, "check common error")

        if (!NcPlatformSdk.isInitialized()) {
            sendInitializeError(requestId, NcError.Error.NOT_INITIALIZED, callback)
            return true
        }

        // A null or empty session does not produce an error result here; it starts
        // logoutInternalWithCallback with the same request id and callback.
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(requestId, callback)
            return true
        }

        // Callers pass false to skip pg id validation.
        if (checkPgId) {
            val pgId = NcEnvironment.get().pgId
            if (!storePgIds.contains(pgId)) {
                callback?.onCompleted(
                    NcResultBuilder.buildError(
                        requestId, NcError.Error.INVALID_PG_ID
                    )
                )
                return true
            }
        }

        return false
    }

    /**
     * Message payload between steps: repeats left for the current key, index into goodsKeys, and
     * successes so far.
     */
    private data class PurchaseRepeatedlyData(
        val repeatCount: Int,
        val goodsKeyIndex: Int,
        val successCount: Int
    )

    // Purchases every goods key repeatCount times, one after another, on a background looper.
    fun internalPurchaseRepeatedlyPayment(
        goodsKeys: ArrayList<String>,
        repeatCount: Int,
        purchase: (goodKeyIndex: Int, callback: NcCallback) -> Unit,
        callback: NcCallback,
        meta: MetaData,
        sendEventLog: Boolean
    ) {
        val resultJsonObject = NcJSONObject()
        /**
         * For example, 2 keys with repeatCount 3 give requested_count 6.
         */
        resultJsonObject.put("requested_count", goodsKeys.size * repeatCount)
        val originalRepeatCount = repeatCount
        /**
         * Each call starts its own thread, and every purchase is invoked from its looper.
         */
        val handlerThread = HandlerThread("BillingClientHandlerThread")
        handlerThread.start()
        val handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                (msg.obj as? PurchaseRepeatedlyData)?.run {
                    // Decremented before purchasing, so the local value counts the repeats still
                    // left after this purchase.
                    val repeatCount = this.repeatCount - 1
                    val goodsKeyIndex = this.goodsKeyIndex
                    val successCount = this.successCount
                    purchase.invoke(goodsKeyIndex, NcCallback { result ->
                        if (result.hasError()) {
                            // On a failure after at least one success, the result is reported as a
                            // success with is_completed false and the error as fail_data. With no
                            // prior success, the failing result is passed through unchanged.
                            if (successCount > 0) {
                                sendCallbackNcResult(
                                    NcResultBuilder.buildSuccess(
                                        getPurchaseRepeatedlySuccessJsonObject(
                                            resultJsonObject,
                                            successCount,
                                            false,
                                            result.error
                                        )
                                    ),
                                    callback,
                                    true
                                )
                            } else {
                                sendCallbackNcResult(result, callback, true)
                            }
                        } else {
                            val newSuccessCount = successCount + 1
                            // Trace with 2 keys and repeatCount 2: the messages are (2,0,0),
                            // (1,0,1), (2,1,2) and (1,1,3). After the fourth success the index is
                            // last and nothing is left, so it completes with success_count 4.
                            if (repeatCount > 0) {
                                obtainMessage().also { msg ->
                                    msg.obj = PurchaseRepeatedlyData(
                                        repeatCount,
                                        goodsKeyIndex,
                                        newSuccessCount
                                    )
                                    sendMessage(msg)
                                }
                            } else if (goodsKeys.size > (goodsKeyIndex + 1)) {
                                obtainMessage().also { msg ->
                                    msg.obj = PurchaseRepeatedlyData(
                                        originalRepeatCount,
                                        goodsKeyIndex + 1,
                                        newSuccessCount
                                    )
                                    sendMessage(msg)
                                }
                            } else {
                                sendCallbackNcResult(
                                    NcResultBuilder.buildSuccess(
                                        getPurchaseRepeatedlySuccessJsonObject(
                                            resultJsonObject, newSuccessCount, true, null
                                        )
                                    ), callback, true
                                )
                            }

                            // Runs after every successful purchase, after the next step has been
                            // posted or the final result delivered.
                            EventReceiverHandler.onReceive(
                                1,
                                meta.apiDomain,
                                result.data,
                                sendEventLog
                            )
                        }
                    })
                }
            }
        }

        /**
         * A repeatCount of zero or less reports an empty success at once, without invoking any
         * purchase.
         */
        if (repeatCount > 0) {
            handler.sendMessage(
                Message.obtain(handler, 0).also {
                    it.obj = PurchaseRepeatedlyData(repeatCount, 0, 0)
                })
        } else {
            sendCallbackNcResult(NcResultBuilder.buildSuccess(), callback, true)
        }
    }

    fun sendCallbackNcResult(
        result: NcResult,
        callback: NcCallback?,
        isFinishRepeat: Boolean = false
    ) {
        // Clears the billing flags before the callback runs, so BillingStatus no longer reads as
        // running when the callback sees the result.
        if (BillingStatus.getInstance().isRunning) {
            BillingStatus.getInstance().isRunning = false
        }
        // The repeated-purchase flags are cleared only when isFinishRepeat is true, which the
        // repeated flow passes on every result.
        if (isFinishRepeat && BillingStatus.getInstance().isPurchaseRepeatedlyRunning) {
            BillingStatus.getInstance().isPurchaseRepeatedlyRunning = false
            BillingStatus.getInstance().purchaseRepeatedlyRunningMethod = null
        }
        callback?.onCompleted(result)
    }
}
