/*
 * Decides whether a WebView load error should be shown as a page error. Both overloads first
 * require a failure of the page itself; the newer one also accepts code -5 or a file-not-found
 * error from any url. Next they drop code -1 unless a file-not-found case applies. Last, they
 * ignore favicon.ico failures.
 */
package com.quavovo.hybrid;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

/**
 * 文件描述：SystemWebView的异常拦截处理
 */

public class WebErrorCompat {

    /**
     * @param errorCode   错误码
     * @param description 异常说明
     * @param failingUrl  错误加载Url
     * @return true表示需要按页面错误处理；false表示不处理
     *
     */
    public static boolean isWebError(final WebView webView, int errorCode, String description, String failingUrl) {
        L.i("WebErrorCompat", StringCompat.string("INFO errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl));
        // Only a failure of the current or original page url counts; errors from other resources
        // on the page return false here.
        boolean webError = TextUtils.equals(failingUrl, webView.getUrl()) ||
                TextUtils.equals(failingUrl, webView.getOriginalUrl());
        if (!webError) {
            return false;
        }
        String errorDesc = StringCompat.string("errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl);
        boolean fileError = !TextUtils.isEmpty(errorDesc) && errorDesc.indexOf("net::ERR_FILE_NOT_FOUND") > -1 && !(failingUrl.endsWith("/undefined") || failingUrl.startsWith("file:///android_asset/webapp/"));
        // Code -1 is not reported unless it is a file error; every other code goes on to the
        // favicon check.
        if (!fileError && errorCode != -12 && errorCode == -1) {
            return false;
        }
        return !failingUrl.endsWith("favicon.ico");
    }

    public static boolean isWebError(final WebView webView, WebResourceRequest request, WebResourceError error) {
        int errorCode = error.getErrorCode();
        CharSequence errorDesc = error.getDescription();
        Uri failingUri = request.getUrl();
        String failingUrl = failingUri.toString();
        boolean fileError = !TextUtils.isEmpty(errorDesc)
                && errorDesc.toString().indexOf("net::ERR_FILE_NOT_FOUND") > -1
                && !(failingUrl.endsWith("/undefined") || failingUrl.startsWith("file:///android_asset/webapp")
                || failingUrl.startsWith("file:///"));
        // Code -5 or a file error marks a page error even when the url is not the page url.
        boolean webError = TextUtils.equals(failingUrl, webView.getUrl())
                || TextUtils.equals(failingUrl, webView.getOriginalUrl())
                || errorCode == -5
                || fileError;
        if (!webError)
            return false;

        errorCode = error.getErrorCode();
        // In effect only code -1 without a file error is dropped; -12, -2 and every other code
        // continue.
        if (errorCode != -12 && errorCode == -1 && errorCode != -2 && !fileError) {
            return false;
        }
        // A failure on a url ending in favicon.ico never produces an error page.
        return !failingUri.toString().endsWith("favicon.ico");
    }

}
