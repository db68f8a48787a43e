package com.sybenex.sdk.community.config.usecase

import a5.a_2
import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.api.PlatformType
import com.sybenex.sdk.community.config.misc.toCMaintenance
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class CheckMaintenanceUseCase(
    private val repository: ConfigRepository,
    private val jsonParser: a_2
) {
    /**
     * Suspends until the repository flow completes, then returns the last emitted result. An empty
     * flow yields the initial empty ApiResult, and an upstream failure yields one with null data
     * and the exception message.
     */
    suspend fun checkMaintenance(
        gameId: String,
        serviceCode: String,
        type: ConfigType = ConfigType.ANDROID,
        clientVersion: String,
        countryCode: String,
        includeAll: Boolean = true,
        vararg tags: String
    ) = MutableStateFlow(ApiResult<CMaintenance>()).also { apiResultStateFlow ->
        repository.getMaintenanceInfo(
            gameId,
            serviceCode,
            type.typeNumber,
            PlatformType.COMMUNITY_SDK.typeNumber,
            clientVersion,
            countryCode,
            if(includeAll) 1 else 0,
            *tags
        )
            .map { maintenance ->
                maintenance.toCMaintenance().apply {
                    // rawData is carried over from the repository value onto the converted model.
                    this.rawData = maintenance.rawData
                }
            }
            .catch { e -> apiResultStateFlow.emit(ApiResult(null, e.message)) }
            .collect {
                apiResultStateFlow.emit(ApiResult(it))
            }
    }.value
}
