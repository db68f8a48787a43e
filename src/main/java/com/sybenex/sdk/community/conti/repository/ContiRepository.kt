/*
 * Fetches content-menu and group data through the API helper on the IO dispatcher and wraps each
 * outcome in an ApiResult holding either the data or an error message. Group lookups check the
 * local cache first and store successful server results in it, while content lookups go to the
 * server on every call. A response counts as failed when it is unsuccessful or has no body, and a
 * group response also fails when its list is empty. Exceptions thrown while requesting are caught
 * and turned into error results.
 */
package com.sybenex.sdk.community.conti.repository

import retrofit2.Response
import com.sybenex.sdk.community.conti.api.ContiApiHelper
import com.sybenex.sdk.community.conti.model.CContiMenu
import com.sybenex.sdk.community.conti.model.ContiApiResponseContents
import com.sybenex.sdk.community.conti.model.ContiApiResponseGroup
import com.sybenex.sdk.community.network.api.ApiResult
import com.sybenex.sdk.community.utils.CLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ContiRepository(private val apiHelper: ContiApiHelper, private val cache: ContiLocalCache) {
    companion object {
        private const val TAG = "ContiRepository"
    }

    /**
     * Drops every cached group, so the next getContiGroup call for any key goes to the server.
     */
    fun clearCache() {
        cache.clear()
    }

    suspend fun getContiContents(
        service: String,
        alias: String,
        lang: String?,
    ): ApiResult<ContiApiResponseContents> = withContext(Dispatchers.IO) {
        coroutineScope {
            runCatching {
                val async = async { contents(service, alias, lang) }
                val contiResponse: Response<CContiMenu> = async.await()
                if (contiResponse.isFail()) {
                    // Returns straight from coroutineScope and skips the runCatching handling
                    // below, so a failed response yields an error ApiResult without being logged
                    // as an exception.
                    return@coroutineScope ApiResult(null, "getContiContents request failed. (group=${contiResponse.message()})")
                }
                val contiList = contiResponse.body()
                CLog.d(TAG, "getContiContents from server : contiString=$contiList")
                // The !! cannot throw here because isFail already rejected a null body; the
                // response message fills the second field.
                ContiApiResponseContents(contiList!!, contiResponse.message().toString())
            }.let { response ->
                try {
                    ApiResult(response.getOrThrow())
                } catch (t: Exception) {
                    CLog.w(TAG, "getContiContents failed. : ", t)
                    ApiResult(null, "getContiContents failed. (reason=${t.message})")
                }
            }
        }
    }

    suspend fun getContiGroup(
        service: String,
        groupAlias: String,
        subAlias: String?
    ): ApiResult<ContiApiResponseGroup> = withContext(Dispatchers.IO) {
        // A cache hit returns at once with no network call; the key combines service, groupAlias
        // and subAlias.
        val groupResponseGroup = cache.get(service, groupAlias, subAlias)
        if (groupResponseGroup != null) {
            CLog.d(TAG, "GetConti from cache : contiString=$groupResponseGroup")
            return@withContext ApiResult(groupResponseGroup)
        }

        coroutineScope {
            runCatching {
                val async = async { group(service, groupAlias, subAlias) }
                val contiResponse: Response<List<CContiMenu>> = async.await()
                // An empty list also counts as failed, so it is neither returned as data nor
                // cached.
                if (contiResponse.isFailed()) {
                    return@coroutineScope ApiResult(null, "getContiGroup request failed. (group=${contiResponse.message()})")
                }

                val contiList = contiResponse.body()
                CLog.d(TAG, "getContiGroup from server : contiString=$contiList")
                ContiApiResponseGroup(contiList!!, contiResponse.message().toString())
            }.onSuccess {
                // Only a fully built response reaches the cache; early-returned failures and
                // exceptions skip this step.
                cache.put(service, groupAlias, subAlias, it)
            }.let {
                try {
                    ApiResult(it.getOrThrow())
                } catch (t: Exception) {
                    CLog.w(TAG, "getContiGroup failed. : ", t)
                    ApiResult(null, "getContiGroup failed. (reason=${t.message})")
                }
            }
        }
    }

    private suspend fun group(
        service: String,
        groupAlias: String,
        subAlias: String?
    ): Response<List<CContiMenu>> {
        return apiHelper.group(service, groupAlias, subAlias)
    }

    private suspend fun contents(
        service: String,
        alias: String,
        lang: String?,
    ): Response<CContiMenu> {
        return apiHelper.contents(service, alias, lang)
    }

    private fun Response<CContiMenu>.isFail(): Boolean = isSuccess().not()

    private fun Response<CContiMenu>.isSuccess(): Boolean =
        this.isSuccessful() && this.body() != null

    private fun Response<List<CContiMenu>>.isFailed(): Boolean = isSucceed().not()

    /**
     * When the body is null, the elvis yields false, so isSucceed needs HTTP success plus at least
     * one item.
     */
    private fun Response<List<CContiMenu>>.isSucceed(): Boolean =
        this.isSuccessful() && this.body()?.isNotEmpty() ?: false
}
