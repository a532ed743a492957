/*
 * Connects a WebView client to the bridge and adds error reporting and optional DNS interception.
 * URL loads that are bridge routes go to JSBridgeLive. Load errors are logged and sent as warning
 * events, and they are shown on the hybrid interface only when RTCWebErrorCompat judges a refresh
 * is needed. Requests go first to WebResCompat when the config flag enables it.
 */
package com.cytetor.live.hybrid;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.compat.WebResCompat;

import drl.arch.hybrid.cordova.UViewClient;

public class LiveViewClient extends UViewClient {

    public LiveViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    /**
     * Read once per client instance, from the key "app.rtc.httpdns" with a default of off, so a
     * later config change does not affect an existing client.
     */
    private boolean enableRtcDNS = ConfigManager.getInstance().enableItem("app.rtc.httpdns", false);

    @Override
    protected boolean handleJSBridge(String url) {
        return JSBridgeLive.handleJSBridge(url, hybridInterface);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        String description = StringCompat.string("errorCode=", error.getErrorCode(),
                "\ndescription=", error.getDescription(),
                "\nfailingUrl=", request.getUrl());

        L.i(TAG, "-->onReceivedError->", description);

        ALSCompat.reportEvent(LogEventCompat.buildWarn("WebView", description));

        // The warning above is sent for every error, but the error view is shown only when isError
        // returns true and a hybrid interface is present.
        boolean needRefresh = RTCWebErrorCompat.isError(view, request, error);
        if (null != hybridInterface && needRefresh) {
            hybridInterface.showError(description);
        }

        if (null != error) {
            L.i(TAG, "onReceivedError ", error.toString());
        }

    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        WebResourceResponse webResourceResponse = null;

        //mix dnss
        if (enableRtcDNS) {
            webResourceResponse = WebResCompat.shouldInterceptRequest(view, request);
        }

        // Falls back to the superclass when interception is off or WebResCompat returns null.
        if (null == webResourceResponse) {
            webResourceResponse = super.shouldInterceptRequest(view, request);
        }

        return webResourceResponse;
    }

}
