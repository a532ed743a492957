/*
 * Sets up a WebView for the live page. It hides fading edges, scroll bars and overscroll, lets
 * media autoplay, enables JavaScript, DOM and database storage in an app-private directory, turns
 * off zoom and prefers cached content. It merges the given user agent through WebSettingsCompat.
 * Call it before loading content, because settings applied afterwards may not affect a page that
 * is already loading.
 */
package com.cytetor.live.hybrid;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;

import drl.arch.hybrid.cordova.WebSettingsCompat;

public class WebLiveCompat {

    public static void settings(WebView live_webview, String userAgent) {

        Context context = Lite.getContext();
        WebSettings webSettings = live_webview.getSettings();

        live_webview.setFadingEdgeLength(0);
        live_webview.setHorizontalFadingEdgeEnabled(false);
        live_webview.setVerticalFadingEdgeEnabled(false);
        live_webview.setHorizontalScrollBarEnabled(false);
        live_webview.setVerticalScrollBarEnabled(false);
        // Lets audio and video start without a tap from the user.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        live_webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // The merged string replaces the WebView's default user agent.
        String ua = WebSettingsCompat.setUserAgent(webSettings.getUserAgentString(), userAgent);
        webSettings.setUserAgentString(ua);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // getDir creates the cache directory if it is missing
        context.getDir("webrtc_cache", Context.MODE_PRIVATE).getPath();
        // getDir creates the directory under the app's private storage if it is missing, so the
        // database path always exists.
        String databasePath = context.getDir("webrtc_database", Context.MODE_PRIVATE).getPath();

        webSettings.setDatabasePath(databasePath);

        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);// 自适应屏幕
        webSettings.setLoadsImagesAutomatically(true);// 自动下载图片
        // Allows some insecure subresources on secure pages instead of blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowFileAccess(true);
        // Uses cached resources even when they are stale and goes to the network only on a cache
        // miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (AppConf.debug) {
            // This is a static setting, so in debug builds it enables remote debugging for every
            // WebView in the process.
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

}
