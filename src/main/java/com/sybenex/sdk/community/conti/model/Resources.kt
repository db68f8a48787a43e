/*
 * Serializable wrapper around a nullable list whose entries may each be null.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class Resources(
    val resources: List<Resource?>? = null
)
