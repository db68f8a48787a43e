/*
 * Builds the SDK's CConti model from an API menu-group response, and maps a single-content
 * response to a CContiMenu. The group conversion splits the menus by alias. Menus carrying the
 * reserved SDK aliases are each JSON-decoded into one typed field through the shared decode
 * helper, and every other menu stays in the plain menu list. Each decode is independent, so one
 * bad payload nulls only its own field.
 */
package com.sybenex.sdk.community.conti.misc

import com.sybenex.sdk.community.conti.model.CConti
import com.sybenex.sdk.community.conti.model.CContiMenu
import com.sybenex.sdk.community.conti.model.CSMenu
import com.sybenex.sdk.community.conti.model.CSMenuList
import com.sybenex.sdk.community.conti.model.ContiApiResponseContents
import com.sybenex.sdk.community.conti.model.ContiApiResponseGroup
import com.sybenex.sdk.community.conti.model.ContiConfig
import com.sybenex.sdk.community.conti.model.HomeContents
import com.sybenex.sdk.community.conti.model.MainMenuList
import com.sybenex.sdk.community.conti.model.Resources
import com.sybenex.sdk.community.conti.model.WebViewContents
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

// Decodes the jsonData of the only menu whose alias matches (ignoring case); null on any failure.
internal inline fun <reified T> Json.decodeFromStringWithException(menu: List<CContiMenu>?, alias: String): T? {
    return try {
        // singleOrNull yields null for zero or several matches, so duplicate aliases leave no
        // jsonData, and the decode then runs on an empty string instead.
        decodeFromString(menu?.filter { it.alias.equals(alias, true) }?.singleOrNull()?.domAttribute?.jsonData ?: "")
    } catch (e: Exception) {
        null
    }
}

/**
 * Each constant's value equals its name and is matched against menu aliases: case-insensitively
 * when decoding, exactly when filtering the plain menu list.
 */
const val sdkCopyright = "sdkCopyright"
const val sdkMenu = "sdkMenu"
const val sdkMenuL10N = "sdkMenuL10N"
const val sdkCsMenu = "sdkCsMenu"
const val sdkCsMenuL10N = "sdkCsMenuL10N"
const val sdkHome = "sdkHome"
const val sdkWebViewContents = "sdkWebViewContents"
const val sdkWebViewCsMenu = "sdkWebViewCsMenu"
const val sdkConfig = "sdkConfig"

/**
 * The target type of each decode is inferred from the matching CConti parameter type.
 */
internal fun ContiApiResponseGroup.toCConti(jsonParser: Json): CConti {
    // Menus with these aliases carry SDK data and are left out of the regular menu list
    val specialMenuAlias = listOf(sdkCopyright, sdkMenu, sdkMenuL10N, sdkCsMenu, sdkCsMenuL10N, sdkHome, sdkWebViewContents, sdkWebViewCsMenu, sdkConfig)
    return CConti(
        menu = menu?.filterNot { specialMenuAlias.contains(it.alias) },

        csMenu = jsonParser.decodeFromStringWithException(menu, sdkCopyright),

        mainMenuList = jsonParser.decodeFromStringWithException(menu, sdkMenu),
        mainResources = jsonParser.decodeFromStringWithException(menu, sdkMenuL10N),
        csMenuList = jsonParser.decodeFromStringWithException(menu, sdkCsMenu),
        csResources = jsonParser.decodeFromStringWithException(menu, sdkCsMenuL10N),
        homeContents = jsonParser.decodeFromStringWithException(menu, sdkHome),

        webViewContents = jsonParser.decodeFromStringWithException(menu, sdkWebViewContents),
        webViewCsMenuList = jsonParser.decodeFromStringWithException(menu, sdkWebViewCsMenu),
        sdkConfig = jsonParser.decodeFromStringWithException(menu, sdkConfig),
    )
}

/**
 * Copies the nested menu's fields one to one, so a null menu gives a CContiMenu with every field
 * null.
 */
internal fun ContiApiResponseContents.toCConti(): CContiMenu {
    return CContiMenu(
        service = this.menu?.service,
        alias = this.menu?.alias,
        acceptLanguage = this.menu?.acceptLanguage,
        contentId = this.menu?.contentId,
        version = this.menu?.version,
        compiledResource = this.menu?.compiledResource,
        enabled = this.menu?.enabled,
        groupAlias = this.menu?.groupAlias,
        subAlias = this.menu?.subAlias,
        domAttribute = this.menu?.domAttribute
    )
}
