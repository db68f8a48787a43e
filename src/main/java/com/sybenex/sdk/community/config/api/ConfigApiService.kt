package com.sybenex.sdk.community.config.api

import c6.t_2

import com.sybenex.sdk.community.config.model.ConfigApiResponse

import d6.a_2
import d6.f_2
import d6.o_2

interface ConfigApiService {
    /**
     * This call passes the whole RequestParamsMaintenance as one annotated parameter instead of
     * separate named values.
     */
    @o_2("app/policy/maintenance")
    suspend fun appPolicyMaintenance(
        @a_2 paramsMaintenanceBody: RequestParamsMaintenance
    ): t_2<ConfigApiResponse>

    /**
     * The parameter names here use the same snake_case keys as RequestParamsMaintenance.
     */
    @f_2("app/key")
    suspend fun appKey(
        @d6.t_2("app_id") appId: String,
        @d6.t_2("app_config_type") appConfigType: Int
    ): t_2<ConfigApiResponse>

    @f_2("app/policy")
    suspend fun appPolicy(
        @d6.t_2("app_id") appId: String,
        @d6.t_2("app_config_type") appConfigType: Int,
        @d6.t_2("app_version") appVersion: String,
    ): t_2<ConfigApiResponse>
}
