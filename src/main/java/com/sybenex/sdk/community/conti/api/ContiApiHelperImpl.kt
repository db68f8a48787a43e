/*
 * Forwards each call unchanged to the given ContiApiService and returns its Response as is.
 */
package com.sybenex.sdk.community.conti.api

class ContiApiHelperImpl(
    private val apiService: ContiApiService
) : ContiApiHelper {

    override suspend fun contents(service: String?, alias: String?, lang: String?) = apiService.contents(
        service,
        alias,
        lang
    )

    /**
     * A null subAlias passes through, and Retrofit then omits that query parameter.
     */
    override suspend fun group(service: String?, groupAlias: String?, subAlias: String?) =
        apiService.group(
            service,
            groupAlias,
            subAlias
        )
}
