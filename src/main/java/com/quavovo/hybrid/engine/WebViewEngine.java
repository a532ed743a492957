/*
 * Declares the engine contract: building the web view for an activity, optionally from a layout
 * resource inside a root view, then navigation, pause and resume, teardown through destroy and
 * disposeWebView, page-state queries, back handling and the forwarding of activity results for
 * file choosing. Some members are deprecated, including the fastjson-based callJs.
 */
package com.quavovo.hybrid.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.hybrid.ExposedJsApi;

public interface WebViewEngine extends ExposedJsApi {
    /**
     * 创建WebView
     */
    View create(Activity service);

    View create(Activity service, View rootView, int layoutResId);


    String getUrl();

    void loadUrl(String url);

    @Deprecated
    void setDisposeLoadAbout(boolean disposeLoadAbout);

    void goBack();

    void reload();

    void pause();

    void resume();

    void destroy();

    void disposeWebView();

    @Deprecated
    void callJs(String methodName, JSONObject jsonliteralObject);

    @Deprecated
    void pageEvent(String eventJsCode);

    boolean onPageFinished();

    boolean canGoBack();

    void clearHistory();

    void onPageBack();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityResultAboveL(int requestCode, int resultCode, Intent data);
}
