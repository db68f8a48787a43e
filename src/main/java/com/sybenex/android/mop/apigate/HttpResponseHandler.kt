/*
 * Turns Volley string responses and errors into a callback on the owning BaseHttpRequest, which
 * gets request.onResponse with exactly one non-null NcJSONObject: the parsed body on success or an
 * error object on failure. onResponse parses the body. onErrorResponse maps the Volley error class
 * and HTTP status to an NcError.Error. The private onError builds, logs and delivers the error
 * object. Raw bodies and error objects are passed to request.log before delivery.
 */
package com.sybenex.android.mop.apigate

import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.utils.LogUtils
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Implements both Volley listener interfaces, so one object can take the success and the failure
 * of the same request and forward either to the wrapped request.
 */
class HttpResponseHandler(val request: BaseHttpRequest) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {

        try {
            request.log("API Success", response)

            val jsonObject: NcJSONObject
            // A null or empty body counts as success with an empty object, not as a parse error.
            if (response.isNullOrEmpty()) {
                jsonObject = NcJSONObject()

            } else {
                val jsonTokener = JSONTokener(response)
                // nextValue only reads the first value to decide the shape, and the full text is
                // parsed again below. A bare string or number is neither object nor array, so
                // JSONArray throws and the catch reports INVALID_JSON_DATA.
                val obj = jsonTokener.nextValue()

                if (obj is JSONObject) {
                    jsonObject = NcJSONObject(response)
                } else {
                    // a top-level array is wrapped under KEY_ARRAY
                    jsonObject = NcJSONObject()
                    val jsonArray = JSONArray(response)
                    jsonObject.put(NcJSONObject.KEY_ARRAY, jsonArray)
                }

            }

            request.onResponse(jsonObject, null)
        } catch (exception: JSONException) {
            // Only JSONException is caught here, and the raw body becomes the error message.
            LogUtils.e(TAG, "JSONException: ", exception)
            onError(NcError.Error.INVALID_JSON_DATA, response)
        }

    }

    /**
     * Does nothing when exception is null, so no callback reaches the request in that case.
     */
    override fun onErrorResponse(exception: VolleyError?) {

        exception?.let {
            val response = it.networkResponse
            // 0 when Volley got no HTTP response, as with connection failures; onError then
            // reports it as no status.
            val statusCode = if (response != null) response.statusCode else 0

            // NoConnectionError is matched before NetworkError because Volley defines it as a
            // subclass; with the order swapped it would be reported as NETWORK_ERROR.
            when (it) {
                is NoConnectionError -> onError(NcError.Error.NETWORK_NO_CONNECTION, it.message, statusCode)
                is TimeoutError -> onError(NcError.Error.NETWORK_TIMEOUT, it.message, statusCode)
                is NetworkError -> onError(NcError.Error.NETWORK_ERROR, it.message, statusCode)
                is ServerError -> {
                    // Set once a response exists and cleared by the else branch, so a ServerError
                    // with no response, or with an unlisted code such as 502, ends as
                    // UNHANDLED_HTTP_STATUS_CODE.
                    var isHandled = false

                    if (response != null) {
                        isHandled = true

                        when (statusCode) {
                            500 -> {
                                // A 500 body is forwarded as the server's own JSON error with its
                                // status attached, rather than being replaced by an NcError code.
                                val rawData = response.data

                                // make sure unchanged charset
                                val jsonString = String(rawData, Charsets.UTF_8)

                                try {
                                    request.log("API Error", jsonString)
                                    val errorJsonObj = NcJSONObject(jsonString, statusCode)
                                    request.onResponse(null, errorJsonObj)
                                } catch (e: JSONException) {
                                    // The body text that failed to parse is kept as the message.
                                    onError(NcError.Error.INVALID_JSON_DATA, jsonString, statusCode)
                                } catch (e: Exception) {
                                    onError(NcError.Error.UNKNOWN, e.message, statusCode)
                                }
                            }

                            404 -> onError(NcError.Error.PAGE_NOT_FOUND, it.message, statusCode)

                            503 -> {
                                // Only a 503 whose header value is exactly "true" becomes
                                // CIRCUIT_BREAKING; a missing header yields null and falls to
                                // SERVICE_UNAVAILABLE.
                                val isEnvoyOverloaded = response.headers["x-envoy-overloaded"]

                                if ("true" == isEnvoyOverloaded) {
                                    onError(NcError.Error.CIRCUIT_BREAKING, it.message, statusCode)
                                } else {
                                    onError(NcError.Error.SERVICE_UNAVAILABLE, it.message, statusCode)
                                }
                            }

                            504 -> onError(NcError.Error.GATEWAY_TIMEOUT, it.message, statusCode)

                            else -> isHandled = false
                        }
                    }

                    if (!isHandled) {
                        onError(NcError.Error.UNHANDLED_HTTP_STATUS_CODE, "Unhandled http status", statusCode)
                    }
                }

                else -> {
                    // Other Volley error types are classed by status alone: an HTTP error status
                    // is reported as unhandled, and anything else as UNKNOWN.
                    if (NcError.isHttpStatusError(statusCode)) {
                        onError(NcError.Error.UNHANDLED_HTTP_STATUS_CODE, "Unhandled http status", statusCode)
                    } else {
                        onError(NcError.Error.UNKNOWN, it.message, statusCode)
                    }
                }
            }
        }

    }

    private fun onError(error: NcError.Error, message: String?, httpStatusCode: Int = 0) {
        // Codes that isHttpStatusError rejects become null and then 0 below, so the error object
        // carries either a qualifying HTTP status or 0.
        val httpStatusCode = if (NcError.isHttpStatusError(httpStatusCode)) httpStatusCode else null
        
        val errorJsonObj = NcError.buildErrorJsonObject(error, httpStatusCode ?: 0, message)
        request.log("API Error", errorJsonObj.toString())
        request.onResponse(null, errorJsonObj)
    }

    companion object {
        private val TAG = HttpResponseHandler::class.java.simpleName
    }

}
