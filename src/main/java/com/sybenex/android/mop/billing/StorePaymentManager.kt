package com.sybenex.android.mop.billing

import com.sybenex.android.mop.BasePaymentManager
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.apigate.NcJSONObject
import com.sybenex.android.mop.utils.NcResultBuilder
import storebilling.StoreBillingService

/**
 * The store's billing manager: purchases go to the store's billing service (StoreBillingService),
 * after BasePaymentManager's common checks.
 */
object StorePaymentManager : BasePaymentManager() {
    /** The payment gateway id of the store; NcEnvironment's pg_id must name it. */
    const val STORE_PG_ID = 1

    override val storePgIds: List<Int> = listOf(STORE_PG_ID)

    /**
     * Buys every goods key repeatCount times; answers {requested_count, success_count,
     * is_completed, fail_data}.
     */
    fun purchaseRepeatedly(goodsKeys: ArrayList<String>, repeatCount: Int, callback: NcCallback, meta: MetaData) {
        if (checkCommonError(meta.apiDomain, callback)) return
        BillingStatus.getInstance().isPurchaseRepeatedlyRunning = true
        BillingStatus.getInstance().purchaseRepeatedlyRunningMethod = "purchaseRepeatedly"
        internalPurchaseRepeatedlyPayment(goodsKeys, repeatCount, { index, done -> purchase(goodsKeys[index], meta, done) }, callback, meta, true)
    }

    private fun purchase(goodsKey: String, meta: MetaData, done: NcCallback) {
        BillingStatus.getInstance().isRunning = true
        StoreBillingService.purchase(goodsKey, object : StoreBillingService.PurchaseListener {
            override fun onPurchased(productId: String, orderId: String) {
                done.onCompleted(NcResultBuilder.buildSuccess(NcJSONObject().put("goods_key", productId).put("order_id", orderId)))
            }

            override fun onFailed(productId: String, reason: String) {
                done.onCompleted(NcResultBuilder.buildError(meta.apiDomain, NcError.Error.UNKNOWN, reason))
            }
        })
    }
}
