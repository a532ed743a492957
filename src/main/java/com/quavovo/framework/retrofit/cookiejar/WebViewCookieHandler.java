/*
 * Bridges OkHttp's cookie jar to the WebView CookieManager. Responses write each cookie into it
 * under the request URL and then flush. Requests read back the stored cookie string and parse it
 * into OkHttp cookies. Both directions fetch the manager on every call and do nothing when it is
 * missing.
 */
package com.quavovo.framework.retrofit.cookiejar;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Shares cookies between OkHttp and the WebViews through the system CookieManager.
 */
public class WebViewCookieHandler implements CookieJar {

    /**
     * Returns null rather than throwing, so both callers can treat a missing WebView as an empty
     * store.
     */
    private static CookieManager manager() {
        try {
            return CookieManager.getInstance();
        } catch (Throwable t) {
            // No WebView provider on this device: cookies are not kept.
            return null;
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = manager();
        if (cookieManager == null || cookies == null) {
            return;
        }
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(urlString, cookie.toString());
        }
        // Called once after the loop, so the whole batch is flushed together.
        cookieManager.flush();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        CookieManager cookieManager = manager();
        if (cookieManager == null) {
            return Collections.emptyList();
        }
        String cookies = cookieManager.getCookie(url.toString());
        if (TextUtils.isEmpty(cookies)) {
            return Collections.emptyList();
        }
        List<Cookie> list = new ArrayList<>();
        // getCookie joins name=value pairs with semicolons, so "a=1; b=2" gives "a=1" and "b=2".
        // Each is parsed against the request URL, and pieces that fail to parse are dropped.
        for (String header : cookies.split(";")) {
            Cookie cookie = Cookie.parse(url, header.trim());
            if (cookie != null) {
                list.add(cookie);
            }
        }
        return list;
    }
}
