/*
 * Wraps ContiRepository calls so callers get ApiResult values holding converted models instead of
 * raw responses. Both fetch methods check isSuccessful, convert the payload with toCConti on
 * success, and otherwise pass through only the error message. getGroup also needs the shared Json
 * parser and copies the response value onto rawData. clearCache forwards to the repository.
 */
package com.sybenex.sdk.community.conti.usecase

import com.sybenex.sdk.community.conti.misc.toCConti
import com.sybenex.sdk.community.conti.model.CConti
import com.sybenex.sdk.community.conti.model.CContiMenu
import com.sybenex.sdk.community.conti.model.ContiApiResponseContents
import com.sybenex.sdk.community.conti.model.ContiApiResponseGroup
import com.sybenex.sdk.community.conti.repository.ContiRepository
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.serialization.json.Json

internal class GetContiUseCase(private val repository: ContiRepository, private val jsonParser: Json) {

    suspend fun getContents(serviceCode: String, groupId: String, contiId: String?): ApiResult<CContiMenu> {
        val result = repository.getContiContents(serviceCode, groupId, contiId)
        return if(result.isSuccessful) {
            ApiResult(
                result = result.result?.toCConti()
            )
        } else {
            ApiResult(errorMessage = result.errorMessage)
        }
    }

    suspend fun getGroup(serviceCode: String, groupId: String, contiType: String?): ApiResult<CConti> {
        val result = repository.getContiGroup(serviceCode, groupId, contiType)
        return if(result.isSuccessful) {
            // A null payload gives a null conti, so the rawData assignment is skipped and the
            // result carries null with no error message.
            val conti = result.result?.toCConti(jsonParser)
            conti?.rawData = result.result?.value

            ApiResult(
                result = conti
            )
        } else {
            ApiResult(errorMessage = result.errorMessage)
        }
    }

    fun clearCache() {
        repository.clearCache()

    }
}
