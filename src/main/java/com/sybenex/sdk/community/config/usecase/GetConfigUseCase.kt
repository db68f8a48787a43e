package com.sybenex.sdk.community.config.usecase

import a5.a_2
import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.misc.toCConfig
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class GetConfigUseCase(
    private val repository: ConfigRepository,
    private val jsonParser: a_2
) {
    /**
     * Returns the last value the config flow emitted once it completes. With no emissions the
     * initial empty ApiResult comes back, and an upstream error becomes an ApiResult with null
     * data and its message.
     */
    suspend fun getConfig(
        gameId: String,
        serviceCode: String,
        type: ConfigType = ConfigType.ANDROID
    ): ApiResult<CConfig> = MutableStateFlow(ApiResult<CConfig>()).also { apiResultStateFlow ->
        repository.getMobileAppConfig(gameId, serviceCode, type.typeNumber)
            .map {
                it.toCConfig().apply {
                    this.rawData = it.rawData
                }
            }
            .catch { e -> apiResultStateFlow.emit(ApiResult(null, e.message)) }
            .collect {
                apiResultStateFlow.emit(ApiResult(it))
            }
    }.value
}
