/*
 * Fetches an encrypted app key and an encrypted payload from the config API and turns them into
 * Maintenance or MobileAppConfig objects. Each getter sends both requests at the same time on the
 * IO dispatcher, waits for both, and fails if either reply is unsuccessful or has an empty value.
 * It then decrypts the payload, parses the JSON, and returns the result as a single-item Flow.
 */
package com.sybenex.sdk.community.config.repository

import com.sybenex.sdk.community.config.api.ConfigApiHelper
import com.sybenex.sdk.community.config.model.ConfigApiResponse
import com.sybenex.sdk.community.config.model.Maintenance
import com.sybenex.sdk.community.config.model.MobileAppConfig
import com.sybenex.sdk.community.utils.decryptAES
import com.sybenex.sdk.community.utils.decryptRSA
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import retrofit2.Response

/**
 * The base64 PKCS#8 RSA private key that unwraps the config server's app key. The host sets it
 * (ConfigRemoteDataSourceKt.RSA_PRIVATE_KEY) before initialize; while it is null no config or
 * maintenance reply can be decrypted.
 */
@JvmField
var RSA_PRIVATE_KEY: String? = null

/**
 * Wraps ConfigApiHelper. Three thin forwarders expose the raw Retrofit calls, and the two getters
 * add decryption and parsing with the injected Json instance.
 */
class ConfigRemoteDataSource(
    private val apiHelper: ConfigApiHelper,
    private val jsonParser: Json,
) {
    suspend fun appPolicyMaintenance(
        appId: String,
        appConfigType: Int,
        appVersion: String,
        platformType: Int,
        languageCode: String,
        timeZone: String,
        isMaintenanceTimeRequired: Int,
        checkValue: Array<String>,
    ) = apiHelper.appPolicyMaintenance(appId, appConfigType, appVersion, platformType, languageCode, timeZone, isMaintenanceTimeRequired, checkValue)
    
    suspend fun appKey(appId: String, appConfigType: Int) = apiHelper.appKey(appId, appConfigType)
    
    suspend fun appPolicy(appId: String, appConfigType: Int, appVersion: String) = apiHelper.appPolicy(appId, appConfigType, appVersion)
    
    private fun Response<ConfigApiResponse>.isFailed() = !isSucceed()
    /**
     * A reply succeeds only with a 2xx status and a non-null, non-empty body value, so HTTP 200
     * with an empty value still counts as failed.
     */
    private fun Response<ConfigApiResponse>.isSucceed(): Boolean = isSuccessful && body()?.value.isNullOrEmpty().not()
    
    suspend fun getMaintenanceInfo(
        appId: String,
        appVersion: String,
        appConfigType: Int,
        platformType: Int,
        languageCode: String,
        timeZone: String,
        isMaintenanceTimeRequired: Int,
        checkValue: Array<String>,
    ): Flow<Maintenance> = withContext(Dispatchers.IO) {
        // runCatching followed at once by getOrThrow rethrows any failure unchanged. A failed
        // request, decryption or parse therefore comes out of this suspend call as an exception
        // and is never emitted by the Flow.
        flowOf(runCatching {
            // The two async calls let the key and payload requests run at the same time. An
            // exception in either one fails the whole withContext block.
            val appKey = async { appKey(appId, appConfigType) }
            val appPolicyMaintenance = async { appPolicyMaintenance(appId, appConfigType, appVersion, platformType, languageCode, timeZone, isMaintenanceTimeRequired, checkValue) }
            val appKeyResponse = appKey.await()
            val maintenanceResponse = appPolicyMaintenance.await()
            // The message carries both HTTP codes, such as app/key=200 and
            // app/policy/maintenance=503, even when only one of the requests failed.
            if (appKeyResponse.isFailed() || maintenanceResponse.isFailed()) {
                throw RuntimeException(
                    "Check Maintenance request failed. (app/key=${appKeyResponse.code()}, app/policy/maintenance=${maintenanceResponse.code()})"
                )
            } else {
                // The RSA-encrypted app key decrypts the AES-encrypted payload
                val appEncryptionKey = appKeyResponse.body()?.value?.let { decryptRSA(it, RSA_PRIVATE_KEY) }
                // isFailed above has already ruled out a missing or empty payload value before
                // this line runs.
                val maintenanceData = maintenanceResponse.body()?.value?.let { decryptAES(it, appEncryptionKey) }!!
                // rawData keeps the decrypted JSON text next to the parsed object.
                jsonParser.decodeFromString<Maintenance>(maintenanceData).apply { rawData = maintenanceData }
            }
        }.getOrThrow())
    }
    
    /**
     * Follows the same steps as getMaintenanceInfo, but pairs the app key with the app/policy
     * reply and produces a MobileAppConfig.
     */
    suspend fun getMobileAppConfig(
        appId: String,
        appVersion: String,
        appConfigType: Int,
    ): Flow<MobileAppConfig> = withContext(Dispatchers.IO) {
        flowOf(runCatching {
            val appKey = async { appKey(appId, appConfigType) }
            val appPolicy = async { appPolicy(appId, appConfigType, appVersion) }
            val appKeyResponse = appKey.await()
            val appPolicyResponse = appPolicy.await()
            if (appKeyResponse.isFailed() || appPolicyResponse.isFailed()) {
                throw RuntimeException(
                    "GetConfig request failed. (app/key=${appKeyResponse.code()}, app/policy=${appPolicyResponse.code()})"
                )
            } else {
                // The RSA-encrypted app key decrypts the AES-encrypted payload
                val appEncryptionKey = appKeyResponse.body()?.value?.let { decryptRSA(it, RSA_PRIVATE_KEY) }
                val configString = appPolicyResponse.body()?.value?.let { decryptAES(it, appEncryptionKey) }
                // Malformed JSON makes decodeFromString throw, and the caller receives that
                // exception through getOrThrow.
                jsonParser.decodeFromString<MobileAppConfig>(configString!!).apply { rawData = configString }
            }
        }.getOrThrow())
    }
    
}
