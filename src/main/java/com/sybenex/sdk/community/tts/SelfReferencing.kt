/*
 * Lets an initializer capture a handle to the object it is building.
 */
package com.sybenex.sdk.community.tts

class SelfReferencing<out T>(initializer: (s: SelfReferencing<T>) -> T) {
    private val selfDelegate = lazy {
        // During initializer inner is still null, so reading self throws.
        inner ?: throw IllegalStateException("Do not use `self` until `initializer` finishes.")
    }

    private val inner: T = initializer(this)

    val self: T by selfDelegate
}
