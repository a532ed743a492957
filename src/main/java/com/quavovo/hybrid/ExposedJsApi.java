/*
 * Contract for the script bridge given to pages: a WebView id, direct script execution and the
 * context, releasable through dispose.
 */
package com.quavovo.hybrid;

import android.content.Context;

import com.quavovo.framework.disposable.Disposable;

/**
 * 暴露给厂商页面的Javascript接口，切勿定义无关接口
 */
public interface ExposedJsApi extends Disposable {

    // 获取当前WebView的唯一ID
    String getWebViewId();

    // 直接执行Javascript Code
    void evaluateJavascript(final String script);

    Context getContext();
}
