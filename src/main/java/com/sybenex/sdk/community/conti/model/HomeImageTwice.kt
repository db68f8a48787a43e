/*
 * Serializable wrapper where both the list and each HomeImageTwiceItem in it may be null.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
data class HomeImageTwice(
    val data: List<HomeImageTwiceItem?>? = null,
)
