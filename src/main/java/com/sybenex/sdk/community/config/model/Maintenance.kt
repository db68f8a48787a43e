/*
 * Describes a maintenance notice read from JSON via kotlinx.serialization; every key is optional,
 * so a missing service_status decodes as 1 and the other fields as null.
 */
package com.sybenex.sdk.community.config.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Maintenance(
    @SerialName("service_status")
    val serviceStatus: Int = 1,
    @SerialName("message")
    val message: String? = null,
    @SerialName("landing_url")
    val landingUrl: String? = null,
    @SerialName("effective_from")
    val effectiveFrom: String? = null,
    @SerialName("effective_to")
    val effectiveTo: String? = null
) {
    /**
     * Left out of encoding and decoding; stays null unless set.
     */
    @Transient
    var rawData: String? = null
}
