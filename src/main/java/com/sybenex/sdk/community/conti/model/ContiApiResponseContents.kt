/*
 * Serializable pair of one optional menu and a reassignable optional string value.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class ContiApiResponseContents (
    val menu: CContiMenu? = null,
    var value: String? = null
)
