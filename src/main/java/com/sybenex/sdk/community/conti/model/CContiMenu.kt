/*
 * Carries one menu entry's service, alias, language, content, version and enabled settings as a
 * serializable value.
 */
package com.sybenex.sdk.community.conti.model

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding succeeds when any field is missing from the input.
 */
@Serializable
data class CContiMenu(
    val service: String? = null,
    val alias: String? = null,
    val acceptLanguage: String? = null,
    val contentId: Long? = null,
    val version: String? = null,
    val compiledResource: String? = null,
    val enabled: Boolean? = null,
    val groupAlias: String? = null,
    val subAlias: String? = null,
    val domAttribute: DomAttribute? = null
)
