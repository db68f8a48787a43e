/*
 * Models a config API response carrying one optional string under key "value".
 */
package com.sybenex.sdk.community.config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfigApiResponse (
        @SerialName("value")
        val value : String? = null,
)
