package com.sybenex.sdk.community.config.api

/**
 * The config server's base URL (PurpleCommunityCore.configUrl), read by the network module on
 * each request, so a new URL applies to the next one.
 */
class ConfigHostSelector {
    @Volatile
    private var baseUrl: String = ""

    fun getUrl(): String = baseUrl

    fun setUrl(url: String) {
        baseUrl = url
    }
}
