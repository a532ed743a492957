/*
 * Implements WebViewEngine around a CoreWebView: create builds or looks up the view and attaches
 * UChromeClient, UViewClient, the given download listener, settings and a JSCallback, after which
 * most forwarding methods skip while the view is null. pause and resume use mPause to drive
 * WebStateCompat notifications into the page, and pageEvent forwards events only once UViewClient
 * reports the page finished. disposeWebView destroys the view and drops the callback, while
 * destroy and dispose leave the view alive.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.CoreWebView;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.WebViewEngine;

public class HomeWebViewEngine implements WebViewEngine {

    private HybridInterface hybridInterface;
    private JSCallback mJSCallback;
    private DownloadListener downloadListener;
    /**
     * Set true by either create; resume uses it to gate the delayed redraw on Android 10 and
     * newer.
     */
    private boolean buildWebView = Boolean.FALSE;
    /**
     * Set true by resume and cleared by pause and destroy, so pause notifies the page only after a
     * resume, and only once per resume.
     */
    private boolean mPause = Boolean.FALSE;
    private boolean mResume = true;
    private UChromeClient uChromeClient;
    private UViewClient uWebViewClient;
    private CoreWebView coreWebView;
    private long createTime;

    public HomeWebViewEngine(HybridInterface hybridInterface, DownloadListener downloadListener) {
        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        // Identity hash code joined with the construction time in ms, e.g. 12345 and 678 give
        // 12345-678.
        return StringCompat.string(hashCode(), "-", createTime);
    }

    @Override
    public View create(Activity activity) {

        // An existing view is reused across calls, while clients, listener, settings and
        // JSCallback are applied again each time; without an activity the view is built on the
        // application context.
        if (coreWebView == null) {
            if (activity != null) {
                coreWebView = new CoreWebView(activity);
            } else {
                coreWebView = new CoreWebView(Lite.getContext());
            }
        }
        uChromeClient = new UChromeClient(hybridInterface);
        uWebViewClient = new UViewClient(hybridInterface);
        coreWebView.setWebChromeClient(uChromeClient);
        coreWebView.setWebViewClient(uWebViewClient);
        coreWebView.setDownloadListener(downloadListener);
        buildWebView = true;
        WebSettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());
        mJSCallback = new JSCallback("2000", this);

        return coreWebView;
    }

    @Override
    public View create(Activity activity, View view, int id) {

        // This path sets the download listener, like create(Activity).
        coreWebView = view.findViewById(id);
        // The layout must hold a CoreWebView under id, since the result is used without a null
        // check.
        uChromeClient = new UChromeClient(hybridInterface);
        uWebViewClient = new UViewClient(hybridInterface);

        coreWebView.setWebChromeClient(uChromeClient);
        coreWebView.setWebViewClient(uWebViewClient);
        coreWebView.setDownloadListener(downloadListener);
        WebSettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());

        mJSCallback = new JSCallback("2000", this);

        buildWebView = true;
        return coreWebView;
    }

    @Override
    public void loadUrl(String url) {

        Log.i("homeWebViewEngine", "js====>" + url);
        if (coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String fmtMethod) {

        // The script text goes through loadUrl, so fmtMethod must be something loadUrl accepts,
        // such as a javascript: URL.
        if (coreWebView != null) {
            coreWebView.loadUrl(fmtMethod);
        }
    }

    @Override
    public void callJs(String funName, JSONObject outObj) {
        if (coreWebView != null && !TextUtils.isEmpty(funName)) {
            // A paused view is resumed first so the call is not made into a paused view.
            if (coreWebView.isPause()) {
                coreWebView.onResume();
            }
            WebStateCompat.callJS(coreWebView, funName, outObj, mJSCallback);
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
    public String getUrl() {
        if (coreWebView != null) {
            return coreWebView.getUrl();
        }
        return null;
    }

    @Override
    public void clearHistory() {
        if (coreWebView != null) {
            coreWebView.clearHistory();
        }
    }

    @Override
    public boolean canGoBack() {
        boolean canGoBack = false;
        if (coreWebView != null) {
            canGoBack = coreWebView.canGoBack();
        }
        return canGoBack;
    }

    @Override
    public void goBack() {
        if (coreWebView != null) {
            coreWebView.goBack();
        }
    }

    @Override
    public void pause() {
        // Skipped when no resume came since the last pause or destroy; the flags are reset
        // afterwards either way.
        if (mPause) {
            WebStateCompat.onPause(coreWebView, Boolean.FALSE, 2000, mJSCallback);
        }
        mPause = Boolean.FALSE;
        mResume = true;
    }

    @Override
    public void resume() {

        // create must have run first, since uWebViewClient is used without a null check; the page
        // notification and redraw wait for the first finished load, but the flags are updated
        // regardless.
        if (uWebViewClient.isPageFinished()) {
            WebStateCompat.onResume(coreWebView, Boolean.FALSE, mJSCallback);
            if (coreWebView != null && buildWebView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                coreWebView.postInvalidateDelayed(500L);
            }
        }
        mResume = true;
        mPause = Boolean.TRUE;
    }

    @Override
    public void destroy() {
        // Only resets mPause so the next pause sends no notification; the view stays alive until
        // disposeWebView.
        mPause = Boolean.FALSE;
    }

    @Override
    public void disposeWebView() {
        // History is cleared before destroy, and exceptions are swallowed; the callback is dropped
        // either way, after which callJs and other null-checked methods do nothing.
        try {
            if (coreWebView != null) {
                coreWebView.clearHistory();
                coreWebView.destroy();
                coreWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mJSCallback = null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void pageEvent(String event) {
        if (coreWebView != null && uWebViewClient != null) {
            // Events arriving before the page finishes are dropped, not queued.
            if(!uWebViewClient.isPageFinished()){
                return;
            }
            if (mResume == false) {
                WebStateCompat.onResume(coreWebView, Boolean.TRUE, mJSCallback);
            }
            WebStateCompat.onPageEvent(coreWebView, event, mJSCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (uChromeClient != null) {
            uChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Both result paths share the same UChromeClient handler.
        if (uChromeClient != null) {
            uChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPageFinished() {
        if(uWebViewClient != null) {
            return uWebViewClient.isPageFinished();
        }
        return false;
    }

    @Override
    public void onPageBack() {

    }

    @Override
    public void setDisposeLoadAbout(boolean disposeLoadAbout) {
    }
}
