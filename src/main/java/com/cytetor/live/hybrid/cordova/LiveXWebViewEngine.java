/*
 * Drives one smtt SDK WebView for the hybrid layer through MultipleWebViewEngine, in the same
 * shape as LiveWebViewEngine. createWebView builds the view once, attaches a LiveXVIewClient and
 * LiveXChromeClient, applies LiveXWebCompat.settings and a download listener, and returns that
 * same view on later calls. Most navigation and URL methods forward to the view and return null or
 * false before it exists. Pause and resume run only once the view client reports a finished page,
 * and they notify WebStateCompat through the JSCallback rather than the view.
 */
package com.cytetor.live.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.smtt.LiveXChromeClient;
import com.cytetor.live.hybrid.smtt.LiveXVIewClient;
import com.cytetor.live.hybrid.smtt.LiveXWebCompat;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.Lite;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.MultipleWebViewEngine;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.DownloadCompat;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

public class LiveXWebViewEngine implements MultipleWebViewEngine {

    private HybridInterface hybridInterface;
    private WebView coreWebView;
    private LiveXChromeClient rtcWebChromeClient;
    private LiveXVIewClient rtcWebViewClient;
    private AppDownloadListener mDownloadListenerImpl;
    private long createTime;
    private JSCallback mJSCallback;

    public LiveXWebViewEngine(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
        // Built with this engine, so callJs goes through JSCallback and never reads coreWebView
        // here.
        mJSCallback = new JSCallback("0", this);
        createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        // Hash code and creation time with a dash between, e.g. 12345 and 1700000000000 give an id
        // like 12345-1700000000000, so engines with equal hash codes still differ.
        return StringCompat.string(hashCode(), "-", createTime);
    }

    @Override
    public void callJs(String handlerName, String data) {
        if (mJSCallback != null) {
            mJSCallback.applyHandlerName(handlerName, data);
        }
    }

    @Override
    public View createWebView() {
        if (coreWebView == null) {
            // The host activity is preferred as the view's context, with Lite's application-wide
            // context used when no activity is attached.
            Activity act = hybridInterface.getActivity();
            if (act == null) {
                coreWebView = new WebView(Lite.getContext());
            } else {
                coreWebView = new WebView(act);
            }
            rtcWebChromeClient = new LiveXChromeClient(hybridInterface);
            rtcWebViewClient = new LiveXVIewClient(hybridInterface);
            // Clients go on before settings; rtcWebViewClient is kept because isPageFinished reads
            // it.
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            LiveXWebCompat.settings(coreWebView, Lite.appConf.getUserAgent());
            mDownloadListenerImpl = DownloadCompat
                    .buildDownloadListener(hybridInterface.getActivity());
            coreWebView.setDownloadListener(mDownloadListenerImpl);
        }
        return coreWebView;
    }

    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void evaluateJavascript(String javascript) {
        if (coreWebView != null) {
            // The script string is loaded through loadUrl, so no result comes back to the caller.
            coreWebView.loadUrl(javascript);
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
    public void releaseWebView() {

    }

    @Override
    public void reload() {
        coreWebView.reload();
    }

    @Override
    public void clearHistory() {
        if (coreWebView != null) {
            coreWebView.clearHistory();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean canGoBack() {
        if (coreWebView != null) {
            return coreWebView.canGoBack();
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
        // isPageFinished is false before createWebView or before the client reports a finished
        // load, so an early pause is skipped.
        if (isPageFinished()) {
            // Only the JSCallback is passed to WebStateCompat here; the view itself is not paused
            // by this method.
            WebStateCompat.onPause(mJSCallback);
        }

    }

    @Override
    public void resume() {
        if (isPageFinished()) {
            // The view is resumed first, when it exists, and then the JSCallback is notified
            // through WebStateCompat.
            if (coreWebView != null) {
                coreWebView.onResume();
            }
            WebStateCompat.onResume(mJSCallback);
        }
    }

    @Override
    public boolean isPageFinished() {
        return rtcWebViewClient != null && rtcWebViewClient.isPageFinished();
    }

    @Override
    public void destroy() {
        try {
            if (coreWebView != null) {
                // A blank page replaces the current one, and the clients and listener are detached
                // so no callbacks reach hybridInterface during teardown.
                coreWebView.loadUrl("about:blank");
                coreWebView.setWebChromeClient(null);
                coreWebView.setWebViewClient(null);
                coreWebView.setDownloadListener(null);
                // Child views are removed before destroy is called on the view.
                coreWebView.removeAllViews();
                coreWebView.destroy();
            }
            rtcWebChromeClient = null;
            rtcWebViewClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
