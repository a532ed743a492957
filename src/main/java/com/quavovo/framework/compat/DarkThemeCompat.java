/*
 * Reports the UI theme as dark or light from ActivityUtil.isDarkModeStatus. It also appends the
 * matching appstyle, oskit and status-bar height query parameters to a URL.
 */
package com.quavovo.framework.compat;

import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.framework.util.sys.ScreenUtil;

public class DarkThemeCompat {
    public static final String makeTheme(){
        if (ActivityUtil.isDarkModeStatus(Lite.getContext())) {
            return "dark";
        }else{
            return "light";
        }
    }
    public static final String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Any occurrence of appstyle, even in the path, leaves the URL unchanged.
        if (url.indexOf("appstyle") > -1) {//包含参数，直接返回。
            return url;
        }
        String appstyle;
        if (ActivityUtil.isDarkModeStatus(Lite.getContext())) {
            appstyle = StringCompat.string("appstyle=dark&oskit=android&uish=", ScreenUtil.statusbarheight);
        } else {
            appstyle = StringCompat.string("appstyle=light&oskit=android&uish=", ScreenUtil.statusbarheight);
        }
        String result = url;
        boolean ask = url.indexOf("?") > -1;
        if (ask) {
            result = StringCompat.string(url, "&", appstyle);
        } else {
            result = StringCompat.string(url, "?", appstyle);
        }
        return result;
    }
}
