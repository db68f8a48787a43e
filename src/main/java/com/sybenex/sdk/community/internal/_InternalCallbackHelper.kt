package com.sybenex.sdk.community.internal

/**
 * Hands a result from the SDK's transparent activities back to the caller that started them. A
 * callback stays registered under its id until it is unregistered or replaced by the next one.
 */
class _InternalCallbackHelper private constructor() {
    enum class CallbackId {
        REQUEST_RUNTIME_PERMISSION,
        REQUEST_SCREEN_CAPTURE,
        REQUEST_CHOOSE_IMAGE,
    }

    private val callbacks = HashMap<CallbackId, (Any) -> Unit>()

    @Synchronized
    fun registerCallback(id: CallbackId, callback: (Any) -> Unit) {
        callbacks[id] = callback
    }

    @Synchronized
    fun unregisterCallback(id: CallbackId) {
        callbacks.remove(id)
    }

    fun executeCallback(id: CallbackId, result: Any) {
        synchronized(this) { callbacks[id] }?.invoke(result)
    }

    companion object {
        private val instance = _InternalCallbackHelper()

        fun get(): _InternalCallbackHelper = instance
    }
}
