/*
 * Implements the hybrid WebViewEngine on a CoreWebView. create builds or looks up the view once
 * and wires in a UViewClient, a UChromeClient, the download listener, shared settings and a
 * JSCallback. Navigation calls forward to the view and do nothing until it exists. pause, resume
 * and onPageBack go through WebStateCompat with the JSCallback, and disposeWebView tears the view
 * and listeners down. create must come before other calls; after disposeWebView the callback and
 * clients are gone.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.hybrid.CoreWebView;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.WebViewEngine;

public class UWebViewEngine implements WebViewEngine {
    private CoreWebView coreWebView;
    private HybridInterface hybridInterface;
    private AppDownloadListener downloadListener;
    private UChromeClient mWebChromeClientImpl;
    private UViewClient mWebViewClientImpl;
    private Activity mActivity;
    private long createTime;
    private JSCallback mJSCallback;

    /**
     * When true, the default, disposeWebView also detaches the view from its parent.
     */
    private boolean disposeAbout = true;
    String TAG = "UWebViewEngine";

    public UWebViewEngine(HybridInterface hybridInterface, AppDownloadListener downloadListener) {
        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;
        this.createTime = System.currentTimeMillis();
    }


    @Override
    public String getWebViewId() {
        // Combines identity hash and creation time; for example hash 12345 and time 500 give
        // "12345-500".
        return StringCompat.string(this.hashCode(), "-", this.createTime);
    }

    @Override
    public View create(Activity activity) {
        mActivity = activity;
        // Only the first call builds the view; later calls return the same instance and just
        // update mActivity.
        if (coreWebView == null) {
            if(activity!=null){
                coreWebView = new CoreWebView(activity);
            }else {
                // Without an activity, the context from Lite.getContext() is used.
                coreWebView = new CoreWebView(Lite.getContext());
            }
            mWebChromeClientImpl = new UChromeClient(hybridInterface);
            mWebViewClientImpl = new UViewClient(hybridInterface);
            coreWebView.setWebViewClient(mWebViewClientImpl);
            coreWebView.setWebChromeClient(mWebChromeClientImpl);
            coreWebView.setDownloadListener(downloadListener);
            // The user-agent string from Lite.appConf is passed as the appid argument of settings.
            WebSettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());
            mJSCallback = new JSCallback("2000", this);
        }
        return coreWebView;
    }

    @Override
    public View create(Activity activity, View rootView, int resID) {
        mActivity = activity;
        if (coreWebView == null) {
            // Looks the view up in rootView when given, else in the activity; the cast needs the
            // resource to be a CoreWebView, and a null activity with a null rootView throws.
            coreWebView = (CoreWebView) (rootView != null ? rootView.findViewById(resID) : activity.findViewById(resID));
            mWebChromeClientImpl = new UChromeClient(hybridInterface);
            mWebViewClientImpl = new UViewClient(hybridInterface);
            coreWebView.setWebViewClient(mWebViewClientImpl);
            coreWebView.setWebChromeClient(mWebChromeClientImpl);
            coreWebView.setDownloadListener(downloadListener);
            WebSettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());
            mJSCallback = new JSCallback("2000", this);
        }
        return coreWebView;
    }

    @Override
    public void setDisposeLoadAbout(boolean dispose) {
        this.disposeAbout = dispose;
    }

    /**
     * 打开网页
     *
     * @param url
     */
    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String script) {
        if (coreWebView != null) {
            coreWebView.loadUrl(script);
        }
    }

    @Override
    public Context getContext() {
        if (coreWebView != null) {
            return coreWebView.getContext();
        }
        return null;
    }

    @Override
    public void reload() {
        if (coreWebView != null) {
            coreWebView.reload();
        }
    }

    @Override
    public void clearHistory() {
        if (coreWebView != null) {
            coreWebView.clearHistory();
        }
    }

    @Override
    public boolean canGoBack() {
        if (coreWebView != null) {
            return coreWebView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (coreWebView != null) {
            coreWebView.goBack();
        }
    }

    @Override
    public void onPageBack() {
        WebStateCompat.onPageBack(mJSCallback);
    }

    @Override
    public String getUrl() {
        if(coreWebView!=null){
            return coreWebView.getUrl();
        }
        return null;
    }

    private boolean mPause = false;

    @Override
    public void pause() {
        // mPause records that a pause happened, so resume notifies WebStateCompat only after a
        // pause and not on the first resume.
        mPause = true;
        WebStateCompat.onPause(mJSCallback);
    }

    @Override
    public void resume() {
        if (mPause) {
            WebStateCompat.onResume(mJSCallback);
        }
        mPause = false;
    }

    @Override
    public void destroy() {
        // Only the pause flag is cleared, so a later resume won't notify WebStateCompat.
        mPause = false;
    }

    @Override
    public void pageEvent(String event) {
    }

    @Override
    public void disposeWebView() {
        try {
            if (coreWebView != null) {
                //停止加载网页
                coreWebView.loadUrl("about:blank");
                //从父view中移除并删除子view
                if (disposeAbout) {
                    if (coreWebView != null) {
                        // The view is detached from its parent before its children are cleared; a
                        // view with no parent keeps its children.
                        ViewGroup parentView = (ViewGroup) coreWebView.getParent();
                        if (parentView != null) {
                            parentView.removeView(coreWebView);
                            coreWebView.removeAllViews();
                        }
                    }
                }
                // Client, listener and activity references are dropped; the download listener is
                // disposed once and nulled, so a second call skips it.
                coreWebView.setWebViewClient(null);
                coreWebView.setDownloadListener(null);
                mWebChromeClientImpl = null;
                mWebViewClientImpl = null;
                mActivity = null;

                if (downloadListener != null) {
                    downloadListener.dispose();
                    downloadListener = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if teardown throws, so later pause or resume calls pass a null callback to
        // WebStateCompat.
        mJSCallback = null;
    }

    @Override
    public void callJs(String data, JSONObject extend) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Reloads only when the result intent asks for it through isWebViewRefresh, the view
            // exists and the activity isn't destroyed, showing loading first; the chrome client
            // gets the result afterwards either way.
            if (WebSettingsCompat.isWebViewRefresh(data) && coreWebView != null && !ActivityUtil.isDestroyed(mActivity)) {
                if (hybridInterface != null) {
                    hybridInterface.showLoading();
                }
                L.i(TAG, "onActivityResult-->isWebViewRefresh=true");
                coreWebView.reload();
            }
            if(mWebChromeClientImpl!=null){
                mWebChromeClientImpl.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Unlike onActivityResult, this path never checks for a refresh request.
        if(mWebChromeClientImpl!=null){
            mWebChromeClientImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPageFinished() {
        // Returns false before create, since the view client doesn't exist yet.
        if(mWebViewClientImpl!=null){
            return mWebViewClientImpl.isPageFinished();
        }
        return false;
    }

    @Override
    public void dispose() {

    }
}
