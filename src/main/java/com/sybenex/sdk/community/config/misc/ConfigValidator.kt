/*
 * Decides whether a CConfig carries the fields that the installed SDK modules need. The core
 * fields are always checked. A second, module-specific set is then checked depending on whether
 * the VIEW or UI module is present. missingParameters builds a readable list of the absent fields
 * for messages. isEnableApi and isVisibleAlarmView are separate gates read from the same config.
 */
package com.sybenex.sdk.community.config.misc

import android.webkit.URLUtil
import com.sybenex.sdk.community.PurpleCommunityCore
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.utils.Modules
import com.sybenex.sdk.community.utils.hasSdk

/**
 * These values are non-null Strings, so only an empty string counts as missing.
 */
private fun getRequiredParameters(config: CConfig): Array<Pair<String, String>> {
    val requiredParams = arrayOf(
        "playncAppId" to config.playncAppId,
        "apiGate" to config.apiGate,
        "loginApi" to config.loginApi
    )

    return requiredParams
}

/**
 * This is the same set as the view list plus webContentsUrl.
 */
private fun getUiRequiredParameters(config: CConfig): Array<Pair<String, String?>> {
    val uiRequiredParams = arrayOf(
        "webContentsUrl" to config.webContentsUrl,
        "appGroupCode" to config.appGroupCode,
        "contiUrl" to config.contiUrl,
        "contiService" to config.contiService,
    )

    return uiRequiredParams
}

private fun getViewRequiredParameters(config: CConfig): Array<Pair<String, String?>> {
    val uiRequiredParams = arrayOf(
        "appGroupCode" to config.appGroupCode,
        "contiUrl" to config.contiUrl,
        "contiService" to config.contiService,
    )

    return uiRequiredParams
}

/**
 * VIEW is tested before UI, so when both modules exist only the view set applies and
 * webContentsUrl is not required. With neither module, the core fields alone decide the result.
 */
fun CConfig?.isValid(): Boolean {
    if (this == null) {
        return false
    }

    val requiredParams = getRequiredParameters(this)
    for ((_, value) in requiredParams) {
        if (value.isEmpty()) {
            return false
        }
    }

    if (hasSdk(Modules.VIEW)) {
        val uiRequiredParams = getViewRequiredParameters(this)

        for ((_, value) in uiRequiredParams) {
            if (value.isNullOrEmpty()) {
                return false
            }
        }

        return true
    } else if (hasSdk(Modules.UI)) {
        val uiRequiredParams = getUiRequiredParameters(this)

        for ((_, value) in uiRequiredParams) {
            if (value.isNullOrEmpty()) {
                return false
            }
        }

        return true
    }
    return true
}

/**
 * The result joins "key=value" pairs with ", ", for example "apiGate=, contiUrl=null". A valid
 * config yields an empty string. The UI set is filtered here whichever module is installed.
 */
fun CConfig?.missingParameters(): String {
    if (this == null) {
        return "CConfig is null."
    }
    if (!this.isValid()) {
        val missingParams = getRequiredParameters(this)
            .filter { (_, value) -> value.isEmpty() }
            .plus(getUiRequiredParameters(this).filter { (_, value) -> value.isNullOrEmpty() })
            .joinToString { (key, value) -> "$key=$value" }

        return missingParams
    }
    return ""
}

/**
 * The API is enabled only when apiGate is non-empty and URLUtil.isValidUrl accepts it.
 */
fun CConfig?.isEnableApi(): Boolean {
    return this != null && this.apiGate.isNotEmpty() && URLUtil.isValidUrl(this.apiGate)
}


/**
 * The view is shown only when the flag is set and the country code is "KR", compared ignoring
 * case, so "kr" also passes.
 */
fun CConfig?.isVisibleAlarmView(): Boolean {
    return this != null && this.alarmViewVisible && PurpleCommunityCore.countryCode.equals("KR", ignoreCase = true)
}
