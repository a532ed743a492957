/*
 * String helpers for ids, playback times and MD5 file names; makeMd5 passes straight to
 * MD5.getStringMD5, so null gives "".
 */
package com.quavovo.framework.util.string;

import java.util.Locale;
import java.util.UUID;

public class StringUtil {

    /**
     * @return a random UUID as 32 hex characters, without dashes
     */
    public static String get32UUID() {
        // A random UUID prints as 36 characters, and dropping its four dashes leaves 32.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatSeconds(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        // Hours show only from 3600 s on and are not padded, e.g. 65,000 ms gives "01:05" and
        // 3,725,000 ms gives "1:02:05".
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * MD5 of the text (32 hex), used as a file name.
     */
    public static String makeMd5(String text) {
        return MD5.getStringMD5(text);
    }
}
