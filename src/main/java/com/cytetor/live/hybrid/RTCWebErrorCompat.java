/*
 * Filters WebView load errors for the live pages. A null view, request or error gives false, and
 * so does a request that is not for the main frame. Only what remains is passed to WebErrorCompat,
 * and its answer is returned unchanged.
 */
package com.cytetor.live.hybrid;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.quavovo.hybrid.WebErrorCompat;

/**
 * Decides whether a load error of a live page shows the error view: only failures of the main
 * frame count, judged as {@link WebErrorCompat} does.
 */
public class RTCWebErrorCompat {

    public static boolean isError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (view == null || request == null || error == null) {
            return false;
        }
        if (!request.isForMainFrame()) {
            return false;
        }
        return WebErrorCompat.isWebError(view, request, error);
    }
}
