/*
 * Declares a web view engine contract extending ExposedJsApi: creating and releasing the View,
 * navigation, pause and resume, JavaScript calls with a JSON literal argument, and page-state
 * queries.
 */
package com.quavovo.hybrid.engine;

import android.view.View;

import com.quavovo.hybrid.ExposedJsApi;

public interface MultipleWebViewEngine extends ExposedJsApi {
    String getUrl();
    void loadUrl(String url);
    void goBack();
    void reload();
    void pause();
    void resume();
    View createWebView();
    void releaseWebView();
    void destroy();
    void callJs(String methodName, String jsonliteralObject);
    boolean canGoBack();
    boolean isPageFinished();
    void reset();
    void clearHistory();
}
