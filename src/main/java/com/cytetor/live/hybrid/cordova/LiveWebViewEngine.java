/*
 * Drives one CoreWebView for the hybrid layer through the MultipleWebViewEngine interface.
 * createWebView builds the view on first call and wires a LiveViewClient, a LiveChromeClient,
 * shared settings and a download listener, then hands back the same view on later calls. Most
 * navigation, history and URL methods forward to that view and do nothing, or return null or
 * false, before it exists. The stored view client answers isPageFinished, and pause and resume act
 * only after it reports a finished page.
 */
package com.cytetor.live.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytetor.live.hybrid.LiveChromeClient;
import com.cytetor.live.hybrid.LiveViewClient;
import com.cytetor.live.hybrid.WebLiveCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.CoreWebView;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.MultipleWebViewEngine;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.DownloadCompat;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.cordova.WebStateCompat;

public class LiveWebViewEngine implements MultipleWebViewEngine {

    private HybridInterface hybridInterface;
    private CoreWebView coreWebView;
    private LiveChromeClient rtcWebChromeClient;
    private LiveViewClient rtcWebViewClient;
    private AppDownloadListener mDownloadListenerImpl;
    private long createTime;
    /**
     * Built with this engine, so callJs reaches the page through JSCallback rather than through
     * coreWebView.
     */
    private JSCallback mJSCallback;

    public LiveWebViewEngine(HybridInterface hybridInterface) {
        this.hybridInterface = hybridInterface;
        mJSCallback = new JSCallback("0", this);
        createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        // Combines the hash code and creation time around a dash, e.g. hash 12345 and time
        // 1700000000000 give an id like 12345-1700000000000, so engines with equal hash codes
        // still differ by time.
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
            // Prefers the host activity as the view's context and falls back to the
            // application-wide context from Lite when no activity is attached.
            Activity act = hybridInterface.getActivity();
            if (act == null) {
                coreWebView = new CoreWebView(Lite.getContext());
            } else {
                coreWebView = new CoreWebView(act);
            }
            rtcWebChromeClient = new LiveChromeClient(hybridInterface);
            rtcWebViewClient = new LiveViewClient(hybridInterface);
            // The view client is kept in a field because isPageFinished reads it to gate pause and
            // resume.
            coreWebView.setWebViewClient(rtcWebViewClient);
            coreWebView.setWebChromeClient(rtcWebChromeClient);
            WebLiveCompat.settings(coreWebView, Lite.appConf.getUserAgent());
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
    public void evaluateJavascript(String javascript) {
        if (coreWebView != null) {
            // The script string is passed to loadUrl rather than a separate evaluation call, so
            // nothing is returned to the caller.
            coreWebView.loadUrl(javascript);
        }
    }

    @Override
    public void dispose() {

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
        if (coreWebView != null) {
            coreWebView.reset();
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
        // isPageFinished stays false until createWebView has run and the client reports a finished
        // load, so an early pause or resume is ignored.
        if (isPageFinished()) {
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
    public boolean isPageFinished() {
        return rtcWebViewClient != null && rtcWebViewClient.isPageFinished();
    }

    @Override
    public void destroy() {
        try {
            if (coreWebView != null) {
                // The blank page replaces the current one, and clearing the clients and listener
                // stops callbacks into hybridInterface once the view is gone.
                coreWebView.loadUrl("about:blank");
                coreWebView.setWebChromeClient(null);
                coreWebView.setWebViewClient(null);
                coreWebView.setDownloadListener(null);
                coreWebView.destroy();
                // Nulling the view lets a later createWebView build a new one instead of returning
                // this destroyed instance.
                coreWebView = null;
            }
            mDownloadListenerImpl = null;
            rtcWebChromeClient = null;
            rtcWebViewClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
