/*
 * Serializable model of one menu entry with seven optional string fields.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any key is absent.
 */
@Serializable
data class MainMenuItem(
    val l10nKey: String? = null,
    val displayTitle: String? = null,
    val color: String? = null,
    val link: String? = null,
    val iconType: String? = null,
    val onReview: String? = null,
    val customIcon: String? = null,
)
