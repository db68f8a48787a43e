package com.sybenex.sdk.community.extensions

import android.text.Html
import android.text.Spanned

import com.sybenex.sdk.community.PurpleCommunityCore
import com.sybenex.sdk.community.utils.LocaleUtils

private val regexForLocaleCode = "(\\{(ll-cc|ll_cc|ll|cc|country|language)\\})".toRegex()

/**
 * format 문자열의 format specifier를 args와 매칭시켜서 치환한다.
 *
 * format과 args가 잘못될 경우 예외처리 하며, 예외가 발생하더라도 결과 문자열을 돌려준다.
 */
fun String?.formatOrNullString(vararg args: Any?): String = try {
    // Never throws: a null format or bad arguments produce a descriptive text instead.
    this?.format(*args) ?: "format is null. (${args.joinToString()})"
} catch (e: Exception) {
    "Error. (format=$this, args=${args.joinToString()}, cause=$e)"
}

/**
 * locale code ({ll}, {cc}, {country}) 에 알맞은 값을 채워넣어 주는 메소드\n
 * 알려지지 않거나 정의되지 않은 값이라면 그대로 둔다.
 */
fun String?.replaceLocaleCode(): String? {
    if (this == null) return null

    var replacedString: String = this

    // Each match replaces every occurrence of that token in the working string. For example,
    // "/{ll}/{cc}" with language "EN" and country "US" gives "/en/us". Tokens whose code is null
    // stay as written.
    regexForLocaleCode.findAll(this).forEach {
        replacedString = when(val parsedVariable = it.value) {
            "{language}", "{ll}" -> PurpleCommunityCore.languageCode?.lowercase()?.let { replacedString.replace(parsedVariable, it) } ?: replacedString
            "{cc}", "{country}" -> PurpleCommunityCore.countryCode?.lowercase()?.let { replacedString.replace(parsedVariable, it) } ?: replacedString
            "{ll-cc}" -> LocaleUtils.getLocaleByCountryCode().lowercase().replace("_", "-").let { replacedString.replace(parsedVariable, it) }
            "{ll_cc}" -> LocaleUtils.getLocaleByCountryCode().lowercase().let { replacedString.replace(parsedVariable, it) }
            else -> replacedString // 알려지지 않은 인자 = ignore
        }
    }

    return replacedString
}

/**
 * String 값을 Boolean 값으로 변환해서 돌려준다.\n
 * "true", "false" 문자열인 경우에만 변환하고, 그 외의 경우엔 기본값을 돌려준다.
 */
fun String?.toBooleanOrDefault(default: Boolean): Boolean = when (this) {
    "true" -> true
    "false" -> false
    else -> default
}

fun String.containsLocaleCode() = regexForLocaleCode.find(this) != null

fun String?.percentToUnicode(): String = this?.replace("%", "\\u0025").returnNonNull()

fun String?.returnNonNull(): String = this ?: ""

/**
 * A null receiver yields an empty Spanned.
 */
fun String?.toSpanned(): Spanned = Html.fromHtml(this.returnNonNull(), Html.FROM_HTML_MODE_LEGACY)

inline fun <reified T : Any> T?.toStringOrNullString(): String = this?.toString() ?: "Null. (type=${T::class.java})"
