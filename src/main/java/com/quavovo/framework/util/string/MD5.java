/*
 * Hashes text as UTF-8 bytes with MessageDigest MD5 and writes the 16-byte digest as 32 lower-case
 * hex characters.
 */
package com.quavovo.framework.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {

    /**
     * @return 32 lower-case hex characters; "" for null input
     */
    public static String getStringMD5(String value) {
        if (value == null) {
            return "";
        }
        return getMD5(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking turns the signed byte into 0-255, e.g. -1 becomes 255 and prints as
                // "ff", always as two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm that Java platforms provide, so this only turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
