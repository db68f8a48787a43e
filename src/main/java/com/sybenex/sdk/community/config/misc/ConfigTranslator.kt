/*
 * Converts the fetched mobile app config and maintenance models into the SDK's internal CConfig
 * and CMaintenance values, and fills URL templates with game info. Each URL field has a single
 * trailing slash removed by toValidUrl. Missing or unparseable flags and numbers fall back to
 * fixed defaults, so the resulting CConfig holds concrete booleans and an opacity even when the
 * source left them out. replaceBy is public and separate from the mapping: callers apply it to
 * config strings that carry ":server_id" and ":clan_id" placeholders.
 */
package com.sybenex.sdk.community.config.misc

import com.sybenex.sdk.community.characters.Nc2GameInfo
import com.sybenex.sdk.community.config.model.CConfig
import com.sybenex.sdk.community.config.model.CMaintenance
import com.sybenex.sdk.community.config.model.Maintenance
import com.sybenex.sdk.community.config.model.MobileAppConfig
import com.sybenex.sdk.community.extensions.toBooleanOrDefault
import com.sybenex.sdk.community.utils.LocaleUtils
import java.util.Locale

/* Mobile App Config & Maintenance Mapper */
internal fun MobileAppConfig.toCConfig(): CConfig {
    // Arguments are positional, so their order must match the CConfig constructor exactly.
    // Swapping two neighbours of the same type would still compile but store the wrong values.
    // Defaults are applied here: a null contiGroupAlias with appGroupCode "ABC" becomes
    // "communitySdkABC", and a backgroundOpacity of null or "abc" becomes 80. webViewRegionKey is
    // lowercased with Locale.ENGLISH, so the result does not depend on the device locale. Boolean
    // flags use toBooleanOrDefault with a per-field default, for example false for
    // useGuidProfileImage and true for clanNameVisible.
    return CConfig(
        playncAppId,
        apiGate.toValidUrl(),
        loginApi.toValidUrl(),
        communityCustomData.appGroupCode,
        communityCustomData.limeUrl?.toValidUrl(),
        communityCustomData.nemoUrl?.toValidUrl(),
        communityCustomData.searchSuggestUrl?.toValidUrl(),
        communityCustomData.promotionUrl?.toValidUrl(),
        communityCustomData.profileImageUrl?.toValidUrl(),
        communityCustomData.useGuidProfileImage.toBooleanOrDefault(false),
        communityCustomData.webContentsUrl?.toValidUrl(),
        communityCustomData.emblemThumbnailUrl?.toValidUrl(),
        communityCustomData.csWebUrl?.toValidUrl(),
        communityCustomData.reportingWebUrl?.toValidUrl(),
        communityCustomData.guideBookWebUrl?.toValidUrl(),
        communityCustomData.inquiryWebUrl?.toValidUrl(),
        communityCustomData.accountReportingWebUrl?.toValidUrl(),
        communityCustomData.contiUrl?.toValidUrl(),
        communityCustomData.contiGroupAlias ?: ("communitySdk" + communityCustomData.appGroupCode),
        communityCustomData.contiSubAlias,
        communityCustomData.contiSubAliasCustomValue,
        communityCustomData.notificationKey,
        communityCustomData.searchKey,
        communityCustomData.promotionKey,
        communityCustomData.clanNameResourceKey,
        communityCustomData.gameDataKey,
        communityCustomData.serverBoardAlias,
        communityCustomData.clanNameVisible.toBooleanOrDefault(true),
        communityCustomData.characterIdentityEnable.toBooleanOrDefault(true),
        communityCustomData.changeProfileImageEnable.toBooleanOrDefault(true),
        communityCustomData.alarmViewVisible.toBooleanOrDefault(true),
        communityCustomData.widgetItem,
        communityCustomData.eventOnTag,
        communityCustomData.languageFilter,
        communityCustomData.additionalServiceAlias,
        communityCustomData.gameDataServer,
        communityCustomData.gameDataGroupInfo,
        communityCustomData.gameDataGroupMember,
        communityCustomData.webViewRegionKey?.lowercase(Locale.ENGLISH),
        communityCustomData.bi,
        communityCustomData.iconStyle,
        communityCustomData.backgroundOpacity?.toIntOrNull() ?: 80,
        communityCustomData.lineagemSiegeRankingWebUrl?.toValidUrl(),
        communityCustomData.enableForceLog.toBooleanOrDefault(false),
        communityCustomData.onReviewing.toBooleanOrDefault(false),
        communityCustomData.fullScreen.toBooleanOrDefault(true),
        communityCustomData.bucketUrl,
        communityCustomData.bucketKey,
        communityCustomData.bucketLocale ?: LocaleUtils.getLocaleByCountryCode(),
        communityCustomData.searchDisableAllBoard.toBooleanOrDefault(false),
        communityCustomData.contiService,
        communityCustomData.alphaEditorCssUrl
    )
}

/**
 * Passes the five maintenance fields through unchanged and in the same order.
 */
internal fun Maintenance.toCMaintenance(): CMaintenance {
    return CMaintenance(
        serviceStatus,
        message,
        landingUrl,
        effectiveFrom,
        effectiveTo,
    )
}

private fun  String.toValidUrl(): String {
    return removeSuffix("/")
}

/**
 * A null receiver yields null. Every occurrence of each placeholder is replaced, so
 * "/s/:server_id/c/:clan_id" with serverId 3 and groupId 7 gives "/s/3/c/7". When info is null,
 * toString on the null values inserts the text "null".
 */
fun String?.replaceBy(info: Nc2GameInfo?): String? {
    return this
        ?.replace(":server_id", info?.serverId.toString())
        ?.replace(":clan_id", info?.groupId.toString())
}
