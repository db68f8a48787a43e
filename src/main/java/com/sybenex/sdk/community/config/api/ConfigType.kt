package com.sybenex.sdk.community.config.api

/**
 * The store a config is asked for (app_config_type). The store type "Android" is the only one the
 * SDK names; its number is the one the config server is set up with.
 */
enum class ConfigType(val typeNumber: Int) {
    ANDROID(1),
}
