/*
 * Maps a language tag to a Locale or to a supported tag, falling back to English when the tag is
 * not in the list.
 */
package com.sybenex.android.mop.utils

import java.util.Locale

@Suppress("unused")
object LanguageUtils {
    /**
     * Matching is exact and case-sensitive, so "en-us" counts as unsupported.
     */
    private val supportedLanguageList = arrayOf(
        "en-US", "ja-JP", "ko-KR", "zh-CN", "zh-TW", "ru-RU",
        "id-ID", "th-TH", "tr-TR", "it-IT", "de-DE", "es-ES",
        "pt-BR", "ar-AE", "vi-VN", "pl-PL", "fr-FR", "es-MX"
    )
    @JvmStatic
    fun getLocaleFromSupportedLanguage(languageCode: String): Locale = if (supportedLanguageList.contains(languageCode)) {
        // Only es-MX keeps its country; other tags, e.g. "pt-BR", keep only the two-letter
        // language, giving Locale("pt", "").
        when (languageCode) {
            "zh-TW" -> Locale.TRADITIONAL_CHINESE
            "zh-CN" -> Locale.SIMPLIFIED_CHINESE
            "es-MX" -> Locale("es", "MX")
            else -> Locale(languageCode.substring(0, 2), "")
        }
    } else {
        Locale.ENGLISH
    }

    @JvmStatic
    fun getSupportedLanguage(languageCode: String): String = if (supportedLanguageList.contains(languageCode)) languageCode else "en-US"
}
