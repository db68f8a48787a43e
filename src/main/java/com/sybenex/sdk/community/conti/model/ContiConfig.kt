package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

/**
 * 컨티 트리 설정 정보
 *
 * @property defaultSubAlias 컨티 기본 알리아스
 * @property groupAlias 컨티 그룹 알리아스
 * @property mappingValues 컨티 국가별 알리아스 맵핑 정보
 *
 */
@Serializable
data class ContiConfig(
    val defaultSubAlias: String? = null,
    val groupAlias: String? = null,
    val mappingValues: List<MappingValue?>? = null,
){
    /**
     * One country-to-alias pair; both fields default to null, so a missing key decodes to null,
     * and list entries may themselves be null.
     */
    @Serializable
    data class MappingValue(
        val countryCode: String? = null,
        val subAlias: String? = null
    )
}
