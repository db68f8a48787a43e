/*
 * Keeps up to five group responses in memory, keyed by service, group alias and sub-alias. Adding
 * a sixth entry evicts the least recently used one.
 */
package com.sybenex.sdk.community.conti.repository

import android.util.LruCache
import com.sybenex.sdk.community.conti.model.ContiApiResponseGroup

class ContiLocalCache {
    companion object {
        private const val TAG = "ContiLocalCache"
        private const val MAX_CACHE_SIZE = 5
    }

    private val cache = LruCache<String, ContiApiResponseGroup>(MAX_CACHE_SIZE)

    fun clear() {
        cache.evictAll()
    }

    fun get(service: String, groupAlias: String, subAlias: String?) : ContiApiResponseGroup? =
        cache[generateCacheKey(service, groupAlias, subAlias)]

    fun put(service: String, groupAlias: String, subAlias: String?, conti: ContiApiResponseGroup) {
        cache.put(generateCacheKey(service, groupAlias, subAlias), conti)
    }

    /**
     * Joins the arguments with the separator, and a null becomes "null"; for example ("svc",
     * "grp", null) gives "svc^_^vgrp^_^vnull".
     */
    private fun generateCacheKey(vararg args: Any?): String {
        return args.joinToString("^_^v")
    }
}
