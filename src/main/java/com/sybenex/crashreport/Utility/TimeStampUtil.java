package com.sybenex.crashreport.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO-8601 timestamps in one format, e.g. "2024-05-01T13:45:12.345+09:00".
 */
public class TimeStampUtil
{
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public static String getISO8601StringForCurrentDate()
    {
        return getISO8601StringForDate(new Date());
    }

    public static String getISO8601StringForDate(Date date)
    {
        return new SimpleDateFormat(ISO8601_FORMAT, Locale.US).format(date);
    }

    /**
     * Parses what the two methods above produce; null when the text has another form.
     */
    public static Date getDate(String iso8601String)
    {
        try
        {
            return new SimpleDateFormat(ISO8601_FORMAT, Locale.US).parse(iso8601String);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * Offset of the current time zone from UTC, e.g. "+09:00".
     */
    public static String GetCurTimeZoneOffset()
    {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
