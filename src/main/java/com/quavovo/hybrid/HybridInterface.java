/*
 * Contract a hybrid web screen implements: its activity, loading and error display, toolbar
 * helper, a page-finished hook and its script bridge, plus URL prefix constants.
 */
package com.quavovo.hybrid;

import android.app.Activity;

import com.quavovo.framework.toolbar.ToolbarHelper;

public interface HybridInterface {
    String URL_HTTP = "http";
    String URL_WX = "weixin:";
    String URL_TEL = "tel:";

    Activity getActivity();

    void showLoading();

    void hideLoading();

    void showError(String errorDesc);

    ToolbarHelper getToolBarHelper();

    boolean onPageFinished();

    ExposedJsApi getExposedJsApi();
}
