/*
 * Script bridge around one WebView. It runs scripts through loadUrl and hands out the view's
 * context. After dispose it drops the view, so both calls do nothing or return null.
 */
package com.quavovo.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.quavovo.framework.util.StringCompat;

/**
 * 暴露给JavascriptPlugin的代理对象
 */
public class JSCallProxyImpl implements ExposedJsApi {

    private WebView mWebView;

    public JSCallProxyImpl(WebView webView) {
        mWebView = webView;
    }

    /**
     * 取当前对象hashCode+时间戳，确保ID唯一性
     *
     * @return 当前WebView的唯一ID
     */
    @Override
    public String getWebViewId() {
        // The value includes the current time, so calls in different milliseconds give different
        // ids; a caller that needs a stable id must keep the first one.
        return StringCompat.string(hashCode(), "-", System.currentTimeMillis());
    }

    /**
     * 直接通过 loadUrl 执行 Javascript 脚本
     *
     * @param js js代码
     */
    @Override
    public void evaluateJavascript(final String js) {
        if (mWebView != null) {
            // The script goes to loadUrl unchanged, so it must carry the javascript: scheme to run
            // rather than navigate.
            mWebView.loadUrl(js);
        }
    }

    /**
     * 取WebView.getContext()
     *
     * @return 返回Context
     */
    @Override
    public Context getContext() {
        if (mWebView != null) {
            return mWebView.getContext();
        }
        return null;
    }

    /**
     * 引用置空，防止内存泄露。
     */
    @Override
    public void dispose() {
        mWebView = null;
    }
}
