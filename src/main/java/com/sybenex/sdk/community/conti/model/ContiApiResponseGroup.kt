/*
 * Serializable holder of an optional menu list plus a reassignable string value.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class ContiApiResponseGroup (
    val menu: List<CContiMenu>? = null,
    var value: String? = null
)
