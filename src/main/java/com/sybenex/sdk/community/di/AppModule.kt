/*
 * Supplies one shared Json instance through Koin, created on first request.
 */
package com.sybenex.sdk.community.di

import kotlinx.serialization.json.Json
import org.koin.dsl.module

internal val appModule = module(createdAtStart = false) {
    single { provideKotlinxSerialization() }
}

fun provideKotlinxSerialization(): Json {
    return Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = true
        // Null or unknown enum values fall back to property defaults.
        coerceInputValues = true
    }
}
