/*
 * Serializable wrapper whose one optional data field defaults to null when omitted.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class CSMenu (
    val data: CSCompanyInformation? = null
)
