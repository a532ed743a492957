/*
 * Implements WebViewEngine on a Tencent X5 WebView. create makes or binds the view once, wiring
 * the view and chrome clients, the download listener, settings with the app's user agent, and a
 * JSCallback over this engine; later create calls return the same view. Navigation methods forward
 * to that view and do nothing before create. pause, resume and onPageBack reach the page's
 * JavaScript through WebStateCompat with the stored callback, and disposeWebView tears the view
 * down and drops that callback, after which those lifecycle calls do nothing.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.WebViewEngine;

import drl.arch.hybrid.cordova.smtt.X5ChromeClient;
import drl.arch.hybrid.cordova.smtt.X5SettingsCompat;
import drl.arch.hybrid.cordova.smtt.X5ViewClient;

public class X5WebViewEngine implements WebViewEngine {


    String TAG = "X5WebViewEngine";
    private WebView coreWebView;
    private X5ViewClient mWebViewClientImpl;
    private X5ChromeClient mWebChromeClientImpl;
    private Activity mActivity;
    private AppDownloadListener downloadListener;
    private JSCallback mJSCallback;
    /**
     * When true, disposeWebView also detaches the view from its parent; set through
     * setDisposeLoadAbout.
     */
    private boolean disposeAbout = Boolean.TRUE;
    private HybridInterface hybridInterface;
    private long createTime;
    /**
     * Set by pause and cleared by resume and destroy, so onPageResume is sent only after a
     * matching pause.
     */
    private boolean mPause = Boolean.FALSE;

    public X5WebViewEngine(HybridInterface hybridInterface, AppDownloadListener downloadListener) {

        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;

        this.createTime = System.currentTimeMillis();


    }

    @Override
    public String getWebViewId() {
        // Joins the identity hash and the creation time; hash 12345 with createTime 1000 gives
        // "12345-1000", so two engines differ unless both parts match.
        return StringCompat.string(this.hashCode(),"-",createTime);
    }

    @Override
    public void evaluateJavascript(String script) {
        if (coreWebView != null) {
            // The script goes to loadUrl, so it must be a form loadUrl can run, such as a
            // javascript: URL.
            coreWebView.loadUrl(script);
        }
    }

    @Override
    public View create(Activity activity) {

        // The activity is stored even when the view already exists, so onActivityResult checks the
        // most recent activity passed in.
        mActivity = activity;

        if (coreWebView == null) {

            // Built on the application context from Lite, not on the activity passed in.
            coreWebView = new WebView(Lite.getContext());
            mWebChromeClientImpl = new X5ChromeClient(hybridInterface);
            mWebViewClientImpl = new X5ViewClient(hybridInterface);
            coreWebView.setWebViewClient(mWebViewClientImpl);

            coreWebView.setWebChromeClient(mWebChromeClientImpl);
            coreWebView.setDownloadListener(downloadListener);

            X5SettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());
            // The engine itself is handed to the callback as its proxy, with the same "2000" code
            // WebStateCompat uses.
            mJSCallback = new JSCallback("2000", this);


        }
        return coreWebView;
    }


    @Override
    public View create(Activity activity, View rootView, int id) {


        mActivity = activity;


        if (coreWebView == null) {
            // Reuses a WebView declared in rootView, or in the activity layout when rootView is
            // null. The id must refer to an X5 WebView, or the cast fails.
            coreWebView = (WebView) (rootView != null ? rootView.findViewById(id) : activity.findViewById(id));

            mWebChromeClientImpl = new X5ChromeClient(hybridInterface);
            mWebViewClientImpl = new X5ViewClient(hybridInterface);
            coreWebView.setWebViewClient(mWebViewClientImpl);
            coreWebView.setWebChromeClient(mWebChromeClientImpl);
            coreWebView.setDownloadListener(downloadListener);
            X5SettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());
            mJSCallback = new JSCallback("2000", this);
        }


        return coreWebView;
    }

    @Override
    public void setDisposeLoadAbout(boolean about) {
        disposeAbout = about;
    }

    @Override
    public void loadUrl(String url) {
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void pageEvent(String url) {

    }

    @Override
    public void callJs(String jsMethod, JSONObject data) {

    }

    @Override
    public Context getContext() {

        // Null until create has run.
        return coreWebView != null ? coreWebView.getContext() : null;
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
        return coreWebView != null ? coreWebView.getUrl() : null;
    }

    @Override
    public void pause() {

        mPause = Boolean.TRUE;

        WebStateCompat.onPause(mJSCallback);

    }

    @Override
    public void resume() {

        if (mPause) {
            // For example, pause then resume sends onPageResume once; a second resume sends
            // nothing because mPause is already false.
            WebStateCompat.onResume(mJSCallback);
        }

        mPause = Boolean.FALSE;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void destroy() {

        mPause = Boolean.FALSE;
    }

    @Override
    public void disposeWebView() {

        try {
            if (coreWebView != null) {

                // The blank page is loaded before the view is detached, unhooked and destroyed.
                coreWebView.loadUrl("about:blank");

                if (disposeAbout) {

                    if (coreWebView != null) {
                        ViewGroup viewGroup = (ViewGroup) coreWebView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeView(coreWebView);
                            coreWebView.removeAllViews();
                        }
                    }
                }
                // The clients and download listener are unset before destroy; the listener is then
                // disposed and set to null, so a second call skips that step.
                coreWebView.setWebViewClient(null);
                coreWebView.setWebChromeClient(null);

                coreWebView.setDownloadListener(null);

                coreWebView.destroy();

                if (downloadListener != null) {

                    downloadListener.dispose();

                    downloadListener = null;

                }

                mWebChromeClientImpl = null;
                mWebViewClientImpl = null;
                mActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared outside the try, so it is dropped even when teardown throws; WebStateCompat then
        // ignores later pause, resume and back calls.
        mJSCallback = null;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Reloads only when the result data asks for a refresh, the view exists and the stored
            // activity is not destroyed; the loading indicator is shown first.
            if (WebSettingsCompat.isWebViewRefresh(data) && coreWebView != null && !ActivityUtil.isDestroyed(mActivity)) {

                if (hybridInterface != null) {
                    hybridInterface.showLoading();
                }

                L.i(TAG, "onActivityResult-->isWebViewRefresh=true");

                coreWebView.reload();

            }

            // Runs whether or not a reload happened, so the chrome client receives every activity
            // result.
            if (mWebChromeClientImpl != null) {

                mWebChromeClientImpl.onActivityResultAboveL(requestCode, resultCode, data);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {

        if (mWebChromeClientImpl != null) {

            mWebChromeClientImpl.onActivityResultAboveL(requestCode, resultCode, data);

        }
    }

    @Override
    public boolean onPageFinished() {

        if (mWebViewClientImpl != null) {
            // Gives false before create, because the view client is only made there.
            return mWebViewClientImpl.isPageFinished();
        }
        return false;
    }


}
