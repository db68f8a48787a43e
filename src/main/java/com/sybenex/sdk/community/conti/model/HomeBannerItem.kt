/*
 * Holds one serializable banner entry, with every field defaulting to null when its key is
 * missing.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeBannerItem(
        val imageUrl: String? = null,
        val link: String? = null,
        val age: String? = null,
        val store: List<String?>? = null
)
