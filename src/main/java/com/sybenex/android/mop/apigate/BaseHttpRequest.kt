/*
 * Builds one JSON API call, sends it through a shared Volley queue and reports the outcome. A
 * caller constructs the request and may change host, retryCount or the app credentials. It then
 * calls execute or executeMapRequest, which store the MetaData and, once the host is found
 * non-empty, build a StringRequest whose headers and body depend on the requestType bit flags. The
 * headers are built once and reused both for the send and for the API start log. onResponse ends
 * that log and passes the result to the Listener, and both queues and the transaction counter live
 * in the companion, so all instances share them.
 */
package com.sybenex.android.mop.apigate

import com.sybenex.android.mop.ApiLogManager
import com.sybenex.android.mop.ConsoleManager
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcAccessToken
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.ScvManager
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.LogUtils
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.io.UnsupportedEncodingException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONException
import org.json.JSONObject

/**
 * HTTP 요청을 위한 기본(베이스) 클래스
 */
open class BaseHttpRequest(
    val method: Int,
    var url: String,
    val params: JSONObject?,
    var accessToken: NcAccessToken?,
    var requestType: Int?,
    val timeout: Int = 0,
    var listener: Listener?,
    var isNpHttpRequest: Boolean = true
) {


    /**
     * 응답 데이터를 전송
     *
     * @param response 응답 데이터
     */
    interface Listener {
        /**
         * onError receives server errors and also the missing-host failure, which is reported
         * before anything is queued.
         */
        fun onResponse(response: HttpResponse)
        fun onError(response: HttpResponse)
    }

    /**
     * 요청시 요청 데이터가
     * - http 요청의 body 로만 보내는지.
     * - http 요청의 header 로만 보내는지.
     * - http 요청의 body + header 로 보내는지.
     */
    internal class RequestType {
        companion object {
            /**
             * Bits are combined with or: jwt and bearer pick the Authorization scheme, and header
             * and body pick where requestParams go.
             */
            const val jwt = 0x01
            const val bearer = 0x02
            const val header = 0x10
            const val body = 0x20
        }
    }

    companion object {
        @JvmField
        internal val TAG: String = BaseHttpRequest::class.java.simpleName

        const val HTTP_DATE_HEADER = "Date"

        /**
         * Http encoding
         */
        private const val DEFAULT_ENCODING = "UTF-8"

        /**
         * 최대 재시도 횟수
         */
        const val MAX_RETRY_COUNT = 2

        /**
         * Created on first use from the SDK application context and shared by every instance, so
         * that context must be available before the first execute.
         */
        private val requestQueue by lazy {
            Volley.newRequestQueue(NcPlatformSdk.getApplicationContext())
        }

        /**
         * A separate queue with its own Volley dispatchers, used only by executeMapRequest.
         */
        private val mapRequestQueue by lazy {
            Volley.newRequestQueue(NcPlatformSdk.getApplicationContext())
        }

        /**
         * Each new instance takes the current value as its txId and bumps it, so the first request
         * logs as [0] and the next as [1]; AtomicLong keeps the ids distinct across threads.
         */
        private val maxTransactionId = AtomicLong(0)

        private const val BIT_TRACE_SAMPLED = "1"
    }

    init {
        // With no type given, requests sign a JWT and send params in the body: jwt or body gives
        // 0x01 or 0x20 = 0x21.
        if (requestType == null) {
            requestType = RequestType.jwt or RequestType.body
        }
        // 응답을 처리할 핸들러 설정
        initResponseHandler()
    }

    /**
     * 응답 헤더의 Date 값
     */
    internal var _responseServerDate: String? = null

    val responseServerDate: String?
        get() = _responseServerDate

    /**
     * 로그 시퀀스 아이디
     */
    private var logSequenceId: Int = 0

    /**
     * 메타 데이터
     */
    internal lateinit var metaData: MetaData

    private val txId: Long = maxTransactionId.getAndIncrement()

    /**
     * 토큰 갱신 여부
     */
    private val _refreshed = AtomicBoolean(false)

    /**
     * A one-way flag: setRefreshed sets it to true and no member here clears it.
     */
    val isRefreshed: Boolean get() = _refreshed.get()

    /**
     * Volley Http 응답을 처리할 핸들러
     */
    private lateinit var responseHandler: HttpResponseHandler

    /**
     * 요청 재시도 횟수
     */
    var retryCount: Int = 0

    /**
     * Http 요청 도메인
     */
    var host: String? = NcEnvironment.get().apiUrl

    /**
     * NC_APPID
     */
    internal var appId: String = NcPlatformSdk.getAppIdInternal()

    /**
     * NC_SIGNATURE
     */
    internal var appSignature: String = NcPlatformSdk.getAppSignatureInternal()

    /***
     * true 이면 요청 Header에 "NCSDK-API-Domain" 을 전달한다.
     */
    internal var shouldSendApiDomain = false

    protected fun onStart() {

    }

    /**
     * Builds the Volley request, logs it, starts the API log when ApiLogManager is active, then
     * queues it. metaData must already be set by execute or executeMapRequest, because both the
     * header and log steps read it.
     */
    private fun doApiRequest(
        queue: RequestQueue,
        requestParams: JSONObject?,
        token: NcAccessToken?
    ): StringRequest {
        // host is non-empty here, and url is appended to it as is, with no separator added.
        val apiUrl = host + url
        val request = object : StringRequest(method, apiUrl, responseHandler,
            responseHandler
        ) {

            // The first getHeaders call signs the JWT and draws the B3 ids. Later calls, such as
            // Volley's own at send time after the log read below, return this same map, so the
            // logged headers and the sent headers match.
            private var builtHeaders: MutableMap<String, String>? = null

            override fun getBody(): ByteArray? {
                // Example: with the default 0x21 and non-null params, the JSON text is sent; with
                // 0x11 (jwt or header), the body is empty and params travel only inside the JWT.
                if (requestParams == null || !hasFlagBit(RequestType.body)) {
                    return null
                }

                return try {
                    requestParams.toString().toByteArray(Charsets.UTF_8)
                } catch (e: UnsupportedEncodingException) {
                    LogUtils.e(
                        TAG,
                        "UnsupportedEncodingException : ",
                        e
                    )
                    null
                }
            }

            @Throws(
                AuthFailureError::class
            )
            override fun getHeaders(): MutableMap<String, String> {
                builtHeaders?.let { return it }

                // Params go into the JWT request claim only when the header bit is set; otherwise
                // an empty object is passed, which buildJwtHeader leaves out of the claims.
                val params = if (hasFlagBit(RequestType.header)) {
                    requestParams
                } else {
                    null
                }

                // Any type without the jwt bit falls through to Bearer, even one with neither jwt
                // nor bearer set. A JWT build failure throws AuthFailureError before builtHeaders
                // is assigned, so the next call tries again.
                val nc_authorization = if (hasFlagBit(RequestType.jwt)) {
                    HttpHelper.buildJwtHeader(token, params ?: JSONObject(), appId, appSignature)
                } else {
                    HttpHelper.buildBearerHeader(token?.value)
                }

                val headers = mutableMapOf<String, String>()
                headers["Authorization"] = nc_authorization
                headers["charset"] = DEFAULT_ENCODING
                headers["User-Agent"] = HttpHelper.buildUserAgent()
                headers["Accept-Encoding"] = "identity"
                headers["Accept-Language"] = NcPlatformSdk.getLanguageCodeInternal()

                if (shouldSendApiDomain) {
                    headers["NCSDK-API-Domain"] = metaData.apiDomain.toString()
                }
                // 인증 값은 로그에 남기지 않고 스킴만 남긴다.
                log("API Authorization", nc_authorization.substringBefore(' ') + " ***")
                log("API User-Agent", HttpHelper.buildUserAgent())
                log("API Accept-Language", NcPlatformSdk.getLanguageCodeInternal())


                // ConsoleManager 또는 ScvManager가 켜져 있을 경우
                // X_B3_TRACEID와 X_B3_SPANID를 생성해서 헤더에 포함한다.
                if(ConsoleManager.get().isActivate() || ScvManager.get().isActivate()) {
                    // These are B3 trace headers: 32 hex chars for a 128-bit trace ID and 16 for a
                    // 64-bit span ID. A pair is made once per request and kept with the headers.
                    val x_b3_trace_id = Utils.getRandomHexString(32)
                    headers["X-B3-TraceId"] = x_b3_trace_id
                    val x_b3_span_id = Utils.getRandomHexString(16)
                    headers["X-B3-SpanId"] = x_b3_span_id
                    headers["X-B3-Sampled"] = BIT_TRACE_SAMPLED
                    log("API X_B3_TRACEID", headers["X-B3-TraceId"])
                    log("API X_B3_SPANID", headers["X-B3-SpanId"])
                    log("API X_B3_SAMPLED", headers["X-B3-Sampled"])
                }

                builtHeaders = headers
                return headers
            }

            override fun getBodyContentType(): String {
                return "application/json; charset=$DEFAULT_ENCODING"
            }

            // Reads the Date header into responseServerDate before StringRequest decodes the body.
            // A failure here is only logged, so parsing still goes on, and a null response leaves
            // the date null.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                try {
                    val date = response?.headers?.get(HTTP_DATE_HEADER)
                    log("parseNetworkResponse headers getDate : ", date)
                    _responseServerDate = date
                } catch (e: Exception) {
                    LogUtils.e(TAG, "parseNetworkResponse Exception: ", e)
                }

                return super.parseNetworkResponse(response)
            }
        }

        log("API URL", apiUrl)
        log("API Method", method.toString())
        log("API Params", requestParams?.toString() ?: "")


        // LOG 전송을 위한 request header, body data
        // : 위 request 의 getHeaders 정보를 header 로 사용
        val body = JSONObject()
        // If reading the headers or building the JSON throws, the exception is dropped, the log
        // body lacks the keys not yet added, and the request is still queued below.
        try {
            // Reading request.headers returns the headers built once for this request, with the
            // Authorization value reduced to its scheme. A null requestParams removes the body
            // key.
            val logHeaders = request.headers.toMutableMap()
            logHeaders["Authorization"]?.let { logHeaders["Authorization"] = it.substringBefore(' ') + " ***" }
            body.put("header", JSONObject(logHeaders.toMap()))
            body.put("body", requestParams)
        } catch (e: JSONException) {
        } catch (e: AuthFailureError) {
        }

        // ApiLogManager 가 활성화되어 있다면 로그를 전송한다.
        if (ApiLogManager.get().isActive(metaData)) {
            // The sequence id is taken only when logging is active at start, and otherwise stays
            // 0; onResponse passes it to npLogEnd to pair the end with this start.
            logSequenceId = metaData.nextLogSequenceId()
            ApiLogManager.get().npLogStart(metaData, body)
        }

        // Responses are kept out of Volley's cache, so each call goes to the network.
        request.setShouldCache(false)
        // With a backoff multiplier of 0, DefaultRetryPolicy keeps the same timeout on each retry.
        // retryCount is read at this point, so a change made after execute does not affect this
        // request.
        request.retryPolicy = buildRetryPolicy(timeout, retryCount)
        queue.add(request)

        return request
    }

    /**
     * HTTP Request 를 생성하고 큐에 요청을 추가함
     */
    private fun executeRequestInternal(queue: RequestQueue) {

        // A null or empty host fails at once: the listener gets a NOT_SET_SERVER_URL error,
        // onStart is skipped, nothing is queued and no API log is started.
        if (host.isNullOrEmpty()) {
            val errorMessage = "Http host is not set."
            LogUtils.e(TAG, errorMessage)
            listener?.onError(
                HttpResponse(
                    this, null,
                    NcError.buildErrorJsonObject(
                        NcError.Error.NOT_SET_SERVER_URL, errorMessage
                    )
                )
            )
            return
        }

        onStart()

        // 요청 생성
        doApiRequest(queue, params, accessToken)
    }

    /**
     * metaData is stored before executeRequestInternal because doApiRequest reads it, and the flag
     * is stored so that getHeaders adds NCSDK-API-Domain.
     */
    fun execute(shouldSendApiDomain: Boolean, meta: MetaData) {
        this.metaData = meta
        this.shouldSendApiDomain = shouldSendApiDomain
        executeRequestInternal(requestQueue)
    }


    /**
     * Map 요청 전용 큐로 요청을 실행한다.
     */
    fun executeMapRequest(meta: MetaData) {
        // Leaves shouldSendApiDomain as it is, which is false unless it was set earlier.
        this.metaData = meta
        executeRequestInternal(mapRequestQueue)
    }

    fun log(content: String, s: String?) {
        if (NcEnvironment.get().getCurrentEnableLog()) {
            // Example: log("API URL", u) with txId 3 prints API URL[3]: followed by u, and a null
            // s prints as null.
            LogUtils.d(TAG, String.format("%s[%d]: %s", content, txId, s))
        }
    }

    /**
     * When error is non-null it takes precedence and data is ignored. The end log reuses
     * logSequenceId and a key of the form METHOD|host+url, such as POST| followed by host and url,
     * and the response is returned after the listener has run.
     */
    open fun onResponse(data: NcJSONObject?, error: NcJSONObject?): HttpResponse {
        val response: HttpResponse

        if (error != null) {

            response = HttpResponse(this, null, error)

            if(ApiLogManager.get().isActive(metaData)) {
                ApiLogManager.get().npLogEnd(
                    logSequenceId,
                    getApiGroupName(),
                    "${methodString}|${host}${url}",
                    false,
                    response.error,
                    metaData
                )
            }

            listener?.onError(response)
        } else {
            response = HttpResponse(this, data, null)

            if(ApiLogManager.get().isActive(metaData)) {
                ApiLogManager.get().npLogEnd(
                    logSequenceId,
                    getApiGroupName(),
                    "${methodString}|${host}${url}",
                    true,
                    response.data,
                    metaData
                )
            }

            listener?.onResponse(response)
        }
        return response
    }


    /**
     * 애플리케이션 아이디와 착명을 변경한다.
     *
     * @param appId NC appId
     * @param appSignature NC appSignature
     */
    fun setAppInfo(appId: String, appSignature: String) {
        this.appId = appId
        this.appSignature = appSignature
    }

    /**
     * Computed at construction from the Volley method constant; any other constant, such as HEAD
     * or PATCH, is labelled DEPRECATED_GET_OR_POST in the API log key.
     */
    private val methodString: String = when (method) {
        Request.Method.GET -> "GET"
        Request.Method.POST -> "POST"
        Request.Method.PUT -> "PUT"
        Request.Method.DELETE -> "DELETE"
        else -> "DEPRECATED_GET_OR_POST"
    }



    open fun execute(meta: MetaData) {
        execute(false, meta)
    }

    private fun buildRetryPolicy(
        timeout: Int,
        retryCount: Int,
        backoffMultiplier: Float = 0f
    ): DefaultRetryPolicy {
        return object : DefaultRetryPolicy(timeout, retryCount, backoffMultiplier) {}
    }

    /**
     * 로그 수집 시 host 를 API 그룹 명칭으로 변경한다.
     */
    private fun getApiGroupName(): String? {
        return host?.replace(".*?.//".toRegex(), "")
    }

    fun setRefreshed() {
        _refreshed.set(true)
    }

    /**
     * RequestType 따른 조건 처리
     */
    internal fun hasFlagBit(flagBit: Int): Boolean {
        // True only when every bit of flagBit is set. With requestType 0x21, hasFlagBit(0x20)
        // gives 0x21 and 0x20 = 0x20, which is true, while hasFlagBit(0x10) gives 0, which is
        // false; a null requestType gives false.
        return requestType?.let {
            flagBit == it and flagBit
        } ?: false
    }

    /**
     * 응답을 통보하는 Volley 응답 핸들러를 초기화 한다.
     */
    private fun initResponseHandler() {
        // Runs from init, so the handler exists before any request is built; doApiRequest passes
        // it to each StringRequest as both the success listener and the error listener.
        responseHandler = HttpResponseHandler(this)
    }
}
