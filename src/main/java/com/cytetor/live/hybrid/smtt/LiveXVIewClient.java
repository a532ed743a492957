/*
 * Handles page events for an smtt WebView: bridge URLs go to JSBridgeLive, load errors are logged,
 * reported and shown only when LiveXErrorCompat judges them errors, every SSL error cancels the
 * load, and requests may be intercepted through TbsWebResCompat. Interception depends on the
 * app.rtc.httpdns config item read when the client is built.
 */
package com.cytetor.live.hybrid.smtt;

import com.cytetor.live.hybrid.JSBridgeLive;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.compat.TbsWebResCompat;

import drl.arch.hybrid.cordova.smtt.X5ViewClient;

public class LiveXVIewClient extends X5ViewClient {

    private boolean enableHttpDns;

    public LiveXVIewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
        // Read once at construction with a default of false, so a config change later does not
        // affect this client.
        enableHttpDns = ConfigManager.getInstance().enableItem("app.rtc.httpdns", false);
    }

    @Override
    protected boolean handleJSBridge(String url) {
        return JSBridgeLive.handleJSBridge(url, hybridInterface);
    }

    @Override
    public void onReceivedError(com.tencent.smtt.sdk.WebView webView,
                                WebResourceRequest request, WebResourceError error) {
        // The text has three lines, errorCode, description and failingUrl; the same string is
        // logged, sent as a warn event tagged X5WebView and shown to the user.
        String errDesc = StringCompat.string("errorCode=", error.getErrorCode(),
                "\ndescription=", error.getDescription(), "\nfailingUrl=", request.getUrl());
        L.i(TAG, StringCompat.string(new String[]{"-->onReceivedError->", errDesc}));
        ALSCompat.reportEvent(LogEventCompat.buildWarn("X5WebView", errDesc));
        // Every error is logged and reported, but only one LiveXErrorCompat classifies as an error
        // is shown, and only when hybridInterface is set.
        boolean isError = LiveXErrorCompat.isError(webView, request, error);
        if (hybridInterface != null) {
            if (isError) {
                hybridInterface.showError(errDesc);
            }
        }
        if (error != null) {
            L.i(TAG, "onReceivedError ", error.toString());
        }
    }

    @Override
    public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView,
                                   SslErrorHandler sslErrorHandler, SslError sslError) {
        // Never load a page whose certificate failed validation
        sslErrorHandler.cancel();

        // Logged after cancel so the details of the rejected certificate still appear.
        L.i(TAG, "onReceivedSslError ", sslError.toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view,
                                                      WebResourceRequest request) {
        WebResourceResponse response = null;
        if (enableHttpDns) {
            response = TbsWebResCompat.shouldInterceptRequest(view, request);
        }
        // Falls back to the default handling when the flag is off or TbsWebResCompat returns null;
        // e.g. with the flag false, response stays null and super decides.
        return response == null ? super.shouldInterceptRequest(view, request) : response;
    }
}
