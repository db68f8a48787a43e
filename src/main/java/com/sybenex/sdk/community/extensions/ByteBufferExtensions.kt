/*
 * Decodes a ByteBuffer's remaining bytes with a named charset. A null buffer or an unknown charset
 * is logged and yields null.
 */
package com.sybenex.sdk.community.extensions

import com.sybenex.sdk.community.utils.CLog

import java.nio.ByteBuffer
import java.nio.charset.Charset

internal fun ByteBuffer?.byteBufferToString(charSetName: String): String? = kotlin.runCatching {
    val buffer = this ?: throw NullPointerException("ByteBuffer is null")
    // Array-backed buffers are copied without moving position; other buffers are read with get,
    // which advances position to limit.
    val b = if (buffer.hasArray()) buffer.array().copyOfRange(buffer.arrayOffset() + buffer.position(), buffer.arrayOffset() + buffer.limit())
    else ByteArray(buffer.remaining()).also { buffer.get(it) }

    String(b, Charset.forName(charSetName))
}.onFailure {
    CLog.e("StringExtension", "Exception : ", it)
}.getOrNull()
