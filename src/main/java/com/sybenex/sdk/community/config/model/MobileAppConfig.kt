/*
 * Maps app configuration JSON through kotlinx.serialization: the three string keys fall back to
 * empty strings, but community_custom_data has no default, so decoding fails without it.
 */
package com.sybenex.sdk.community.config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class MobileAppConfig(
    @SerialName("plaync_app_id")
    val playncAppId: String = "",
    @SerialName("api_gate")
    val apiGate: String = "",
    @SerialName("login_api")
    val loginApi: String = "",
    @SerialName("community_custom_data")
    val communityCustomData: CommunityCustomData
) {
    /**
     * Left out of serialization; stays null unless set.
     */
    @Transient
    var rawData: String? = null
}
