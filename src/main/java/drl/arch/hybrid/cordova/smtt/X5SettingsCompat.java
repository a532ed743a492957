/*
 * Configures a Tencent X5 WebView for hybrid pages and clears its cookies. settings hides fading
 * edges, scrollbars and zoom controls, enables JavaScript, DOM storage, a database and an app
 * cache, allows mixed content in compatibility mode and third-party cookies, then rewrites the
 * user agent. clearUserCookie works on the shared CookieManager rather than on a given WebView.
 */
package drl.arch.hybrid.cordova.smtt;

import android.content.Context;
import android.view.View;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.logger.L;

import drl.arch.hybrid.cordova.WebSettingsCompat;

public class X5SettingsCompat {
    public static void settings(WebView webView, String appVersion) {
        L.i("TBS", "tbsVersion=", QbSdk.getTbsVersion(Lite.getContext()));
        Context context = Lite.getContext();
        WebSettings settings = webView.getSettings();

        webView.setFadingEdgeLength(0);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        //设置是否允许WebView使用内容URL访问
        //内容URL访问允许WebView从安装在系统中的内容提供商加载内容
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //设置缓存
        String cacheDir = context.getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(cacheDir);
        // The limit is in bytes: 20 * 1024 * 1024 = 20971520.
        settings.setAppCacheMaxSize(20 * 1024 * 1024);//20MB
        settings.setDatabasePath(context.getDir("database", Context.MODE_PRIVATE)
                .getPath());
        settings.setAppCacheEnabled(true);

        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(2);
        // The debugging switch is a static call, so it is not tied to this webView instance, and
        // it is only turned on when AppConf.debug is set.
        if (AppConf.debug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The user agent is read after all other settings. It is passed with appVersion to
        // WebSettingsCompat.setUserAgent, and the result replaces it.
        String UA = settings.getUserAgentString();
        String newUA = WebSettingsCompat.setUserAgent(UA, appVersion);

        settings.setUserAgentString(newUA);
    }

    public static void clearUserCookie() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // The null callbacks mean no completion result is reported. flush then writes the
            // cleared state out. A NoSuchMethodError or any Exception is only printed, never
            // rethrown.
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
