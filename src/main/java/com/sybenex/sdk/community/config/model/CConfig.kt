/*
 * Holds community settings as a kotlinx.serialization data class: the generated serializer fills
 * and writes every constructor property, while rawData stays outside serialization and must be set
 * separately after decoding. Only promotionKey and rawData can be reassigned once the object
 * exists.
 */
package com.sybenex.sdk.community.config.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * No constructor parameter has a default value, so decoding relies on the input or format settings
 * to supply each one. The data-class equals, hashCode and copy use only these parameters, so two
 * configs differing only in rawData compare equal.
 */
@Serializable
data class CConfig(
    val playncAppId: String,
    val apiGate: String,
    val loginApi: String,
    val appGroupCode: String?,
    val limeUrl: String?,
    val nemoUrl: String?,
    val searchSuggestUrl: String?,
    val promotionUrl: String?,
    val profileImageUrl: String?,
    val useGuidProfileImage:Boolean,
    val webContentsUrl: String?,
    val emblemThumbnailUrl: String?,
    val csWebUrl: String?,
    val reportingWebUrl: String?,
    val guideBookWebUrl: String?,
    val inquiryWebUrl: String?,
    val accountReportingWebUrl: String?,
    val contiUrl: String?,
    val contiGroupAlias: String?,
    val contiSubAlias: String?,
    val contiSubAliasCustomValue: String?,
    val notificationKey: String?,
    val searchKey: String?,
    var promotionKey: String?,
    val clanNameResourceKey: String?,
    val gameDataKey: String?,
    val serverBoardAlias: String?,
    val clanNameVisible: Boolean,
    val characterIdentityEnable: Boolean,
    val changeProfileImageEnable: Boolean,
    val alarmViewVisible: Boolean,
    val widgetItem: String?,
    val eventOnTag: String?,
    val languageFilter: String?,
    val additionalServiceAlias: String?,
    val gameDataServer: String?,
    val gameDataGroupInfo: String?,
    val gameDataGroupMember: String?,
    val webViewRegionKey: String?,
    val bi: String?,
    val iconStyle: String?,
    val backgroundOpacity:Int,
    val lineagemSiegeRankingWebUrl: String?,
    val enableForceLog: Boolean,
    val onReviewing: Boolean,
    val fullScreen: Boolean,
    val bucketUrl: String?,
    val bucketKey: String?,
    val bucketLocale: String?,
    val searchDisableAllBoard: Boolean?,
    val contiService: String?,
    val alphaEditorCssUrl: String?
) {
    // @Transient needs a default initializer, hence the null. The property starts null after
    // decoding, and copy() yields a config whose rawData is null again.
    @Transient
    var rawData: String? = null
}
