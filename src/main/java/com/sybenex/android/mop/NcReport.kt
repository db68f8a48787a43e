/*
 * Exposes the report calls as static entry points, and each one follows the same sequence. It
 * merges the given metadata through MetaData.get and tags it with this object's name, the method
 * name and an NcDomain value. It then wraps the callback through ApiLogHelper, runs the
 * NotEmptyValidator checks, and hands off to the matching ReportManager method only when isValid()
 * is true. ReportManager receives the wrapped callback and merged metadata, so the tagging set
 * here travels with the request. @JvmOverloads also gives Java callers a variant without the meta
 * argument.
 */
package com.sybenex.android.mop

import com.sybenex.android.mop.internal.validate.NotEmptyValidator
import com.sybenex.android.mop.internal.validate.Validate



object NcReport {
    /**
     * Simple class name, passed to setApiInfo as the first argument by every method here.
     */
    private val TAG = NcReport::class.java.simpleName

    /**
     * @suppress
     */
    @JvmStatic
    @JvmOverloads
    fun getMyDailyReportLimits(countingKey: String, callback: NcCallback?, meta: MetaData? = null) {
        val mergedMetaData = MetaData.get(meta)
            .setApiInfo(TAG, "getMyDailyReportLimits", NcDomain.NcReport_GetMyDailyReportLimits)
        val wrappedCallback = ApiLogHelper.wrap(callback, mergedMetaData)
        // When isValid() returns false, the method returns before ReportManager is called, so no
        // request is built.
        Validate(wrappedCallback, mergedMetaData).apply {
            addValidator(NotEmptyValidator("countingKey", countingKey))
        }.also {
            if (!it.isValid()) {
                return
            }
        }
        // Handing off happens only after validation, and ReportManager still repeats the session
        // and emptiness checks itself.
        ReportManager.getMyDailyReportLimits(countingKey, wrappedCallback, mergedMetaData)
    }

    /**
     * @suppress
     */
    @JvmStatic
    @JvmOverloads
    fun getReportForm(reportTypeId: String, callback: NcCallback?, meta: MetaData? = null) {
        val mergedMetaData = MetaData.get(meta)
            .setApiInfo(TAG, "getReportForm", NcDomain.NcReport_GetReportForm)
        val wrappedCallback = ApiLogHelper.wrap(callback, mergedMetaData)
        Validate(wrappedCallback, mergedMetaData).apply {
            addValidator(NotEmptyValidator("reportTypeId", reportTypeId))
        }.also {
            if (!it.isValid()) {
                return
            }
        }
        ReportManager.getReportForm(reportTypeId, wrappedCallback, mergedMetaData)
    }

    /**
     * @suppress
     */
    @JvmStatic
    @JvmOverloads
    fun report(
        targetGameAccountId: String,
        reportTypeIds: List<String>,
        contextMap: Map<String, Any?>,
        extraData: Map<String, Any?>?,
        callback: NcCallback?,
        meta: MetaData? = null
    ) {
        val mergedMetaData = MetaData.get(meta)
            .setApiInfo(TAG, "report", NcDomain.NcReport_Report)
        val wrappedCallback = ApiLogHelper.wrap(callback, mergedMetaData)
        Validate(wrappedCallback, mergedMetaData).apply {
            // extraData is only logged here, not validated, so a null map is accepted and passed
            // on.
            setLog("extraData=%s", extraData)
            addValidator(NotEmptyValidator("targetGameAccountId", targetGameAccountId))
            addValidator(NotEmptyValidator("reportTypeIds", reportTypeIds))
            // Validation runs on the result of toMap(), not on contextMap directly. ReportManager
            // still receives the raw contextMap.
            addValidator(NotEmptyValidator("contextMap", contextMap.toMap()))
        }.also {
            if (!it.isValid()) {
                return
            }
        }
        ReportManager.report(
            targetGameAccountId,
            reportTypeIds,
            contextMap,
            extraData,
            wrappedCallback,
            mergedMetaData
        )
    }

    /**
     * @suppress
     */
    @JvmStatic
    @JvmOverloads
    fun uploadAttachmentFile(base64EncodedData: String, callback: NcCallback?, meta: MetaData? = null) {
        // The base64 string is only checked for emptiness here; ReportManager later converts it
        // into an image file.
        val mergedMetaData = MetaData.get(meta)
            .setApiInfo(TAG, "uploadAttachmentFile", NcDomain.NcReport_UploadAttachmentFile)
        val wrappedCallback = ApiLogHelper.wrap(callback, mergedMetaData)
        Validate(wrappedCallback, mergedMetaData).apply {
            addValidator(NotEmptyValidator("base64EncodedData", base64EncodedData))
        }.also {
            if (!it.isValid()) {
                return
            }
        }
        ReportManager.uploadAttachmentFile(base64EncodedData, wrappedCallback, mergedMetaData)
    }
}
