/*
 * Converts locale strings, and the language and country codes read from PurpleCommunityCore on
 * every call, into Locale objects or locale strings, with most lookups falling back to US English
 * for values outside their table. The parsers split on '-' when present and otherwise on '_', and
 * the getLocaleByLanguageCode forms build on one another. A top-level Locale extension formats the
 * device's time-zone offset.
 */
package com.sybenex.sdk.community.utils

import com.sybenex.sdk.community.PurpleCommunityCore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object LocaleUtils {
    private val TAG = LocaleUtils::class.java.simpleName

    fun getCountryCodeByLocale(localeStr: String): String {
        // Examples: "en-US" and "ko_KR" give "US" and "KR"; a string with neither separator, such
        // as "en", gives the fallback "US".
        val separator: String = if (localeStr.contains("-")) "-" else "_"
        CLog.i(TAG, "getCountryCodeToLocale - $localeStr")
        return if (localeStr.contains(separator) && localeStr.split(separator).size > 1) {
            localeStr.split(separator)[1]
        } else "US"
    }

    fun getLanguageCodeByLocale(localeStr: String): String {
        val separator: String = if (localeStr.contains("-")) "-" else "_"
        CLog.i(TAG, "getLanguageCodeToLocale - $localeStr")
        // split always yields at least one part, so any string with a separator returns its text
        // before it; a bare code like "ja" has no separator and returns "en".
        return if (localeStr.contains(separator) && localeStr.split(separator).size > 0) {
            localeStr.split(separator)[0]
        } else "en"
    }

    /**
     * The code is uppercased so "hk" matches and yields Locale("zh", "HK"), whose toString is
     * "zh_HK"; a null or unlisted code gives "en_US".
     */
    fun getLocaleByCountryCode(): String = when (val countryCode = PurpleCommunityCore.countryCode?.uppercase(Locale.ENGLISH)) {
        null -> Locale.US
        "KR" -> Locale.KOREA
        "TW", "CN", "HK", "MO" -> Locale("zh", countryCode)
        "US", "MY", "PH", "SG" -> Locale("en", countryCode)
        "JP" -> Locale.JAPAN
        "DE" -> Locale.GERMANY
        "FR" -> Locale.FRANCE
        "ES" -> Locale("es", "ES")
        "BR" -> Locale("pt", "BR")
        "TH" -> Locale("th", "TH")
        "VN" -> Locale("vi", "VN")
        "SA", "QA", "AE" -> Locale("ar", countryCode)
        "RU" -> Locale("ru", "RU")
        "ID" -> Locale("id", "ID")
        "PL" -> Locale("pl", "PL")
        else -> Locale.US
    }.toString()
            
    fun getLocaleByLanguageCode(): Locale {
        val languageStr = PurpleCommunityCore.languageCode

        if (languageStr != null) {
            // Only '-' splits here, so "zh-CN" gives ["zh", "cn"] and Locale.CHINA, while "zh" or
            // "zh-hk" gives Locale.TAIWAN and "zh_CN" stays whole and falls to Locale.US.
            val language = languageStr.lowercase(Locale.ENGLISH).split("-")
            val country = if (language.size > 1) language[1] else ""

            return when (language[0]) {
                "ko" -> Locale.KOREA
                "zh" -> if (country == "cn") Locale.CHINA else Locale.TAIWAN
                "en" -> Locale.US
                "ja" -> Locale.JAPAN
                "de" -> Locale.GERMANY
                "fr" -> Locale.FRANCE
                "es" -> Locale("es", "ES")
                "pt" -> Locale("pt", "BR")
                "th" -> Locale("th", "TH")
                "vi" -> Locale("vi", "VN")
                "ar" -> Locale("ar", "SA")
                "ru" -> Locale("ru", "RU")
                "id" -> Locale("id", "ID")
                "pl" -> Locale("pl", "PL")
                "it" -> Locale.ITALIAN
                "tr" -> Locale("tr", "TR")
                else -> Locale.US
            }
        } else {
            return Locale.US
        }
    }
            
    /**
     * Locale.ITALIAN has no country, so "it" gives plain "it"; other entries give forms like
     * "ko_KR", or "ko-KR" when ietf is true.
     */
    fun getLocaleByLanguageCode(ietf: Boolean): String {
        val locale = getLocaleByLanguageCode().toString()
        return if (ietf) getIETFLanguageTag(locale) else locale
    }

    fun getLocaleByLanguageCodeWithHypen(): String {
        // Only a bare "id" in any case takes this branch; equals on a null languageCode is false,
        // so null goes through the table and ends as "en-US".
        val locale = if (PurpleCommunityCore.languageCode.equals("id", ignoreCase = true)) {
            "id-ID"
        } else {
            getLocaleByLanguageCode(true)
        }
        return locale
    }

    fun getSupportedLocaleObject(localeTag: String): Locale {
        val locale = when {
            // Both separators are accepted, case-insensitively; only these four tags are
            // recognised and anything else becomes Locale.US.
            localeTag.equals("ko_KR", ignoreCase = true) || localeTag.equals("ko-KR", ignoreCase = true) -> Locale.KOREA
            localeTag.equals("zh_TW", ignoreCase = true) || localeTag.equals("zh-TW", ignoreCase = true) -> Locale.TAIWAN
            localeTag.equals("es_ES", ignoreCase = true) || localeTag.equals("es-ES", ignoreCase = true) -> Locale("es", "ES")
            localeTag.equals("ja_JP", ignoreCase = true) || localeTag.equals("ja-JP", ignoreCase = true) -> Locale.JAPAN
            else -> Locale.US
        }
        CLog.d(TAG, "getSupportedLocaleObject (locale=$localeTag)")
        return locale
    }

    fun getIETFLanguageTag(locale: String): String = locale.replace("_", "-")

    fun getLocale(): String {
        // Builds from both codes as they stand, e.g. "ko" and "KR" give "ko_KR".
        return Locale(PurpleCommunityCore.languageCode, PurpleCommunityCore.countryCode).toString()
    }
}

/**
 * Formats with the formatter's default time zone, not the GMT calendar's, so this yields the
 * device offset, e.g. "+09:00".
 */
fun Locale.toFormattedTimeZoneOffset(): String {
    val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), this)
    var timeZoneOffset: String = SimpleDateFormat("ZZZZZZ", this).format(calendar.time)
    // Turns the colon-less four-digit form into the ISO form, e.g. "+0900" becomes "+09:00";
    // output that already has a colon is left as is.
    if (!timeZoneOffset.contains(":") && timeZoneOffset.length < 6) {
        timeZoneOffset = timeZoneOffset.substring(0, 3) + ":" + timeZoneOffset.substring(3)
    }
    return timeZoneOffset
}
