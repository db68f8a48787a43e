/*
 * Serves maintenance info and app config as cold flows that run on the IO dispatcher, with one
 * mutex shared by both methods. Maintenance info always comes from the remote source. App config
 * comes from the local cache when present; otherwise it is fetched remotely, emitted, then cached.
 */
package com.sybenex.sdk.community.config.repository

import com.sybenex.sdk.community.config.model.Maintenance
import com.sybenex.sdk.community.config.model.MobileAppConfig
import com.sybenex.sdk.community.utils.CLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ConfigRepository(
    private val localDataSource: ConfigLocalDataSource,
    private val remoteDataSource: ConfigRemoteDataSource
) {
    /**
     * Held for the whole remote collection, so a maintenance check and a config load never run at
     * the same time.
     */
    private val mutex by lazy { Mutex() }

    suspend fun getMaintenanceInfo(
        appId: String,
        appVersion: String,
        appConfigType: Int,
        platformType: Int,
        languageCode: String,
        timeZone: String,
        isMaintenanceTimeRequired: Int,
        checkValue: Array<String>
    ) = flow<Maintenance> {
        mutex.withLock {
            remoteDataSource.getMaintenanceInfo(
                appId,
                appVersion,
                appConfigType,
                platformType,
                languageCode,
                timeZone,
                isMaintenanceTimeRequired,
                checkValue
            ).collect {
                CLog.d("ConfigRepository", "checkMaintenance from server : maintenanceString=${it}")
                emit(it)
            }
        }
    }.flowOn(Dispatchers.IO)


    suspend fun getMobileAppConfig(appId: String, appVersion: String, appConfigType: Int) = flow<MobileAppConfig> {
        mutex.withLock {
            localDataSource.get(appId, appVersion, appConfigType)?.let {
                CLog.d("ConfigRepository", "GetConfig from cache : configString=${it}")
                emit(it)
            } ?: run {
                remoteDataSource.getMobileAppConfig(appId, appVersion, appConfigType).collect {
                    CLog.d("ConfigRepository", "GetConfig from server : configString=${it}")
                    emit(it)
                    // Stored only after emit returns. A later value for the same three keys
                    // replaces this entry.
                    localDataSource.put(appId, appVersion, appConfigType, it)
                }
            }
        }
    }.flowOn(Dispatchers.IO)
}
