/*
 * Holds one serializable contents entry; HomeContents.getContentsType selects entries by its type,
 * ignoring case.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeContentsItem(var type: String? = null,
                            val alias: String? = null,
                            val onReview: String? = null
)
