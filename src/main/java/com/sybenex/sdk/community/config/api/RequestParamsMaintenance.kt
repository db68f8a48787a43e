package com.sybenex.sdk.community.config.api

import kotlinx.serialization.Serializable

import y0.c_2

/**
 * The snake_case strings on each field are the keys sent. checkValue holds the '|'-joined list
 * built by ConfigApiHelperImpl.
 */
@Serializable
data class RequestParamsMaintenance(
    @field:c_2("app_id")
    val appId: String,
    @field:c_2("app_config_type")
    val appConfigType: Int,
    @field:c_2("app_version")
    val appVersion: String,
    @field:c_2("platform_type")
    val platformType: Int,
    @field:c_2("language_code")
    val languageCode: String,
    @field:c_2("time_zone")
    val timeZone: String,
    @field:c_2("is_maintenance_time_required")
    val isMaintenanceTimeRequired: Int,
    @field:c_2("check_value")
    val checkValue: String,
)
