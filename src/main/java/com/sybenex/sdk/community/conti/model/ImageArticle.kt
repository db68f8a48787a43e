/*
 * Serializable image article with nullable title, writer, link, image URL and video flag, each
 * defaulting to null.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class ImageArticle(
    val title: String? = null,
    val writer: String? = null,
    val link: String? = null,
    val imageUrl: String? = null,
    val isVideo: Boolean? = null  // true면 비디오
)
