/*
 * Keeps up to five MobileAppConfig objects in memory, each under one string key built from app id,
 * version and config type, so repeat requests for the same three values can skip the server.
 */
package com.sybenex.sdk.community.config.repository

import android.util.LruCache
import com.sybenex.sdk.community.config.model.MobileAppConfig

internal class ConfigLocalDataSource {
    companion object {
        private const val TAG = "ConfigLocalDataSource"
        private const val MAX_CACHE_SIZE = 5
    }
    /**
     * LruCache counts every entry as one here, so adding a sixth key drops the least recently used
     * config.
     */
    private val cache = LruCache<String, MobileAppConfig>(MAX_CACHE_SIZE)

    private fun generateCacheKey(vararg values: Any?): String {
        return values.joinToString("^_^v")
    }

    fun get(appId: String, appVersion: String, appConfigType: Int): MobileAppConfig? {
        val key = generateCacheKey(appId, appVersion, appConfigType)
        return cache.get(key)
    }

    fun put(appId: String, appVersion: String, appConfigType: Int, config: MobileAppConfig) {
        val key = generateCacheKey(appId, appVersion, appConfigType)
        cache.put(key, config)
    }
}
