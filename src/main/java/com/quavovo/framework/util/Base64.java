/*
 * Decodes Base64 text with the JDK's MIME decoder; null or empty input gives an empty array, and
 * malformed padding still throws IllegalArgumentException, which is not caught here.
 */
package com.quavovo.framework.util;

/**
 * Base64 decoding that skips line breaks and other characters outside the alphabet.
 */
public class Base64 {

    /**
     * @return the decoded bytes; an empty array for null or empty input
     */
    public static byte[] decodeFast(String s) {
        if (s == null || s.isEmpty()) {
            return new byte[0];
        }
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
