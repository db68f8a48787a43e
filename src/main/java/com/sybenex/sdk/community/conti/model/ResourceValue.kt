/*
 * Serializable pair of an optional language and its display string; both default to null.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class ResourceValue(
    val language: String? = null,
    val displayString: String? = null
)
