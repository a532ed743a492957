/*
 * Text helpers for log lines, URLs and masked values. Two join overloads build strings from parts,
 * and the log formatters keep lines short. The masking methods replace characters with '*' over
 * clamped index ranges, and audioInfo reads stream volumes through Lite.getContext().
 */
package com.quavovo.framework.util;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.quavovo.framework.Lite;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers used for log lines, URLs and masking private values.
 */
public class StringCompat {

    /**
     * Joins the parts into one string; null parts are written as "null".
     */
    public static String string(String... parts) {
        // A null array, e.g. string((String[]) null), gives "", while a null element is appended
        // as "null".
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Joins the parts (any objects) into one string with String.valueOf.
     */
    public static String string(Object... parts) {
        // Java picks this overload when some part is not a String, as in audioInfo with its int
        // volumes.
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The throwable with its stack trace as text.
     */
    public static String exceptionString(Throwable e) {
        if (e == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace writes the cause chain as well, with each "Caused by" block after the
        // main trace.
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /**
     * A message line followed by the throwable's stack trace.
     */
    public static String exceptionString(String msg, Throwable e) {
        return string(msg, "\n", exceptionString(e));
    }

    /**
     * Cuts long values for the log: at most 200 characters, line breaks removed.
     */
    public static String formatLog(String value) {
        if (value == null) {
            return "null";
        }
        // Line breaks are removed first and the length is measured after that, e.g. a
        // 250-character value gives its first 200 characters followed by "...(250)".
        String line = value.replace("\r", "").replace("\n", " ");
        if (line.length() > 200) {
            return string(line.substring(0, 200), "...(", String.valueOf(line.length()), ")");
        }
        return line;
    }

    /**
     * Shortens a name for the log by dropping a trailing suffix, e.g. ("HomeActivity",
     * "Activity") gives "Home".
     */
    public static String formatLog(String name, String suffix) {
        if (name == null) {
            return "null";
        }
        // The name must be longer than the suffix, so ("Activity", "Activity") stays "Activity"
        // instead of becoming empty; the match is case-sensitive.
        if (!TextUtils.isEmpty(suffix) && name.endsWith(suffix) && name.length() > suffix.length()) {
            return name.substring(0, name.length() - suffix.length());
        }
        return name;
    }

    /**
     * Trims the url and replaces spaces with %20; null stays null.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        // Only spaces are escaped; other characters such as '?' or '&' are left as they are.
        return url.trim().replace(" ", "%20");
    }

    /**
     * True for http:// or https:// addresses (case-insensitive).
     */
    public static boolean isHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * URL-encodes the value as UTF-8; null or empty gives "".
     */
    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // URLEncoder writes spaces as '+'; UTF-8 is a charset every Java platform provides, so
            // the catch returns the raw value only if that encoding is missing.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Masks the middle of a phone number: 13812345678 gives 138****5678.
     */
    public static String encryptionMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        // Short numbers keep only the first character, e.g. "12345" gives "1****"; from 7
        // characters on, indexes 3 to 6 are starred.
        if (mobile.length() < 7) {
            return starsString(mobile, 1, mobile.length());
        }
        return starsString(mobile, 3, 7);
    }

    /**
     * Replaces the characters from start (inclusive) to end (exclusive) with '*'.
     */
    public static String starsString(String value, int start, int end) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Both bounds are clamped into the string, and an end below start gives no stars, e.g.
        // ("abc", 1, 10) gives "a**" and ("abc", 2, 1) gives "abc".
        int from = Math.max(0, Math.min(start, value.length()));
        int to = Math.max(from, Math.min(end, value.length()));
        StringBuilder sb = new StringBuilder(value.substring(0, from));
        for (int i = from; i < to; i++) {
            sb.append('*');
        }
        sb.append(value.substring(to));
        return sb.toString();
    }

    /**
     * Keeps the first keep characters and shows the rest as at most max stars.
     */
    public static String starsEndString(String value, int keep, int max) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        int from = Math.max(0, Math.min(keep, value.length()));
        // Characters after keep are dropped, not kept, and at most max stars stand for them, e.g.
        // ("abcdef", 2, 3) gives "ab***" and ("abcdef", 2, 9) gives "ab****".
        int stars = Math.min(value.length() - from, max);
        StringBuilder sb = new StringBuilder(value.substring(0, from));
        for (int i = 0; i < stars; i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * Volume of an audio stream, e.g. "music:5/15".
     */
    public static String audioInfo(String name, int streamType) {
        Context context = Lite.getContext();
        // Without a context or an AudioManager the volume shows as "-", e.g. "music:-".
        if (context == null) {
            return string(name, ":-");
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return string(name, ":-");
        }
        return string(name, ":", audioManager.getStreamVolume(streamType), "/",
                audioManager.getStreamMaxVolume(streamType));
    }
}
