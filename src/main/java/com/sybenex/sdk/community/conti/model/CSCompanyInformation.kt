package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

/**
 * Both default to null, so absent keys decode without error.
 */
@Serializable
data class CSCompanyInformation(
    val provider: String? = null,
    val copyright: String? = null
)
