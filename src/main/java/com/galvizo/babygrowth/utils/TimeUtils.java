package com.galvizo.babygrowth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times are "yyyy-MM-dd HH:mm:ss" and dates "yyyy-MM-dd", both in the device time zone.
 */
public class TimeUtils {

    public static String formatDateWithPattern(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Epoch milliseconds; 0 for null, "", "null" or any text that is not a server date-time, so a
     * stored expiry that is missing counts as long expired.
     */
    public static long parseDateTime(String serverDateTime) {
        return parse("yyyy-MM-dd HH:mm:ss", serverDateTime);
    }

    /**
     * Reads the "yyyy-MM-dd" at the start of the text (a date-time works too); 0 when unreadable.
     */
    public static long parseDate(String date) {
        return parse("yyyy-MM-dd", date);
    }

    public static String formatDate(long millis) {
        return formatDateWithPattern("yyyy-MM-dd", millis);
    }

    private static long parse(String pattern, String text) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
