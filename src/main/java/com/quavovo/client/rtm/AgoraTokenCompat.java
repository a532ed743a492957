/*
 * Checks a server-supplied id string and passes it on only when it is made of digits.
 */
package com.quavovo.client.rtm;

import android.text.TextUtils;

/**
 * Reads the SDK app id the token server returns with an IM token.
 * <p>
 * The original cipher of this value is not part of this code base, so no decoding is done: a
 * value sent in plain digits is used as it is, anything else gives null and the caller keeps its
 * default app id.
 */
public class AgoraTokenCompat {

    /**
     * Example: " 123456 " is trimmed to "123456" and returned, while "12a4" or null gives null.
     * Character.isDigit also accepts Unicode digits, not only the ASCII 0 to 9.
     */
    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) return null;
        String v = value.trim();
        for (int i = 0; i < v.length(); i++) {
            if (!Character.isDigit(v.charAt(i))) return null;
        }
        return v;
    }
}
