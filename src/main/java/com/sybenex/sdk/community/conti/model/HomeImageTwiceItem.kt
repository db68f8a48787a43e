/*
 * Serializable title, link, thumbnail URL and video flag, each nullable with null defaults.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeImageTwiceItem(
    val title: String? = null,
    val link: String? = null,
    val thumbnailUrl: String? = null,
    val isVideo: Boolean? = null
)
