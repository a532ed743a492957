/*
 * Applies one fixed setup to an smtt WebView: hides fading edges, scroll bars and overscroll,
 * turns on JavaScript, DOM storage and databases stored in private app directories, turns off
 * zoom, prefers cached copies and merges the caller's user agent into the view's default. It is
 * called from LiveXWebViewEngine.createWebView after the clients are attached.
 */
package com.cytetor.live.hybrid.smtt;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;

import drl.arch.hybrid.cordova.WebSettingsCompat;

public class LiveXWebCompat {
    public static void settings(WebView webView, String userAgent) {
        // The application context from Lite, not the view's, decides where the cache and database
        // directories are made.
        Context ctx = Lite.getContext();
        WebSettings webSettings = webView.getSettings();
        webView.setFadingEdgeLength(0);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        /*设置url自动播放，无需用户交互*/
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        /* 设置布局方式 */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        /* 支持内容重新布局 */
        webSettings.setLoadWithOverviewMode(true);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // WebSettingsCompat builds the final agent from the view's default string and the one
        // passed in; the result replaces the view's agent.
        userAgent = WebSettingsCompat.setUserAgent(webSettings.getUserAgentString(),
                userAgent);
        webSettings.setUserAgentString(userAgent);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // 设置数据库
        webSettings.setDatabaseEnabled(true);
        // getDir with mode 0, Context.MODE_PRIVATE, creates the directory if needed and keeps it
        // private to the app.
        String appCachePath = ctx.getDir("webrtc_cache", 0).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(ctx.getDir("webrtc_database", 0).getPath());
        webSettings.setAppCacheEnabled(false);
        /*关闭缩放*/
        webSettings.setSupportZoom(false);
        /*隐藏webview缩放按钮*/
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Secure pages may load plain-HTTP images and media, but no plain-HTTP scripts.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowFileAccess(true);
        // 优先使用缓存:
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Remote inspection of page contents is enabled only in debug builds.
        if (AppConf.debug) {
            webView.setWebContentsDebuggingEnabled(true);
        }
    }
}
