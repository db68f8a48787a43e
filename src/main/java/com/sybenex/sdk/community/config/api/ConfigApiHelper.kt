/*
 * Declares the suspending config calls that callers use instead of the Retrofit service directly;
 * each returns the raw Retrofit Response, so non-2xx statuses come back inside it rather than as
 * exceptions.
 */
package com.sybenex.sdk.community.config.api

import retrofit2.Response

import com.sybenex.sdk.community.config.model.ConfigApiResponse

interface ConfigApiHelper {
    /**
     * checkValues is taken as a list here; the implementation joins it into one string before
     * sending.
     */
    suspend fun appPolicyMaintenance(
        appId: String,
        appConfigType: Int,
        appVersion: String,
        platformType: Int,
        languageCode: String,
        timeZone: String,
        isMaintenanceTimeRequired: Int,
        checkValues: Array<String>,
    ): Response<ConfigApiResponse>

    suspend fun appKey(appId: String, appConfigType: Int): Response<ConfigApiResponse>

    suspend fun appPolicy(
        appId: String,
        appConfigType: Int,
        appVersion: String,
    ): Response<ConfigApiResponse>
}
