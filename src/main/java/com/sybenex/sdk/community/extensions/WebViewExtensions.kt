/*
 * Builds inputs for web view requests: URLs carrying a dark-mode query parameter, request headers
 * with Accept-Language, and a user agent string extended with SDK, app, device and locale details.
 */
package com.sybenex.sdk.community.extensions

import android.net.Uri
import android.os.Build
import android.webkit.WebSettings

import com.sybenex.sdk.community.PurpleCommunityCore
import com.sybenex.sdk.community.utils.LocaleUtils

import java.util.LinkedHashMap

const val QUERY_STRING_KEY_DARK_MODE = "themeDarkMode"

internal fun Uri.appendDarkModeQueryString(darkMode: Boolean) =
    toString().appendDarkModeQueryString(darkMode)

/**
 * Rebuilds the query with themeDarkMode first. For example, "a?x=1&themeDarkMode=dark" with
 * darkMode false becomes "a?themeDarkMode=light&x=1".
 */
internal fun String.appendDarkModeQueryString(darkMode: Boolean) = Uri.parse(this).let { source ->
    source.buildUpon().clearQuery().run {
        appendQueryParameter(QUERY_STRING_KEY_DARK_MODE, if (darkMode) "dark" else "light")
        // Existing parameters keep their order and repeated values, but any old themeDarkMode is
        // dropped so only one remains.
        source.queryParameterNames.forEach { name ->
            if (name == QUERY_STRING_KEY_DARK_MODE) return@forEach

            source.getQueryParameters(name).forEach { value ->
                appendQueryParameter(name, value)
            }
        }
        build()
    }.toString()
}

internal fun Uri.containsQueryString(key: String) = queryParameterNames.contains(key)


internal fun Map<String, String>.toHeaders(
    locale: String = LocaleUtils.getLocaleByLanguageCode(
        ietf = true
    ),
    additionalHeaders: Map<String, String> = mapOf()
) = LinkedHashMap<String, String>().apply {
    // Order matters: Accept-Language overrides a same-named entry in the receiver, and
    // additionalHeaders override both.
    putAll(this@toHeaders)

    // set 'Accept-Language' header
    put("Accept-Language", locale)

    // put additional headers
    if (additionalHeaders.isNotEmpty())
        putAll(additionalHeaders)
}


internal fun WebSettings.toUserAgent(
    appId: String = PurpleCommunityCore.appId,
    appVersion: String = PurpleCommunityCore.appVersion,
    sdkVersion: String = PurpleCommunityCore.sdkVersion,
    locale: String = LocaleUtils.getLocaleByLanguageCode(
        ietf = false
    )
) = this.userAgentString.toUserAgent(appId, appVersion, sdkVersion, locale)


/**
 * Appends a fixed Community/NcMop/sdkVersion token and a bracketed group of app id and version,
 * device, locale and API level to the existing user agent.
 */
private fun String.toUserAgent(
    appId: String,
    appVersion: String,
    sdkVersion: String,
    locale: String
): String = this +
        " Community" +
        "/" + "NcMop" +
        "/" + sdkVersion +
        " (" + appId +
        "/" + appVersion +
        ";" + " ${Build.DEVICE}" +
        ";" + " ${locale}" +
        ";" + " Android ${Build.VERSION.SDK_INT}" + ")"
