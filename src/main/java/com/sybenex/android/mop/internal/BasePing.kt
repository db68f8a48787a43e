package com.sybenex.android.mop.internal

/**
 * Receives the latency of one host.
 */
internal interface OnCompleteListener {
    fun onComplete(host: String, latency: Float)
}

/**
 * Latency measurement of a host. Subclasses measure; ping runs on a worker thread and hands the
 * result to the listener.
 */
internal abstract class BasePing(protected val defaultLatency: Float, private val listener: OnCompleteListener) {
    protected val defaultTimeout: Int = 1000

    abstract fun getLatency(host: String): Float

    fun ping(host: String) {
        Thread { listener.onComplete(host, getLatency(host)) }.start()
    }
}
