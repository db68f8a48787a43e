/*
 * Fetches maintenance info from the repository, maps each record to CMaintenance, and returns a
 * single ApiResult. A MutableStateFlow seeded with an empty ApiResult collects every emission.
 * After collect finishes, its value is returned: the last mapped record, an error result if the
 * upstream flow threw, or the seed if nothing was emitted.
 */
package com.sybenex.sdk.community.config.usecase

import kotlinx.serialization.json.Json
import com.sybenex.sdk.community.config.api.ConfigType
import com.sybenex.sdk.community.config.api.PlatformType
import com.sybenex.sdk.community.config.misc.toCMaintenance
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.network.api.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

internal class CheckMaintenanceUseCase(
    private val repository: ConfigRepository,
    private val jsonParser: Json
) {
    /**
     * The store and platform types are sent as their typeNumber values, and
     * isMaintenanceTimeRequired is sent as 1 or 0.
     */
    suspend fun checkMaintenance(
        appId: String,
        appVersion: String,
        storeType: ConfigType = ConfigType.ANDROID,
        languageCode: String,
        timeZone: String,
        isMaintenanceTimeRequired: Boolean = true,
        checkValues: Array<String>
    ) = MutableStateFlow(ApiResult<CMaintenance>()).also { apiResultStateFlow ->
        repository.getMaintenanceInfo(
            appId,
            appVersion,
            storeType.typeNumber,
            PlatformType.COMMUNITY_SDK.typeNumber,
            languageCode,
            timeZone,
            if(isMaintenanceTimeRequired) 1 else 0,
            checkValues
        )
            .map { maintenance ->
                maintenance.toCMaintenance().apply {
                    this.rawData = maintenance.rawData
                }
            }
            .catch { e -> apiResultStateFlow.emit(ApiResult(null, e.message ?: e.toString())) }
            .collect {
                // Each emission replaces the previous one, so only the last record reaches the
                // returned value.
                apiResultStateFlow.emit(ApiResult(it))
            }
    }.value
}
