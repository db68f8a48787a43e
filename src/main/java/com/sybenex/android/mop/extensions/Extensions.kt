/*
 * Logging shorthands on any receiver that forward to LogUtils. The tagless forms use the
 * receiver's runtime simple class name as the tag, and both loge forms pass the throwable only
 * when it is non-null.
 */
package com.sybenex.android.mop.extensions

import com.sybenex.android.mop.utils.LogUtils

fun Any.logd(msg: String) {
    LogUtils.d(this::class.java.simpleName, msg)
}

fun Any.loge(msg: String, t: Throwable? = null) {
    t?.let { LogUtils.e(this::class.java.simpleName, msg, it) }
    t ?: LogUtils.e(this::class.java.simpleName, msg)
}

@Suppress("unused")
fun Any.logd(tag: String, msg: String) {
    LogUtils.d(tag, msg)
}

@Suppress("unused")
fun Any.loge(tag: String, msg: String, t: Throwable? = null) {
    t?.let { LogUtils.e(tag, msg, it) }
    t ?: LogUtils.e(tag, msg)
}

@Suppress("unused")
fun Any.logw(tag: String, msg: String) {
    LogUtils.w(tag, msg)
}
