package com.sybenex.sdk.community.config.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * 점검 공지
 *
 * @property serviceStatus 서비스 상태
 * @property message 메시지
 * @property landingUrl 점검 안내 내 링크
 * @property effectiveFrom 점검 시작 시간 (예: 2024-09-03T08:00:00+09:00 )
 * @property effectiveTo 점검 종료 시간 (예: 2024-09-03T08:00:00+09:00 )
 */
@Serializable
data class CMaintenance (
    val serviceStatus : Int = SERVICE_STATUS_CONNECTABLE,
    val message: String? = null,
    val landingUrl: String? = null,
    val effectiveFrom: String? = null,
    val effectiveTo : String? = null
) {
    /**
     * Excluded from kotlinx serialization, so decoding never fills it and encoding never writes
     * it; it stays null until code assigns it.
     */
    @Transient
    var rawData : String? = null

    /**
     * Values for serviceStatus; a payload that omits that field decodes as
     * SERVICE_STATUS_CONNECTABLE (1).
     */
    companion object {

        /** 점검 전 상태  */
        const val SERVICE_STATUS_CONNECTABLE: Int = 1

        /** 점검 중 상태  */
        const val SERVICE_STATUS_UNDER_MAINTENANCE: Int = 2

        /** 강제 업데이트 필요 상태 (게임 플레이 불가)  */
        const val SERVICE_STATUS_FORCE_UPDATE: Int = 3

        /** 선택 업데이트 가능 상태 ( 게임 플레이 가능)  */
        const val SERVICE_STATUS_OPTIONAL_UPDATE: Int = 4
    }
}
