/*
 * Adapts ConfigApiHelper onto ConfigApiService: the maintenance call packs its arguments into a
 * RequestParamsMaintenance body, while the key and policy calls forward theirs unchanged as query
 * parameters.
 */
package com.sybenex.sdk.community.config.api

import retrofit2.Response

import com.sybenex.sdk.community.config.model.ConfigApiResponse

class ConfigApiHelperImpl(private val apiService: ConfigApiService) : ConfigApiHelper {
    /**
     * Joins checkValues with '|' into the single checkValue field, so ["a", "b"] is sent as "a|b".
     * An empty array is sent as an empty string, and a value that already contains '|' cannot be
     * told apart from two values after joining.
     */
    override suspend fun appPolicyMaintenance(
        appId: String,
        appConfigType: Int,
        appVersion: String,
        platformType: Int,
        languageCode: String,
        timeZone: String,
        isMaintenanceTimeRequired: Int,
        checkValues: Array<String>,
    ): Response<ConfigApiResponse> =
        apiService.appPolicyMaintenance(
            RequestParamsMaintenance(
                appId = appId,
                appConfigType = appConfigType,
                appVersion = appVersion,
                platformType = platformType,
                languageCode = languageCode,
                timeZone = timeZone,
                isMaintenanceTimeRequired = isMaintenanceTimeRequired,
                checkValue = checkValues.joinToString("|"),
            ),
        )

    override suspend fun appKey(appId: String, appConfigType: Int): Response<ConfigApiResponse> =
        apiService.appKey(
            appId = appId,
            appConfigType = appConfigType,
        )

    override suspend fun appPolicy(
        appId: String,
        appConfigType: Int,
        appVersion: String,
    ): Response<ConfigApiResponse> =
        apiService.appPolicy(
            appId = appId,
            appConfigType = appConfigType,
            appVersion = appVersion,
        )
}
