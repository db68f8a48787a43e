/*
 * Serializable key paired with a nullable list of possibly null ResourceValue entries.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class Resource(
    val resourceKey: String? = null,
    val resourceValue: List<ResourceValue?>? = null,
)
