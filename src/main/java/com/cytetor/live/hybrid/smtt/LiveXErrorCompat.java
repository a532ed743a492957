/*
 * Applies the same filter to the Tencent X5 WebView types. A null argument or a non-main-frame
 * request gives false, and anything else goes to X5ErrorCompat. The X5 request and error types are
 * separate from the android.webkit ones, so this filter cannot share code with RTCWebErrorCompat.
 */
package com.cytetor.live.hybrid.smtt;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import drl.arch.hybrid.cordova.smtt.X5ErrorCompat;

/**
 * X5 twin of RTCWebErrorCompat: only main-frame failures of a live page show the error view.
 */
public class LiveXErrorCompat {

    public static boolean isError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (view == null || request == null || error == null) {
            return false;
        }
        if (!request.isForMainFrame()) {
            return false;
        }
        return X5ErrorCompat.isWebError(view, request, error);
    }
}
