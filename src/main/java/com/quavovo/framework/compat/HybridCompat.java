/*
 * Holds a process-wide web-core type that defaults to WEB_CORE_TYPE_DEFAULT. isSmttWebView is true
 * only after setWebCoreType(WEB_CORE_TYPE_TBS).
 */
package com.quavovo.framework.compat;

public class HybridCompat {

    public static final int WEB_CORE_TYPE_DEFAULT = 0;

    public static final int WEB_CORE_TYPE_TBS = 1;

    private static int webCoreType = WEB_CORE_TYPE_DEFAULT;

    public static boolean isSmttWebView() {
        return webCoreType == WEB_CORE_TYPE_TBS;
    }

    /**
     * Any int is stored unchecked.
     */
    public static void setWebCoreType(int type) {
        webCoreType = type;
    }
}
