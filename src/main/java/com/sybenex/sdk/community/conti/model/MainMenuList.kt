/*
 * Holds menu entries as nullable string maps inside a nullable list.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class MainMenuList(
    val menu: List<Map<String, String?>?>? = null,
)
