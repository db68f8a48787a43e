/*
 * Builds string IDs from a fresh random UUID each time: the full 36-character form, its first
 * eight-hex-digit group, or 32 lowercase hex digits without hyphens.
 */
package com.sybenex.sdk.community.utils

import java.util.Locale
import java.util.UUID

object IdentifierUtils {
    
    fun generateUUID(): String = UUID.randomUUID().toString()
    
    fun generateShortUUID(): String = generateUUID().split("-")[0]
    
    fun generateTraceId(): String = generateUUID().lowercase(Locale.ENGLISH).replace("-", "")
}
