package com.sybenex.sdk.community.config.api

/**
 * The client kind sent as platform_type with a maintenance check.
 */
enum class PlatformType(val typeNumber: Int) {
    COMMUNITY_SDK(1),
}
