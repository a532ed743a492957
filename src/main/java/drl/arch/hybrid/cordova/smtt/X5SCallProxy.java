/*
 * Adapts a WebView to ExposedJsApi so a JSCallback can send script to the page: evaluateJavascript
 * hands the script to loadUrl. After dispose drops the view, evaluateJavascript does nothing and
 * getContext returns null.
 */
package drl.arch.hybrid.cordova.smtt;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.ExposedJsApi;

public class X5SCallProxy implements ExposedJsApi {
    private WebView mWebView;

    public X5SCallProxy(WebView webView) {
        super();
        this.mWebView = webView;
    }

    @Override
    public String getWebViewId() {
        // Combines hashCode with the current time in milliseconds, so the id differs between calls
        // made at different times.
        return StringCompat.string(hashCode(), "-", System.currentTimeMillis());
    }

    @Override
    public void evaluateJavascript(String js) {
        if (mWebView != null) {
            mWebView.loadUrl(js);
        }
    }

    @Override
    public Context getContext() {
        if (mWebView != null) {
            return mWebView.getContext();
        }
        return null;
    }

    @Override
    public void dispose() {
        mWebView = null;
    }
}
