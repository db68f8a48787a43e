/*
 * Serializable title and link with a nullable list whose HomeThumbnailItem elements may also be
 * null.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeThumbnail(
    val title: String? = null,
    val link: String? = null,
    val data: List<HomeThumbnailItem?>? = null
)
