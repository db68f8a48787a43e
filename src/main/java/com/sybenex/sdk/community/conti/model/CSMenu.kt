package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

/**
 * Field defaults to null, so JSON missing "data" still decodes.
 */
@Serializable
internal data class CSMenu (
    val data: CSCompanyInformation? = null
)
