package com.sybenex.sdk.community

/**
 * Reads the app's id, signature and version from the mop SDK (com.sybenex.android.mop.NcPlatformSdk),
 * which the game may or may not ship: it is looked up by name at run time, so this part does not
 * need mop to build.
 */
internal object _NcMobileSdkBridge {
    private const val NC_PLATFORM_SDK = "com.sybenex.android.mop.NcPlatformSdk"

    private val ncPlatformSdk: Class<*>? by lazy {
        try {
            Class.forName(NC_PLATFORM_SDK)
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    fun assertHasNcMobileSdk() {
        checkNotNull(ncPlatformSdk) { "$NC_PLATFORM_SDK is not found. Add the mop SDK or pass appId, appSecret and appVersion to initialize." }
    }

    fun getAppId(): String = read("getAppIdInternal")

    fun getAppSignature(): String = read("getAppSignatureInternal")

    fun getAppVersion(): String = read("getAppVersionInternal")

    private fun read(getter: String): String {
        assertHasNcMobileSdk()
        return ncPlatformSdk!!.getMethod(getter).invoke(null) as String
    }
}
