/*
 * Sends report requests for the signed-in session and turns each HTTP result into one NcCallback
 * answer. Each entry method first reads the session from NcPreference and, if it is empty, hands
 * the callback to logoutInternalWithCallback. It then rechecks its own arguments and answers
 * INVALID_PARAMETER on empty input before building a request body. Requests go through
 * ReportRequest with a BaseHttpRequest.Listener, start with execute(meta), and their responses
 * flow into callbackSuccess or callbackError. Uploading is a chain: write the image to a local
 * file, fetch an attachment token, send the file to the returned URL, then answer with the token
 * id.
 */
package com.sybenex.android.mop

import android.text.TextUtils

import com.sybenex.android.mop.apigate.BaseHttpRequest
import com.sybenex.android.mop.apigate.HttpResponse
import com.sybenex.android.mop.apigate.requests.ReportRequest
import com.sybenex.android.mop.utils.ImageUtils
import com.sybenex.android.mop.utils.NcResultBuilder



import org.json.JSONArray
import org.json.JSONObject

import java.io.File

/**
 * @suppress
 */
internal object ReportManager : BaseManager() {

    /**
     * Pairs the token id and upload URL; getAttachmentToken builds one only when both strings are
     * non-empty.
     */
    private data class AttachedItem(val tokenId: String, val upLoadUrl: String)

    @JvmStatic
    internal fun getMyDailyReportLimits(countingKey: String, callback: NcCallback, meta: MetaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        if (TextUtils.isEmpty(countingKey)) {
            callback.onCompleted(
                NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER)
            )
            return
        }

        val bodyValues = HashMap<String, String>().apply {
            put("counting_key", countingKey)
        }

        ReportRequest.getMyDailyReportLimits(
            bodyValues,
            NcPreference.getSession(),
            object : BaseHttpRequest.Listener {
                override fun onResponse(response: HttpResponse) {
                    // Rewrites both counts from strings to Int in place before the data is passed
                    // on; optString yields an empty string for a missing key, which takeIf skips.
                    // For example "5" becomes 5, while a non-numeric value turns into null, and
                    // JSONObject.put with null removes that key.
                    response.data?.apply {
                        optString("daily_report_count")?.takeIf { it.isNotEmpty() }?.also {
                            put("daily_report_count", it.toIntOrNull())
                        }
                        optString("max_report_limit")?.takeIf { it.isNotEmpty() }?.also {
                            put("max_report_limit", it.toIntOrNull())
                        }
                    }
                    callbackSuccess(callback, response)
                }

                override fun onError(response: HttpResponse) {
                    callbackError(response, callback, meta)
                }
            }
        ).execute(meta)
    }

    @JvmStatic
    internal fun getReportForm(reportTypeId: String, callback: NcCallback, meta: MetaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        if (TextUtils.isEmpty(reportTypeId)) {
            callback.onCompleted(
                NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER)
            )
            return
        }

        ReportRequest.getContextDataByReportTypeId(
            reportTypeId,
            NcPreference.getSession(),
            object : BaseHttpRequest.Listener {
                override fun onError(response: HttpResponse) {
                    callbackError(response, callback, meta)
                }

                override fun onResponse(response: HttpResponse) {
                    callbackSuccess(callback, response)
                }
            }
        ).execute(meta)
    }

    @JvmStatic
    internal fun report(
        targetGameAccountId: String,
        reportTypeIds: List<String>,
        contextMap: Map<String, Any?>,
        extraData: Map<String, Any?>?,
        callback: NcCallback,
        meta: MetaData
    ) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        // Repeats NcReport's checks for callers that reach this method directly; the context map
        // must hold at least one entry.
        if (TextUtils.isEmpty(targetGameAccountId) || reportTypeIds.isEmpty() || contextMap.isEmpty()) {
            callback.onCompleted(
                NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER)
            )
            return
        }

        val bodyValues = HashMap<String, Any?>().apply {
            put("game_account_id", targetGameAccountId)
            // The reporter id comes from UserManager, not from the caller's arguments.
            put("reporter_game_account_id", UserManager.getGameAccountId())
            put("report_type_ids", JSONArray(reportTypeIds))
            put("locale", NcPlatformSdk.getLanguageCodeInternal())

            val contextObject = JSONObject()
            // JSONObject.put with a null value removes the key, so context entries whose value is
            // null are left out of the body.
            contextMap.forEach { (key, value) ->
                contextObject.put(key, value)
            }
            put("context", contextObject)

            // extraData entries are written at the top level after the fixed keys, so a key such
            // as "locale" in extraData replaces the value set above.
            extraData?.keys?.forEach { key ->
                put(key, extraData[key])
            }
        }

        ReportRequest.postReports(
            bodyValues,
            NcPreference.getSession(),
            object : BaseHttpRequest.Listener {
                override fun onError(response: HttpResponse) {
                    callbackError(response, callback, meta)
                }

                override fun onResponse(response: HttpResponse) {
                    callbackSuccess(callback, response)
                }
            }
        ).execute(meta)
    }

    @JvmStatic
    internal fun uploadAttachmentFile(image: String, callback: NcCallback, meta: MetaData) {
        if (TextUtils.isEmpty(NcPreference.getSession())) {
            logoutInternalWithCallback(meta.apiDomain, callback)
            return
        }

        if (TextUtils.isEmpty(image)) {
            callback.onCompleted(
                NcResultBuilder.buildError(meta.apiDomain, NcError.Error.INVALID_PARAMETER)
            )
            return
        }

        // Every call writes to this one path in the app's files directory, replacing whatever an
        // earlier upload left there.
        val imageFile = File(NcPlatformSdk.getApplicationContext().filesDir, "temp_image.png")
        // A failed conversion stops before any attachment token is requested, with one error answer.
        if (!ImageUtils.convertImageToFile(image, imageFile, null, meta)) {
            callback.onCompleted(
                NcResultBuilder.buildError(
                    meta.apiDomain,
                    NcError.Error.PROFILE_IMAGE_CREATE_IMAGE_ERROR,
                    "Error: Create image"
                )
            )
            return
        }

        // Both the failure answer and the upload step happen inside this listener, and each
        // answers the same callback.
        getAttachmentToken(meta) { response, item ->
            if (item == null) {
                callbackError(response, callback, meta)
                return@getAttachmentToken
            }

            // The file is sent to the URL from the token response; the trailing block answers with
            // only the attachment_token_id, not the upload response.
            item.upLoadUrl.let { uploadUrl ->
                ImageUtils.sendImage(
                    uploadUrl,
                    imageFile,
                    "jpg,png",
                    callback,
                    meta
                ) {
                    val resultObject = JSONObject().apply {
                        put("attachment_token_id", item.tokenId)
                    }
                    callback.onCompleted(NcResultBuilder.buildSuccess(resultObject))
                }
            }
        }
    }

    /**
     * Posts for an upload slot and calls the listener once, with the response and either a
     * complete AttachedItem or null.
     */
    private fun getAttachmentToken(
        meta: MetaData,
        attachedItemListener: (HttpResponse, AttachedItem?) -> Unit
    ) {
        ReportRequest.postAttachmentToken(
            NcPreference.getSession(),
            object : BaseHttpRequest.Listener {
                override fun onResponse(response: HttpResponse) {
                    // A delivered response still counts as a failure when hasError() is true.
                    // Missing data or fields fall back to empty strings, so the emptiness check
                    // below rejects them.
                    val attachedItem = if (!response.hasError()) {
                        val tokenId = response.data?.optString("token_id") ?: ""
                        val upLoadUrl =
                            response.data?.optJSONObject("upload_info")?.optString("upload_url")
                                ?: ""
                        if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(upLoadUrl)) {
                            AttachedItem(tokenId, upLoadUrl)
                        } else {
                            null
                        }
                    } else {
                        null
                    }

                    attachedItemListener(response, attachedItem)
                }

                override fun onError(response: HttpResponse) {
                    attachedItemListener(response, null)
                }
            }).execute(meta)
    }

    /**
     * The error value that checkSessionError supplies to the lambda becomes the result, tagged
     * with the request's apiDomain.
     */
    private fun callbackError(response: HttpResponse, callback: NcCallback, meta: MetaData) {
        checkSessionError(response, {
            callback.onCompleted(NcResultBuilder.buildError(meta.apiDomain, it))
        }, meta)
    }

    /**
     * response.data is passed through unchanged, so the caller sees the server's fields apart from
     * the count rewrite above.
     */
    private fun callbackSuccess(callback: NcCallback, response: HttpResponse) {
        callback.onCompleted(
            NcResultBuilder.buildSuccess(response.data)
        )
    }
}
