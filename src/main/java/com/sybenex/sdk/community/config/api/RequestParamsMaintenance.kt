/*
 * Request body for the maintenance POST; checkValue holds the check values already joined with
 * '|'.
 */
package com.sybenex.sdk.community.config.api

import kotlinx.serialization.Serializable

import com.google.gson.annotations.SerializedName

@Serializable
data class RequestParamsMaintenance(
    @field:SerializedName("app_id")
    val appId: String,
    @field:SerializedName("app_config_type")
    val appConfigType: Int,
    @field:SerializedName("app_version")
    val appVersion: String,
    @field:SerializedName("platform_type")
    val platformType: Int,
    @field:SerializedName("language_code")
    val languageCode: String,
    @field:SerializedName("time_zone")
    val timeZone: String,
    @field:SerializedName("is_maintenance_time_required")
    val isMaintenanceTimeRequired: Int,
    @field:SerializedName("check_value")
    val checkValue: String,
)
