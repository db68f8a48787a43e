/*
 * Creates a property delegate that keeps a nullable value, reads the default while it is null, and
 * passes each assigned value to the optional callback.
 */
package com.sybenex.sdk.community.internal

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * COMMUNITY SDK 상태 변경 통지를 위한 delegate 생성 함수
 */
@Suppress("unused")
internal fun <T> observableDelegate(observer: ((T?) -> Unit)? = null, defaultValue: T? = null) =
    object : ReadWriteProperty<Any?, T?> {
        private var _value: T? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T? = _value ?: defaultValue

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            _value = value
            // Assigning null notifies null, though reads then return the default.
            observer?.invoke(value)
        }
    }
