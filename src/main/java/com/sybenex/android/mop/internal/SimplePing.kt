/*
 * Measures latency to a host by running the system ping command once and reading the round-trip
 * time from its output. The value falls back to defaultLatency from BasePing whenever the ping or
 * the parsing fails. getLatency blocks until the process exits and reads stdout only on a zero
 * exit code. In finally it closes the reader and destroys the process.
 */
package com.sybenex.android.mop.internal

import android.text.TextUtils
import com.sybenex.android.mop.utils.LogUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

internal class SimplePing internal constructor(defaultLatency: Float,
                          listener: OnCompleteListener) : BasePing(defaultLatency, listener) {

    companion object {
        private val TAG = SimplePing::class.java.simpleName

        /**
         * Sends a single echo request; -W sets how long to wait for the reply.
         */
        private const val CMD_PING = "ping -c 1 -W %s %s"
    }

    override fun getLatency(host: String): Float {
        var latency = defaultLatency
        var reader: BufferedReader? = null
        var pingProcess: Process? = null
        try {
            val runtime = Runtime.getRuntime()
            // defaultTimeout is divided by 1000 before being placed in the -W argument.
            val commandString = String.format(CMD_PING, defaultTimeout / 1000, host)
            val process = runtime.exec(commandString)
            pingProcess = process

            // Blocks the calling thread until ping exits.
            process.waitFor()

            val exitValue = process.exitValue()
            LogUtils.d(TAG, "process exit: $exitValue")
            // A nonzero exit, such as when no reply arrives, keeps the default latency.
            if (exitValue == 0) {
                reader = BufferedReader(InputStreamReader(process.inputStream))
                var line: String? = null
                // Skip output lines until the one that carries the round-trip time
                while (reader.readLine().also { line = it } != null && !line!!.contains("time=")) {
                }
                // If no output line contained "time=", line is null after the loop, and isEmpty
                // treats null as empty.
                if (!TextUtils.isEmpty(line)) {
                    LogUtils.d(TAG, "time line: $line")
                    // Adding 5 skips the "time=" text itself, so "... time=12.3 ms" becomes "12.3
                    // ms".
                    line = line!!.substring(line!!.indexOf("time=") + 5)


                    // Captures leading digits with an optional decimal point, so "12.3 ms" yields
                    // "12.3"; an empty capture makes toFloat throw, and the catch below keeps the
                    // default.
                    val m = Pattern.compile("^(\\d*\\.?\\d*)").matcher(line)
                    if (m.find()) {
                        latency = m.group(1)?.toFloat() ?: defaultLatency
                        LogUtils.d(TAG, "latency: $latency")
                    }
                }
            } else {
                LogUtils.w(TAG, "Simple BasePing not OK")
            }
        } catch (e: Exception) {
            // Exceptions from exec, waitFor or parsing all leave latency at its default.
            LogUtils.w(TAG, "Simple BasePing Exception : " + e.message)
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                LogUtils.d(TAG, "IOException: " + e.message)
            }
            // Destroyed in finally so the process is released on the failure paths too.
            pingProcess?.destroy()
        }
        return latency
    }
}
