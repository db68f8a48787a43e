package com.sybenex.sdk.community.utils

import android.util.Log
import com.sybenex.sdk.community.extensions.formatOrNullString

/**
 * The SDK's log. d/i/w/e write only while isEnabled; force also writes while the config's force-log
 * switch (isForceEnabled) is on. The message is a format when args are given; a lone Throwable
 * argument is logged as the throwable.
 */
object CLog {
    @JvmStatic
    var isEnabled: Boolean = false

    @JvmStatic
    var isForceEnabled: Boolean = false

    @JvmStatic
    fun d(tag: String?, msg: String?, vararg args: Any?) = write(isEnabled, Log.DEBUG, tag, msg, args)

    @JvmStatic
    fun i(tag: String?, msg: String?, vararg args: Any?) = write(isEnabled, Log.INFO, tag, msg, args)

    @JvmStatic
    fun w(tag: String?, msg: String?, vararg args: Any?) = write(isEnabled, Log.WARN, tag, msg, args)

    @JvmStatic
    fun e(tag: String?, msg: String?, vararg args: Any?) = write(isEnabled, Log.ERROR, tag, msg, args)

    @JvmStatic
    fun e(tag: String?, t: Throwable?) = write(isEnabled, Log.ERROR, tag, t?.toString(), arrayOf(t))

    @JvmStatic
    fun force(tag: String?, msg: String?, vararg args: Any?) = write(isEnabled || isForceEnabled, Log.INFO, tag, msg, args)

    private fun write(enabled: Boolean, priority: Int, tag: String?, msg: String?, args: Array<out Any?>) {
        if (!enabled) return
        val throwable = args.singleOrNull() as? Throwable
        val text = if (args.isEmpty() || throwable != null) msg.orEmpty() else msg.formatOrNullString(*args)
        Log.println(priority, tag ?: "CLog", if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
    }
}
