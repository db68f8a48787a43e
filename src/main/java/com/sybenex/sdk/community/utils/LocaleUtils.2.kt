package com.sybenex.sdk.community.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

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
