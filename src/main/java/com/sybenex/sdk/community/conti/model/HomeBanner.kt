/*
 * Module-internal serializable wrapper whose data list, and each entry in it, may be null.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

@Serializable
internal data class HomeBanner(
    val data: List<HomeBannerItem?>? = null
)
