/*
 * MultipleWebViewEngine backed by the smtt WebView, with the same lifecycle as AiWebViewEngine.
 * createWebView builds the view once, attaches the AiX clients and the downloader, and applies
 * LiveXWebCompat settings; JavaScript is not enabled separately here. Most other methods forward
 * to the view or client and return false or null while it is absent. Pause and resume notify the
 * page through the JSCallback made with "2000" and this engine, and resume also resumes the view.
 * destroy and releaseWebView both clear the view so it can be built again.
 */
package com.quavovo.ailive.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.smtt.LiveXWebCompat;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.ailive.hybrid.client.AiXChromeClient;
import com.quavovo.ailive.hybrid.client.AiXViewClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.download.Downloader;
import com.quavovo.hybrid.engine.MultipleWebViewEngine;

import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

public class AiXWebViewEngine implements MultipleWebViewEngine {

    private AiXChromeClient rtcWebChromeClient;
    private AiXViewClient rtcWebViewClient;
    private HybridInterface hybridInterface;
    private WebView coreWebView;
    private Downloader downloader;
    private JSCallback jsCallback;
    /**
     * Set once at construction; getWebViewId pairs it with hashCode, so the id does not change
     * while this engine lives.
     */
    private long createTime = System.currentTimeMillis();

    public AiXWebViewEngine(HybridInterface hybridInterface, Downloader downloader) {
        this.hybridInterface = hybridInterface;
        this.downloader = downloader;
        this.jsCallback = new JSCallback("2000", this);
    }

    @Override
    public View createWebView() {
        // Only the first call builds the view; the same instance is returned until destroy or
        // releaseWebView clears it.
        if (coreWebView == null) {
            Activity activity = hybridInterface.getActivity();
            // The application context from Lite is used when the interface has no Activity.
            if (activity == null) {
                coreWebView = new WebView(Lite.getContext());
            } else {
                coreWebView = new WebView(activity);
            }
            rtcWebChromeClient = new AiXChromeClient(hybridInterface);
            rtcWebViewClient = new AiXViewClient(hybridInterface);
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            // With a null downloader every request takes the default client path.
            rtcWebViewClient.setDownloader(this.downloader);
            LiveXWebCompat.settings(coreWebView, Lite.appConf.getUserAgent());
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
            // The script string is given to loadUrl, so the view treats it as a URL.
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
        // Forwards the handler name and value to the page through the JSCallback built in the
        // constructor.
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
        // Reads the view client's state; false before createWebView and after destroy, which
        // clears the client.
        if (rtcWebViewClient != null) {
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
            // Only the page is told through jsCallback; the view itself is not paused here.
            WebStateCompat.onPause(jsCallback);
        }
    }

    /**
     * A finished page implies the client exists, though the view may have been released; the
     * view resumes before the page is told.
     */
    @Override
    public void resume() {
        if (isPageFinished()) {
            if (coreWebView != null) {
                coreWebView.onResume();
            }
            WebStateCompat.onResume(jsCallback);
        }
    }

    @Override
    public void destroy() {
        // Cache is cleared and the page blanked before detaching the clients and destroying the
        // view; clearing the view and client fields returns the engine to its state before
        // createWebView.
        if (coreWebView != null) {
            coreWebView.clearCache(true);
            coreWebView.loadUrl("about:blank");
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.destroy();
            coreWebView = null;
        }
        rtcWebChromeClient = null;
        rtcWebViewClient = null;
    }

    @Override
    public void releaseWebView() {
        // Clears coreWebView so createWebView builds a new view with new clients; the client
        // fields are kept until then.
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
