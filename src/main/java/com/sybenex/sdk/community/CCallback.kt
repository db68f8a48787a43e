package com.sybenex.sdk.community

/**
 * Receives the result of an asynchronous PurpleCommunityCore call.
 */
fun interface CCallback<T> {
    fun onResult(result: T)
}
