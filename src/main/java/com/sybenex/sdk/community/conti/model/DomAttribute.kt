/*
 * Serializable wrapper that holds one optional JSON string, left null when the field is absent.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class DomAttribute(
    val jsonData: String? = null
)
