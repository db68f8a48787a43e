package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

// ============================================================================
// 홈 썸네일 모델
// ============================================================================

/**
 * 홈 썸네일 아이템
 */
@Serializable
data class HomeThumbnailItem(
    /** 게시글 제목 */
    val title: String? = null,

    /** 작성자 */
    val writer: String? = null,

    /** 게시글 링크 URL */
    val link: String? = null,

    /** 썸네일 이미지 URL */
    val thumbnailUrl: String? = null,

    /** 비디오 여부 */
    val isVideo: Boolean? = null
)
