/*
 * Retrofit interface for the three config endpoints; the paths are relative, so they resolve
 * against the base URL of the Retrofit instance that builds this service.
 */
package com.sybenex.sdk.community.config.api

import retrofit2.Response

import com.sybenex.sdk.community.config.model.ConfigApiResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ConfigApiService {
    /**
     * This is the only POST endpoint here; its parameters travel in the serialized body, not the
     * query string.
     */
    @POST("app/policy/maintenance")
    suspend fun appPolicyMaintenance(
        @Body paramsMaintenanceBody: RequestParamsMaintenance
    ): Response<ConfigApiResponse>

    @GET("app/key")
    suspend fun appKey(
        @Query("app_id") appId: String,
        @Query("app_config_type") appConfigType: Int
    ): Response<ConfigApiResponse>

    @GET("app/policy")
    suspend fun appPolicy(
        @Query("app_id") appId: String,
        @Query("app_config_type") appConfigType: Int,
        @Query("app_version") appVersion: String,
    ): Response<ConfigApiResponse>
}
