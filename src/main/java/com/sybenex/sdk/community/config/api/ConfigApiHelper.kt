package com.sybenex.sdk.community.config.api

import c6.t_2

import com.sybenex.sdk.community.config.model.ConfigApiResponse

/**
 * Callers pass plain values and the implementation builds each request, so callers never handle
 * the snake_case field names.
 */
interface ConfigApiHelper {
    suspend fun appPolicyMaintenance(
        appId: String,
        appConfigType: Int,
        appVersion: String,
        platformType: Int,
        languageCode: String,
        timeZone: String,
        isMaintenanceTimeRequired: Int,
        checkValues: Array<String>,
    ): t_2<ConfigApiResponse>

    suspend fun appKey(appId: String, appConfigType: Int): t_2<ConfigApiResponse>

    suspend fun appPolicy(
        appId: String,
        appConfigType: Int,
        appVersion: String,
    ): t_2<ConfigApiResponse>
}
