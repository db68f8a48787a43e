package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

/**
 * Data class to contain the web view contents
 *
 * @property homeUrl The community home url
 * @property menuUrl The community menu url
 * @property customerServiceUrl The customer service url
 * @property internalDomainInfo The object contains the domain and cookie info
 * @property onReview The review state value
 */
@Serializable
data class WebViewContents(
    val homeUrl: String? = null,
    val menuUrl: String? = null,
    val customerServiceUrl: String? = null,
    val internalDomainInfo: InternalDomainInfo? = null,
    val onReview: String? = null
) {
    /**
     * Every list defaults to null, so a JSON object missing any of these keys still decodes; an
     * absent key gives null, not an empty list.
     */
    @Serializable
    data class InternalDomainInfo(
        val domains: List<String>? = null,
        val exclude: List<String>? = null,
        val ssoDomains: List<String>? = null,
        val cookieDomains: List<String>? = null,
    )
}
