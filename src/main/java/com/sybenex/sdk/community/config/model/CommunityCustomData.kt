package com.sybenex.sdk.community.config.model

import kotlinx.serialization.Serializable

/**
 * Model for Community Custom Data
 * This class represents the various custom data related to the Community.
 * All fields are optional nullable strings.
 */
@Suppress("Unused")
@Serializable
data class CommunityCustomData(
    val appGroupCode: String? = null,
    val limeUrl: String? = null,
    val nemoUrl: String? = null,
    val searchSuggestUrl: String? = null,
    val promotionUrl: String? = null,
    val profileImageUrl: String? = null,
    val useGuidProfileImage: String? = null,
    val webContentsUrl: String? = null,
    val emblemThumbnailUrl: String? = null,
    val csWebUrl: String? = null,
    val reportingWebUrl: String? = null,
    val guideBookWebUrl: String? = null,
    val inquiryWebUrl: String? = null,
    val accountReportingWebUrl: String? = null,
    val contiUrl: String? = null,
    val contiGroupAlias: String? = null,
    val contiSubAlias: String? = null,
    val contiSubAliasCustomValue: String? = null,
    val notificationKey: String? = null,
    val searchKey: String? = null,
    val promotionKey: String? = null,
    val clanNameResourceKey: String? = null,
    val gameDataKey: String? = null,
    val serverBoardAlias: String? = null,
    val clanNameVisible: String? = null,
    val characterIdentityEnable: String? = null,
    val changeProfileImageEnable: String? = null,
    val alarmViewVisible: String? = null,
    val widgetItem: String? = null,
    val eventOnTag: String? = null,
    val languageFilter: String? = null,
    val additionalServiceAlias: String? = null,
    val gameDataServer: String? = null,
    val gameDataGroupInfo: String? = null,
    val gameDataGroupMember: String? = null,
    val webViewRegionKey: String? = null,
    val bi: String? = null,
    val iconStyle: String? = null,
    val backgroundOpacity: String? = null,
    val lineagemSiegeRankingWebUrl: String? = null,
    val enableForceLog: String? = null,
    val onReviewing: String? = null,
    
    val fullScreen: String? = null,
    val bucketUrl: String? = null,
    val bucketKey: String? = null,
    val bucketLocale: String? = null,

    val searchDisableAllBoard: String? = null,

    val contiService: String? = null,

    val alphaEditorCssUrl: String? = null
)
