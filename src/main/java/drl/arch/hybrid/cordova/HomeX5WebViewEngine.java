/*
 * Adapts an X5 WebView to the framework's WebViewEngine contract. Either create method builds or
 * adopts the view, attaches fresh chrome and view clients built on the shared HybridInterface,
 * applies settings and the user agent, and makes a JSCallback that targets this engine. Navigation
 * and query methods forward to the view, and before create or after disposeWebView they do nothing
 * or return null or false. Lifecycle calls send pause, resume and page events to the page through
 * X5StateCompat, and resume and pageEvent do so only once the view client reports the page
 * finished. The mPause and mResume flags decide which notifications go out.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.Lite;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.WebViewEngine;

import drl.arch.hybrid.cordova.smtt.X5ChromeClient;
import drl.arch.hybrid.cordova.smtt.X5SettingsCompat;
import drl.arch.hybrid.cordova.smtt.X5StateCompat;
import drl.arch.hybrid.cordova.smtt.X5ViewClient;

public class HomeX5WebViewEngine  implements WebViewEngine {

    private HybridInterface hybridInterface;

    private WebView coreWebView;

    private X5ChromeClient x5ChromeClient;

    private X5ViewClient x5ViewClient;

    private DownloadListener downloadListener;

    /**
     * Creation time in milliseconds, joined with the hash code in getWebViewId so engines created
     * at different moments get distinct ids.
     */
    private long createTime;

    /**
     * Set by either create method; resume reads it so the delayed redraw is only posted for a view
     * this engine has set up.
     */
    private boolean buildWebView = Boolean.FALSE;

    /**
     * Callback used for every script sent to the page; rebuilt on each create and cleared by
     * disposeWebView.
     */
    private JSCallback mJSCallback;


    /**
     * True only after resume has run; pause reads it so an onPause notification goes out once per
     * resume, and destroy resets it.
     */
    private boolean mPause = Boolean.FALSE;
    /**
     * Checked by pageEvent, which sends an onResume first whenever this is false; pause and resume
     * both set it true.
     */
    private boolean mResume = true;

    public HomeX5WebViewEngine(HybridInterface hybridInterface, DownloadListener downloadListener) {
        this.hybridInterface = hybridInterface;
        this.downloadListener = downloadListener;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public String getWebViewId() {
        return StringCompat.string(hashCode(), "-", createTime);
    }

    @Override
    public View create(Activity activity) {
        // An existing view is kept, but its clients, settings and callback are replaced on every
        // call, so a second create drops the earlier clients and their state.
        if(coreWebView == null) {
            // The view is built on the context returned by Lite.getContext(); the Activity
            // argument is not passed to it.
            coreWebView = new WebView(Lite.getContext());
        }
        x5ChromeClient = new X5ChromeClient(hybridInterface);
        x5ViewClient = new X5ViewClient(hybridInterface);
        coreWebView.setWebChromeClient(x5ChromeClient);
        coreWebView.setWebViewClient(x5ViewClient);
        coreWebView.setDownloadListener(downloadListener);
        buildWebView = Boolean.TRUE;
        X5SettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());
        // Port "2000" becomes the responseId of replies, and this engine is the ExposedJsApi
        // target, so the callback's scripts come back through evaluateJavascript below.
        mJSCallback = new JSCallback("2000", this);

        return coreWebView;
    }
    @Override
    public View create(Activity activity, View view, int webViewId) {
        // Adopts a view from an inflated layout: the id must name an X5 WebView inside view or the
        // cast throws, and an id that is not found leaves coreWebView null so the next line
        // throws.
        coreWebView = (WebView) view.findViewById(webViewId);

        x5ChromeClient = new X5ChromeClient(hybridInterface);
        x5ViewClient = new X5ViewClient(hybridInterface);
        coreWebView.setWebChromeClient(x5ChromeClient);
        coreWebView.setWebViewClient(x5ViewClient);
        coreWebView.setDownloadListener(downloadListener);

        X5SettingsCompat.settings(coreWebView, Lite.appConf.getUserAgent());

        mJSCallback = new JSCallback("2000", this);
        buildWebView = Boolean.TRUE;


        return coreWebView;
    }

    @Override
    public void loadUrl(String url) {
        if(coreWebView != null) {
            coreWebView.loadUrl(url);
        }
    }

    @Override
    public void evaluateJavascript(String script) {
        if(coreWebView != null) {
            // Scripts are handed to loadUrl, so they must be javascript: URLs, which is the form
            // JSCallback builds with its JS_FUNCTION template.
            coreWebView.loadUrl(script);
        }
    }

    @Override
    public void callJs(String method, JSONObject params) {
        // Calls with a null or empty method name are dropped silently.
        if(coreWebView != null && !TextUtils.isEmpty(method)) {
            X5StateCompat.callJS(coreWebView, method, params, mJSCallback);
        }
    }

    @Override
    public Context getContext() {
        if(coreWebView != null) {
            return coreWebView.getContext();
        }
        return null;
    }

    @Override
    public void reload() {
        if(coreWebView != null) {
            coreWebView.reload();
        }
    }

    @Override
    public String getUrl() {
        if(coreWebView != null) {
            return coreWebView.getUrl();
        }
        return null;
    }

    @Override
    public void clearHistory() {
        if(coreWebView != null) {
            coreWebView.clearHistory();
        }
    }

    @Override
    public boolean canGoBack() {
        if(coreWebView != null) {
            return coreWebView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if(coreWebView != null) {
            coreWebView.goBack();
        }
    }
    @Override
    public void pause() {
        // onPause reaches the page only when a resume came before; clearing mPause afterwards
        // means a second pause in a row sends nothing, e.g. resume, pause, pause gives one
        // notification.
        if(mPause) {
            X5StateCompat.onPause(coreWebView, Boolean.FALSE, 2000, mJSCallback);
        }
            mPause = Boolean.FALSE;

        mResume = true;

    }

    @Override
    public void resume() {
            // x5ViewClient is read here without a null check, so resume must follow a create;
            // before the first page finishes no resume notice is sent, but the flags below are
            // still updated.
            if(x5ViewClient.isPageFinished()) {
                X5StateCompat.onResume(coreWebView, Boolean.FALSE, mJSCallback);
                // Android 10+ may leave the view blank after resuming, so force a redraw
                if(coreWebView != null && buildWebView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                    coreWebView.postInvalidateDelayed(500);
                }
            }
        mResume = true;
        // Arms the next pause to send onPause.
        mPause = Boolean.TRUE;
    }

    @Override
    public void destroy() {
        // Clearing mPause stops a later pause from notifying the page; the view itself is only
        // released by disposeWebView.
        mPause = Boolean.FALSE;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void disposeWebView() {
        try {
            if (coreWebView != null){
                // History is cleared before destroy; afterwards the fields are nulled so the null
                // guards in the other methods turn later calls into no-ops.
                coreWebView.clearHistory();
                coreWebView.destroy();
                coreWebView.setDownloadListener(null);
                coreWebView = null;
            }
            x5ChromeClient = null;
            x5ViewClient = null;
            downloadListener = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Outside the try, so the callback is released even when tearing down the view throws.
        mJSCallback = null;
    }

    @Override
    public void pageEvent(String method) {
        // Page events are sent only once the view client reports the page finished; events
        // arriving earlier are discarded, not queued.
        if(coreWebView != null && x5ViewClient != null && x5ViewClient.isPageFinished()) {
            // When mResume is false, a resume notice flagged TRUE, unlike the one sent from
            // resume(), goes out ahead of the event.
            if(!mResume) {
                X5StateCompat.onResume(coreWebView, Boolean.TRUE, mJSCallback);
            }
            X5StateCompat.onPageEvent(coreWebView, method, mJSCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the chrome client; before create or after disposeWebView they
        // are ignored.
        if(x5ChromeClient != null) {
            x5ChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if(x5ChromeClient != null) {
            x5ChromeClient.onActivityResultAboveL(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onPageFinished() {
        // Reports false before create and after disposeWebView, since both leave x5ViewClient
        // null.
        if(x5ViewClient != null) {
            return x5ViewClient.isPageFinished();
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
