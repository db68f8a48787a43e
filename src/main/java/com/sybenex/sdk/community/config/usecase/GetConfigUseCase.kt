/*
 * Loads the mobile app config from the repository, maps each emission to CConfig, and returns one
 * ApiResult. The result is the last mapped config, an error result carrying the exception message,
 * or the empty seed if the flow completes without emitting.
 */
package com.sybenex.sdk.community.config.usecase

import kotlinx.serialization.json.Json
import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.misc.toCConfig
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

internal class GetConfigUseCase(
    private val repository: ConfigRepository,
    private val jsonParser: Json
) {
    suspend fun getConfig(
        appId: String,
        appVersion: String,
        storeType: ConfigType = ConfigType.ANDROID
    ): ApiResult<CConfig> = MutableStateFlow(ApiResult<CConfig>()).also { apiResultStateFlow ->
        repository.getMobileAppConfig(appId, appVersion, storeType.typeNumber)
            .map {
                // The source's rawData is copied onto the mapped CConfig.
                it.toCConfig().apply {
                    this.rawData = it.rawData
                }
            }
            .catch { e -> apiResultStateFlow.emit(ApiResult(null, e.message ?: e.toString())) }
            .collect {
                // Emitting overwrites the StateFlow's current value, so only the final emission is
                // returned.
                apiResultStateFlow.emit(ApiResult(it))
            }
    }.value
}
