/*
 * Formats and parses times for logs and server data; every pattern goes through a new
 * SimpleDateFormat in Locale.US and the device's default time zone, so no formatter instance is
 * shared between calls.
 */
package com.quavovo.framework.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting.
 */
public class DataUtil {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * @return the current time as "yyyyMMddHHmmss" (no separators, so it can sit inside
     * ':' or '-' separated agent strings)
     */
    public static String makeTime() {
        return format("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /**
     * @return today as "yyyyMMdd"
     */
    public static String makeTimeDay() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    /**
     * @return the time of day of a millisecond time as "HH:mm:ss"
     */
    public static String makeTimeHour(long time) {
        return format("HH:mm:ss", time);
    }

    /**
     * A duration in milliseconds as "HH:mm:ss".
     */
    public static String foramtTime(long millis) {
        // Negative durations count as zero and hours are not wrapped at 24, e.g. 3,725,000 ms is
        // 3725 s and gives 01:02:05.
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * A server (PHP) time to milliseconds: unix seconds, or "yyyy-MM-dd HH:mm:ss".
     *
     * @return milliseconds, or 0 when it cannot be read
     */
    public static long foramtPHPTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String value = time.trim();
        // Digits only means unix seconds, e.g. "1700000000" gives 1700000000000; a blank string
        // trimmed to empty also counts as digits, fails parsing and gives 0.
        if (TextUtils.isDigitsOnly(value)) {
            try {
                // A number too long for a long throws NumberFormatException and gives 0.
                return Long.parseLong(value) * 1000L;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        try {
            // Read in the default time zone; any text after the seconds is ignored by parse.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
