/*
 * MultipleWebViewEngine backed by a CoreWebView. createWebView builds the view lazily, attaches
 * the Ai clients and the downloader, applies the shared settings and enables JavaScript. Most
 * other methods forward to the view or the view client and do nothing, or return false or null,
 * while the view is absent. Page state from the view client gates pause and resume. Calls into the
 * page go through a JSCallback made with "2000" and this engine.
 */
package com.quavovo.ailive.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.WebLiveCompat;
import com.quavovo.ailive.hybrid.client.AiChromeClient;
import com.quavovo.ailive.hybrid.client.AiViewClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.CoreWebView;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.download.Downloader;
import com.quavovo.hybrid.engine.MultipleWebViewEngine;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

public class AiWebViewEngine implements MultipleWebViewEngine {

    private AiChromeClient rtcWebChromeClient;
    private AiViewClient rtcWebViewClient;
    private HybridInterface hybridInterface;
    private CoreWebView coreWebView;
    private Downloader downloader;
    private JSCallback jsCallback;
    /**
     * Captured once at construction and used with hashCode to form getWebViewId, so the id stays
     * the same for this engine's lifetime.
     */
    private long createTime = System.currentTimeMillis();

    public AiWebViewEngine(HybridInterface hybridInterface, Downloader downloader) {
        this.hybridInterface = hybridInterface;
        this.downloader = downloader;
        this.jsCallback = new JSCallback("2000", this);
    }

    @Override
    public View createWebView() {
        // Built only once; later calls return the same instance until releaseWebView clears it.
        if (coreWebView == null) {
            Activity activity = hybridInterface.getActivity();
            // Without an Activity the view is created on the application context from Lite.
            if (activity == null) {
                coreWebView = new CoreWebView(Lite.getContext());
            } else {
                coreWebView = new CoreWebView(activity);
            }
            rtcWebChromeClient = new AiChromeClient(hybridInterface);
            rtcWebViewClient = new AiViewClient(hybridInterface);
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            // A null downloader leaves every request to the default client handling.
            rtcWebViewClient.setDownloader(this.downloader);
            WebLiveCompat.settings(coreWebView, Lite.appConf.getUserAgent());
            // JavaScript is switched on after WebLiveCompat.settings, so it ends enabled whatever
            // those settings chose.
            coreWebView.getSettings().setJavaScriptEnabled(true);
        }
        return coreWebView;
    }

    @Override
    public void dispose() {

    }

    @Override
    public String getWebViewId() {
        return StringCompat.string(hashCode(), "_", createTime);
    }

    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String script) {
        if (coreWebView != null) {
            // The script is passed to loadUrl, so the view receives it as a URL string.
            coreWebView.loadUrl(script);
        }
    }

    @Override
    public Context getContext() {
        if (coreWebView != null) {
            return coreWebView.getContext();
        }
        return null;
    }

    @Override
    public void callJs(String method, String value) {
        if (jsCallback != null) {
            jsCallback.applyHandlerName(method, value);
        }
    }

    @Override
    public void reload() {
        if (coreWebView != null) {
            coreWebView.reload();
        }
    }

    @Override
    public void clearHistory() {
        if (coreWebView != null) {
            coreWebView.clearHistory();
        }
    }

    @Override
    public boolean canGoBack() {
        if (coreWebView != null) {
            return coreWebView.canGoBack();
        }
        return false;
    }

    @Override
    public boolean isPageFinished() {
        if (rtcWebViewClient != null) {
            // False before createWebView and after destroy, since destroy drops the client; pause
            // and resume then do nothing.
            return rtcWebViewClient.isPageFinished();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (coreWebView != null) {
            coreWebView.goBack();
        }
    }

    @Override
    public String getUrl() {
        if (coreWebView != null) {
            return coreWebView.getUrl();
        }
        return null;
    }

    @Override
    public void pause() {
        if (isPageFinished()) {
            // Pause and resume act on the view itself through WebStateCompat, and only once the
            // page has finished loading.
            WebStateCompat.onPause(coreWebView);
        }
    }

    @Override
    public void resume() {
        if (isPageFinished()) {
            WebStateCompat.onResume(coreWebView, true);
        }
    }

    @Override
    public void destroy() {
        if (coreWebView != null) {
            // Cache is cleared and the page blanked before the clients are detached and the view
            // destroyed; the client fields are dropped too.
            coreWebView.clearCache(true);
            coreWebView.loadUrl("about:blank");
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.destroy();
        }
        rtcWebChromeClient = null;
        rtcWebViewClient = null;
    }

    @Override
    public void releaseWebView() {
        // Clears coreWebView, so the next createWebView builds a fresh view with new clients.
        if (coreWebView != null) {
            coreWebView.loadUrl("about:blank");
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.clearCache(true);
            coreWebView.destroy();
            coreWebView = null;
        }
    }

    @Override
    public void reset() {

    }
}
