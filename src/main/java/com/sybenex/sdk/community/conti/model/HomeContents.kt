package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeContents(
    val data: List<HomeContentsItem?>? = null
) {
    // Items whose type matches the given one, ignoring case; a null type matches nothing.
    fun getContentsType(type: String?): List<HomeContentsItem?>? {
        // Returns null, not an empty list, when data is null.
        return data?.filter {
            // Null items and items without a type never match.
            type?.equals(it?.type, ignoreCase = true) ?: false
        }
    }
}
