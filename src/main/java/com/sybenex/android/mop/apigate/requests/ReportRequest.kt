/*
 * Builds the NcHttpRequests of the report API without sending them, each authorised with a session
 * token. The two reads pass code 0 and no body, and the two writes pass code 1 with a JSON object.
 */
package com.sybenex.android.mop.apigate.requests

import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcHttpRequest
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.apigate.BaseHttpRequest
import org.json.JSONObject

/**
 * Requests of the player report API. Reads put their fields in the query string, writes send a
 * JSON body, the same way as AuthRequest.
 */
object ReportRequest {

    fun getMyDailyReportLimits(values: HashMap<String, String>, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // Each entry of values becomes a query parameter on the path through
        // Utils.addParameterToUrl.
        val url = Utils.addParameterToUrl("/report/v1.0/me/daily_report_limits", values as Map<String, String>)
        return NcHttpRequest(0, url, null, NcAccessToken(NcAccessToken.Type.SESSION, sessionToken), listener)
    }

    fun getContextDataByReportTypeId(reportTypeId: String, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // reportTypeId is placed into the path as given, so "12" gives
        // /report/v1.0/report_types/12/form.
        val url = String.format("/report/v1.0/report_types/%s/form", reportTypeId)
        return NcHttpRequest(0, url, null, NcAccessToken(NcAccessToken.Type.SESSION, sessionToken), listener)
    }

    fun postReports(values: HashMap<String, Any?>, sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        return NcHttpRequest(1, "/report/v1.0/reports", JSONObject(values as Map<*, *>), NcAccessToken(NcAccessToken.Type.SESSION, sessionToken), listener)
    }

    fun postAttachmentToken(sessionToken: String?, listener: BaseHttpRequest.Listener): NcHttpRequest {
        // The body is an empty JSON object.
        return NcHttpRequest(1, "/report/v1.0/attachment_tokens", JSONObject(), NcAccessToken(NcAccessToken.Type.SESSION, sessionToken), listener)
    }
}
