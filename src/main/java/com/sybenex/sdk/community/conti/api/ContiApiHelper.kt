/*
 * Defines suspend calls that fetch one content menu or a list of them, each wrapped in a Retrofit
 * Response.
 */
package com.sybenex.sdk.community.conti.api

import com.sybenex.sdk.community.conti.model.CContiMenu
import retrofit2.Response

interface ContiApiHelper {
    suspend fun contents(service: String?, alias: String?, lang: String?): Response<CContiMenu>

    suspend fun group(service: String?, groupAlias: String?, subAlias: String?): Response<List<CContiMenu>>
}
