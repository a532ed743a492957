/*
 * Maps gender codes to checks: "1" is male and "2" is female; any other value, including null, is
 * neither.
 */
package com.quavovo.auth;

import android.text.TextUtils;

public final class GenderCompat {

    /**
     * 检查是否男
     */
    public static boolean isMale(String gender) {
        if (TextUtils.equals(gender, "1")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 检查是否女
     */
    public static boolean isFemale(String gender) {
        if (TextUtils.equals(gender, "2")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

}
