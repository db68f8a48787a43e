/*
 * Serializable list of string maps, where the list, each entry and each value may be null.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class CSMenuList (
    val menu: List<Map<String, String?>?>? = null
)
