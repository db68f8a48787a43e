/*
 * Serializable entry whose title, color and link all default to null when absent.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeFirstListItem(
    val title: String? = null,
    val color: String? = null,
    val link: String? = null,
)
