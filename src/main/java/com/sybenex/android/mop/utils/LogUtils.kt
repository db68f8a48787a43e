package com.sybenex.android.mop.utils

import android.util.Log
import android.widget.Toast
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcPlatformSdk

object LogUtils {

    private val TAG = LogUtils::class.java.simpleName

    /**
     * Added to every logcat tag written through these helpers, but listener callbacks receive the
     * tag without it.
     */
    private const val PREFIX = "MOP:"

    /**
     * One toast is kept and reused, so repeated calls replace its text instead of queuing new
     * toasts.
     */
    private var toast: Toast? = null

    /**
     * Only one listener is held. Setting a new one replaces the old, and null turns callbacks off.
     */
    private var logListener: LogListener? = null

    /**
     * Send a [.WARN] log message regardless of the log setting.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param args Arguments referenced by the format specifiers in the format string.
     * If there are more arguments than format specifiers, the extra
     * arguments are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun force(tag: String, msg: String, vararg args: Any = arrayOf()) {
        // Unlike the other levels, this path ignores currentEnableLog and always writes at warn
        // level.
        if (args.isEmpty()) {
            Log.w("$PREFIX$tag", msg)
            logListener?.onForce(tag, msg)
        } else if (args.size == 1 && args[0] is Throwable) {

            val tr = args[0] as Throwable

            Log.w("$PREFIX$tag", msg, tr)
            logListener?.onForce(tag, msg + tr.message)
        } else {
            try {
                Log.w("$PREFIX$tag", String.format(msg, *args))
                logListener?.onForce(tag, String.format(msg, *args))
            } catch (e: Exception) {
                // e() is gated by currentEnableLog, so a bad format string in force is only
                // reported while logging is enabled.
                e(TAG, "Exception: ", e)
            }
        }
    }

    /**
     * Send a [.WARN] log message and log the exception, regardless of the log setting.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    fun force(tag: String, tr: Throwable) {
        // An empty msg routes through the single-Throwable branch, so the listener receives only
        // tr.message.
        force(tag, "", tr)
    }

    /**
     *
     *
     * Send a [.VERBOSE] log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param args Arguments referenced by the format specifiers in the format string.
     * If there are more arguments than format specifiers, the extra
     * arguments are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun v(tag: String, msg: String, vararg args: Any = arrayOf()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.v("$PREFIX$tag", msg)
                logListener?.onVerbose(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {

                val tr = args[0] as Throwable

                Log.v("$PREFIX$tag", msg, tr)
                logListener?.onVerbose(tag, msg + tr.message)
            } else {
                // Both calls sit inside the try, so a format failure reaches neither logcat nor
                // the listener. It is reported through e() instead.
                try {
                    Log.v("$PREFIX$tag", String.format(msg, *args))
                    logListener?.onVerbose(tag, String.format(msg, *args))
                } catch (e: Exception) {
                    e(TAG, "Exception: ", e)
                }

            }
        }
    }

    /**
     *
     *
     * Send an [.INFO] log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param args Arguments referenced by the format specifiers in the format string.
     * If there are more arguments than format specifiers, the extra
     * arguments are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun i(tag: String, msg: String, vararg args: Any = arrayOf()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.i("$PREFIX$tag", msg)
                logListener?.onInfo(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {

                val tr = args[0] as Throwable

                Log.i("$PREFIX$tag", msg, tr)
                logListener?.onInfo(tag, msg + tr.message)
            } else {
                try {
                    Log.i("$PREFIX$tag", String.format(msg, *args))
                    logListener?.onInfo(tag, String.format(msg, *args))
                } catch (e: Exception) {
                    e(TAG, "Exception: ", e)
                }

            }
        }
    }

    /**
     *
     *
     * Send an [.ERROR] log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param args Arguments referenced by the format specifiers in the format string.
     * If there are more arguments than format specifiers, the extra
     * arguments are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, vararg args: Any = arrayOf()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.e("$PREFIX$tag", msg)
                logListener?.onError(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {

                val tr = args[0] as Throwable

                Log.e("$PREFIX$tag", msg, tr)
                logListener?.onError(tag, msg + tr.message)
            } else {
                try {
                    Log.e("$PREFIX$tag", String.format(msg, *args))
                    logListener?.onError(tag, String.format(msg, *args))
                } catch (e: Exception) {
                    // This nested e() call passes one Throwable, so it takes the Throwable branch
                    // and does not loop back into format.
                    e(TAG, "Exception: ", e)
                }

            }
        }
    }

    /**
     *
     *
     * Send a [.DEBUG] log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param args Arguments referenced by the format specifiers in the format string.
     * If there are more arguments than format specifiers, the extra
     * arguments are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String, vararg args: Any = arrayOf()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.d("$PREFIX$tag", msg)
                logListener?.onDebug(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {

                val tr = args[0] as Throwable

                Log.d("$PREFIX$tag", msg, tr)
                logListener?.onDebug(tag, msg+tr.message)
            } else {
                try {
                    Log.d("$PREFIX$tag", String.format(msg, *args))
                    logListener?.onDebug(tag, String.format(msg, *args))
                } catch (e: Exception) {
                    e(TAG, "Exception: ", e)
                }

            }
        }
    }

    /**
     *
     *
     * Send an [.WARN] log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param args Arguments referenced by the format specifiers in the format string.
     * If there are more arguments than format specifiers, the extra
     * arguments are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, vararg args: Any = arrayOf()) {
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                Log.w("$PREFIX$tag", msg)
                logListener?.onWarning(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {

                val tr = args[0] as Throwable

                Log.w("$PREFIX$tag", msg, tr)
                logListener?.onWarning(tag, msg+tr.message)
            } else {
                try {
                    Log.w("$PREFIX$tag", String.format(msg, *args))
                    logListener?.onWarning(tag, String.format(msg, *args))
                } catch (e: Exception) {
                    e(TAG, "Exception: ", e)
                }

            }
        }
    }

    /**
     *
     *
     * Send a [.WARN] log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    @JvmStatic
    fun w(tag: String, tr: Throwable) {
        w(tag, "", tr)
    }


    /**
     *
     *
     * Handy function to get a loggable stack trace from a Throwable
     *
     * @param tr An exception to log
     */
    fun getStackTraceString(tr: Throwable): String {
        // When logging is disabled, callers get an empty string instead of the trace.
        return if (NcEnvironment.get().currentEnableLog) {
            Log.getStackTraceString(tr)
        } else ""
    }



    /**
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     */
    fun printMethodLog(tag: String) {
        if (NcEnvironment.get().currentEnableLog) {

            val stackTrace = Throwable().stackTrace

            if (stackTrace.size >= 2) {

                // Index 0 is this method, so index 1 is the method that called printMethodLog.
                val el = stackTrace[1]

                // Uses the raw tag without PREFIX. The line reads like "a.B.run(B.kt12) :
                // start...".
                Log.d(tag, el.className + "." + el.methodName + "(" +
                        el.fileName + el.lineNumber + ") : start..." )
            }
        }
    }

    /**
     * Low-level logging call.
     * @param priority The priority/type of this log message
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun println(priority: Int, tag: String, msg: String?) {
        if (NcEnvironment.get().currentEnableLog) {
            // A null msg is written as an empty line rather than passed on as null.
            Log.println(priority, PREFIX + tag, msg ?: "")
        }
    }

    /**
     *
     * 디버깅 용도로 변수의 값 확인을 위해 사용함.
     *
     * @param msg The message you would like logged.
     */
    fun showToast(msg: String?) {
        if (NcEnvironment.get().currentEnableLog) {
            try {

                val message = "[Debug] : $msg"

                if (toast == null) {
                    // Built with the application context, so it does not hold on to any activity.
                    toast = Toast.makeText(NcPlatformSdk.getApplicationContext(), message, Toast.LENGTH_SHORT)
                } else {
                    toast!!.setText(message)
                }

                toast?.show()

            } catch (e: Exception) {
                // Logs directly with Log.e under the unprefixed TAG, not through e().
                Log.e(TAG, "Can't show debug message!\n" +
                        "[NcLog] : $msg\n" +
                        "Cause : ", e)
            }

        }
    }

    /**
     *
     *
     * Send a [.ERROR] log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param args Arguments referenced by the format specifiers in the format string.
     * If there are more arguments than format specifiers, the extra
     * arguments are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun n(tag: String, msg: String, vararg args: Any = arrayOf()) {
        // Despite the name, this writes at error level and only when logging is enabled.
        if (NcEnvironment.get().currentEnableLog) {
            if (args.isEmpty()) {
                // Long messages are written in chunks of 1000 characters.
                var message = msg
                // Each chunk holds 1000 characters, so a 2500-character message is written as
                // 1000, 1000 and 500. The listener still gets the whole msg in one call.
                while (message.length > 1000) {
                    Log.e("$PREFIX$tag", message.substring(0, 1000))
                    message = message.substring(1000)
                }
                Log.e("$PREFIX$tag", message)
                logListener?.onNotice(tag, msg)
            } else if (args.size == 1 && args[0] is Throwable) {

                val tr = args[0] as Throwable

                Log.e("$PREFIX$tag", msg, tr)
                logListener?.onNotice(tag, msg + tr.message)
            } else {
                try {
                    Log.e("$PREFIX$tag", String.format(msg, *args))
                    logListener?.onNotice(tag, String.format(msg, *args))
                } catch (e: Exception) {
                    e(TAG, "Exception: ", e)
                }

            }
        }
    }


    /**
     *
     *
     * Send a [.ERROR] log message, tagged with the caller's class name.
     *
     * @param msg The message you would like logged.
     */
    @JvmStatic
    fun n(msg: String?) {
        if (NcEnvironment.get().currentEnableLog) {
            // The listener hears about this message twice: once inside n(tag, msg) and again on
            // the next line.
            n(logTag, msg ?: "")
            logListener?.onNotice(logTag, msg ?: "")
        }
    }


    /**
     * Class name of the caller, without its leading package part.
     */

    private val logTag: String
        get() {
            var tag: String
            try {
                val stackTrace = Throwable().stackTrace
                if (stackTrace.size >= 3) {
                    // Index 0 is this getter and index 1 is n(msg), so index 2 is the frame that
                    // called n(msg). Any extra wrapper between them shifts the tag to the wrong
                    // class.
                    val el = stackTrace[2]
                    // Keeps only the text after the last dot, so "com.example.MainActivity"
                    // becomes "MainActivity". With no dot, lastIndexOf gives -1 and the whole name
                    // is kept.
                    val start = el.className.lastIndexOf(".")
                    tag = el.className.substring(start + 1)

                } else {
                    tag = ""
                }
            } catch (ex: Exception) {
                Log.w(TAG, "[NcLog][$ex]", ex)

                tag = ""
            }

            return tag
        }

    fun getLogListener(): LogListener? {
        return logListener
    }

    fun setLogListener(logListener: LogListener?) {
        this.logListener = logListener
    }

    /**
     * Each callback receives the tag as the caller passed it, without PREFIX.
     */
    interface LogListener {
        fun onDebug(tag: String,message:String)
        fun onError(tag: String,message:String)
        fun onException(tag: String,message:String)
        fun onForce(tag: String,message:String)
        fun onInfo(tag: String,message:String)
        fun onNotice(tag: String,message:String)
        fun onVerbose(tag: String,message:String)
        fun onWarning(tag: String,message:String)
    }

}
