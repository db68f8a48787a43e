package com.sybenex.sdk.community.config

import com.sybenex.sdk.community.config.api.ConfigType

/**
 * The ConfigType of a store type, matched by name ignoring case; null or unknown is ANDROID.
 */
fun String?.toConfigType(): ConfigType =
    ConfigType.entries.firstOrNull { it.name.equals(this, ignoreCase = true) } ?: ConfigType.ANDROID
