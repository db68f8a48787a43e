package com.sybenex.sdk.community.utils

/**
 * The optional community modules that may ship beside the core. Like the core and ges, each one
 * has a BuildConfig class in its package.
 */
enum class Modules(val packageName: String) {
    UI("com.sybenex.sdk.community.ui"),
    VIEW("com.sybenex.sdk.community.view"),
}

/**
 * Whether the game ships the given module.
 */
fun hasSdk(module: Modules): Boolean = try {
    Class.forName(module.packageName + ".BuildConfig")
    true
} catch (e: ClassNotFoundException) {
    false
}
