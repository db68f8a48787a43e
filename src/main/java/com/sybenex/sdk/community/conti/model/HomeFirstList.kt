/*
 * Serializable model pairing an optional title key and link with a list of nullable
 * HomeFirstListItem entries.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeFirstList(
    val titleKey: String? = null,
    val link: String? = null,
    val data: List<HomeFirstListItem?>? = null,
)
