/*
 * Abstract BaseFragment for web-view pages: it stores an h5appId and leaves rebuilding, destroying
 * and running JavaScript with JSON data to subclasses.
 */
package com.quavovo.framework.app.fragment;

import com.alibaba.fastjson.JSONObject;

public abstract class WebViewFragment  extends BaseFragment{
    private String h5appId;

    public String getH5appId() {
        return h5appId;
    }

    public void setH5appId(String h5appId) {
        this.h5appId = h5appId;
    }

    public abstract void onRebuildWebView();

    public abstract void onDestroyWebView();

    public abstract void evaluateJavascript(String javascript,final JSONObject data);

}
