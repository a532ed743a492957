/*
 * Drives a hybrid home screen that hosts one web view engine inside the activity's main container
 * and loads a page resolved from an online web app record or a bundled asset page. create finds
 * the views, builds the engine, inserts its view and loads the URL chosen by buildUrl, which also
 * sets loadMode. loadMode decides whether a 40-second timeout task is armed and how showError
 * reacts to failures: switch to online loading, a delayed LocalErrorTask retry, or an error page.
 * mShowError is shared between showError and hideLoading so the loading overlay is not hidden
 * mid-handling. Listeners registered in create and pending tasks are dropped in destroy before the
 * web view is disposed.
 */
package com.cytetor.quavovo.hybrid.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.auth.AccountListener;
import com.quavovo.auth.AccountManager;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.bean.version.WebAppInfo;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.GoneAction;
import com.quavovo.framework.app.clean.UserPresenter;
import com.quavovo.framework.compat.DarkThemeCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.conf.LinkCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.network.NetworkStatus;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.WebViewEngine;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.HomeWebViewEngine;
import drl.arch.hybrid.cordova.HomeX5WebViewEngine;
import drl.arch.hybrid.cordova.WebStateCompat;
import drl.arch.hybrid.fragment.LocalErrorTask;
import drl.arch.hybrid.fragment.TimeOutTask;

/**
 * Serves as lifecycle presenter, network and account listener, hybrid host and callback for both
 * tasks; setupView casts R.id.main_content to RelativeLayout, so the activity's layout must
 * already be set when create runs.
 */
public class HomeSimplePresenter implements UserPresenter, NetworkStatus.NStatusListener, AccountListener, HybridInterface, LocalErrorTask.Callback, TimeOutTask.Callback {
    String TAG = "HomeSimplePresenter";
    /**
     * Fixed in the constructor and used as the key for every HybridAppManager and LinkCompat
     * lookup.
     */
    private String h5appId;

    private WebViewEngine mWebViewShell;
    private View mWebShell;
    /**
     * Passed unchanged to whichever engine setupHybridWebView builds.
     */
    AppDownloadListener downloadListener;
    private FragmentActivity activity;
    private RelativeLayout mainView;
    /**
     * Set by buildUrl: 1 when an online or bundled page was found, otherwise 2; mode 2 arms the
     * timeout task and mode 1 counts failures toward the delayed retry.
     */
    private int loadMode = 1;
    private boolean mResume;
    private TextView tv_debug_url;
    private StateLayout stateLayout;
    private String url;
    private TimeOutTask mTimeOutTask;
    private LocalErrorTask mLocalErrorTask;
    /**
     * True while showError is handling a failure; hideLoading does nothing while it is set.
     */
    private boolean mShowError = Boolean.FALSE;
    /**
     * Only incremented, never reset in this class, so every mode-1 error from the third one on
     * takes the delayed retry path.
     */
    private int loadErrorCount = 0;

    /**
     * Searches mainView, so this works only after setupView has assigned it.
     */
    protected <T extends View> T findView(int id) {
        return mainView.findViewById(id);
    }

    public HomeSimplePresenter(FragmentActivity activity) {
        this.activity = activity;
        setH5appId("10000000");
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_hybrid_home_v2;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void resume() {
        L.i(TAG, "resume+");
        mResume = Boolean.TRUE;
        // Account sync is re-triggered each time the screen resumes, not only on create.
        AccountManager.getInstance().autoAsync();
        L.i(TAG, "resume-");
    }

    @Override
    public void reloadWebView() {

    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
        mResume = Boolean.FALSE;
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy+");
        AccountManager.getInstance().removeAccountListener(this);
        NetworkStatus.getInstance().removeNStatusListener(this);
        // Listeners and pending UI tasks are dropped before the web view is disposed, so none of
        // them can reach it afterwards.
        if (mTimeOutTask != null) {
            mTimeOutTask.setEnable(false);
            Lite.task.uiRemove(mTimeOutTask);
        }
        if (mLocalErrorTask != null) {
            Lite.task.uiRemove(mLocalErrorTask);
        }
        disposeWebView();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult");
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void create(Bundle savedInstanceState) {
        L.i(TAG, "create+");
        //登录信息检测
        AccountManager.getInstance().autoAsync();
        // Must run before setupHybridWebView, which adds the web view to mainView and shows
        // loading through stateLayout.
        setupView();
        setupHybridWebView();
        L.i(TAG, "create-");
        NetworkStatus.getInstance().addNStatusListener(this);
        AccountManager.getInstance().addAccountListener(this);
    }

    @Override
    public ToolbarHelper getToolBarHelper() {

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    void setupView() {
        mainView = (RelativeLayout) getActivity().findViewById(R.id.main_content);
        tv_debug_url = findView(drl.arch.hybrid.R.id.tv_debug_url);
        stateLayout = findView(drl.arch.hybrid.R.id.ft_stateLayout);
        if (Lite.appConf.getRawValue("debugWeb", false)) {
            if (tv_debug_url != null) {
                // With the debugWeb flag on, tapping the debug text hides it via GoneAction.
                tv_debug_url.setOnClickListener(new GoneAction());
            }
        }
    }

    void setupHybridWebView() {
        // The engine is created once; later calls reuse it and only load a new URL. The debugWeb
        // flag selects the X5 engine.
        if (mWebViewShell == null) {
            if (Lite.appConf.getRawValue("debugWeb", false)) {
                mWebViewShell = new HomeX5WebViewEngine(this, downloadListener);
            } else {
                mWebViewShell = new HomeWebViewEngine(this, downloadListener);
            }
            mWebShell = mWebViewShell.create(getActivity());
            if (mainView != null && mWebShell != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Index 0 places the web view beneath the existing children, so the state layout
                // and debug text overlay it.
                mainView.addView(mWebShell, 0, layoutParams);
            }
        }
        showLoading();
        // loadMode starts at 1, so the first load tries the online or asset page; buildUrl updates
        // loadMode before the check below reads it.
        url = buildUrl(loadMode == 1);
        mWebViewShell.loadUrl(url);
        if (loadMode == 2) {
            setupLoadTimeOutTask();
        }
        debugInfo(null);
    }

    private void setupLoadTimeOutTask() {
        L.i(TAG, "setupLoadTimeOutTask");
        // Remote switch, enabled when no value is configured.
        if (ApolloCompat.enable("app.home.timeout", true)) {
            // Any previous timeout is disabled and removed so at most one is pending.
            if (mTimeOutTask != null) {
                mTimeOutTask.setEnable(false);
                Lite.task.uiRemove(mTimeOutTask);
                mTimeOutTask = null;
                L.i(TAG, "setupLoadTimeOutTask-clear");
            }
            mTimeOutTask = new TimeOutTask(this, 2);
            // 40 * 1000L = 40000 ms before the timeout callback runs.
            Lite.task.uiTime(40 * 1000L, mTimeOutTask);
            L.i(TAG, "setupLoadTimeOutTask-set");
        }
    }

    @Override
    public void changeLoadUrlOnline() {
        L.i(TAG, "changeLoadUrlOnline");
        if (mWebViewShell != null) {
            // Cleared so a later hideLoading can hide the overlay again.
            mShowError = Boolean.FALSE;
            showLoading();
            // buildUrl(false) always sets loadMode to 2, so the timeout is armed here whenever the
            // remote switch allows it.
            url = buildUrl(Boolean.FALSE);
            mWebViewShell.loadUrl(url);
            if (loadMode == 2) {
                setupLoadTimeOutTask();
            }
        }
        debugInfo(null);
    }

    /**
     * Picks the URL and sets loadMode. Example: an online record with a non-empty URL gives mode
     * 1; no online URL but a bundled asset gives that asset's index.html and mode 1; neither gives
     * null and mode 2. With autoSwitch false nothing is resolved and the mode is 2. The result
     * always passes through DarkThemeCompat.buildUrl.
     */
    String buildUrl(boolean autoSwitch) {
        L.i(TAG, StringCompat.string(new Object[]{"buildUrl->autoSwitch=", autoSwitch}));
        String url = null;
        if (autoSwitch) {
            WebAppInfo onlineWebApp = HybridAppManager.getInstance().findWebApp(getH5appId(), true);
            if (onlineWebApp != null) {
                url = HybridAppManager.getInstance().findH5AppUrl(getH5appId(), null, null, null, onlineWebApp.getOnline_url());
            }
            if (!TextUtils.isEmpty(url)) {
                loadMode = 1;
            } else if (LinkCompat.hasAssetH5Uri(getH5appId())) {
                url = LinkCompat.getAssetH5Uri(getH5appId(), null, "index.html");
                loadMode = 1;
            } else {
                url = null;
                loadMode = 2;
            }
        } else {
            loadMode = 2;
        }
        url = DarkThemeCompat.buildUrl(url);
        L.i(TAG, StringCompat.string(new String[]{"buildUrl->Url=", url}));
        return url;
    }

    private void disposeWebView() {
        L.i(TAG, "disposeWebView");
        if (mWebViewShell != null) {
            mWebViewShell.disposeWebView();
        }
    }


    public void callJs(String funcName, JSONObject jsonObject) {
        if (mWebViewShell != null) {
            mWebViewShell.callJs(funcName, jsonObject);
        }
    }

    @Override
    public void logout() {
        if (mWebViewShell != null) {
            showLoading();
            // buildUrl(true) may also change loadMode. If the target matches the page already
            // shown, it is reloaded rather than loaded again.
            String targetUrl = buildUrl(Boolean.TRUE);
            String currentUrl = mWebViewShell.getUrl();
            // The engine is resumed before reload or load, whatever the presenter's own resume
            // state.
            mWebViewShell.resume();
            if (TextUtils.equals(targetUrl, currentUrl)) {
                mWebViewShell.reload();
            } else {
                mWebViewShell.loadUrl(targetUrl);
            }
            debugInfo(null);
        }
    }

    void debugInfo(String error) {
        // Shows the API agent, the web view's current URL and the last built URL only under the
        // debugWeb flag, plus an error block when error is non-empty.
        if (Lite.appConf.getRawValue("debugWeb", false)) {
            if (mWebViewShell != null && tv_debug_url != null) {
                if (TextUtils.isEmpty(error)) {
                    tv_debug_url.setText(StringCompat.string(new String[]{
                            "\n",
                            Lite.api.getApiAgent(),
                            "\n\nWebViewUrl=", mWebViewShell.getUrl(),
                            "\n",
                            "\nUrl=", url,
                            "\n"
                    }));
                } else {
                    tv_debug_url.setText(StringCompat.string(new String[]{
                            "\n",
                            Lite.api.getApiAgent(),
                            "\n\nWebViewUrl=", mWebViewShell.getUrl(),
                            "\n",
                            "\nUrl=", url,
                            "\n",
                            "\n-----------\n",
                            "error=", error,
                            "\n-----------\n"
                    }));
                }
                // Made visible on every call, even after GoneAction hid it.
                tv_debug_url.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStateChanged(int state, String text, boolean isOnline) {
        L.i(TAG, "onStateChanged->", state);
    }

    @Override
    public void showError(String msg) {
        L.i(TAG, StringCompat.string(new String[]{"showError->", msg}));
        if (stateLayout != null) {
            // A null msg skips this check. Errors whose message names a bundled asset page are
            // dropped without changing loading or error state.
            if (msg != null && msg.indexOf("file:///android_asset") > -1) {
                return;
            }
            mShowError = Boolean.TRUE;
            // A missing file switches to online loading and asks the manager to download the app
            // package again.
            if (!TextUtils.isEmpty(msg) && msg.indexOf("net::ERR_FILE_NOT_FOUND") > -1) {
                changeLoadUrlOnline();
                HybridAppManager.getInstance().errorReDownload(getH5appId());
            } else {
                if (loadMode == 1) {
                    // Pre-increment: counts 1 and 2 show the error page; at 3 the count exceeds 2
                    // and the retry task is scheduled.
                    if (++loadErrorCount > 2) {
                        showLoading();
                        mShowError = Boolean.FALSE;
                        // The retry task is created once and reused; an already pending run is
                        // removed first so only one is queued.
                        if (mLocalErrorTask != null) {
                            Lite.task.uiRemove(mLocalErrorTask);
                        } else {
                            mLocalErrorTask = new LocalErrorTask(this);
                        }
                        // Runs after 1400 ms. Returning skips debugInfo and leaves the loading
                        // overlay showing.
                        Lite.task.uiTime(1400L, mLocalErrorTask);
                        return;
                    } else {
                        // mShowError is cleared before hideLoading so the overlay really hides and
                        // the error page shown by WebStateCompat stays visible.
                        WebStateCompat.showError(null, mWebViewShell);
                        mShowError = Boolean.FALSE;
                        hideLoading();
                    }
                } else {
                    WebStateCompat.showError(null, mWebViewShell);
                    mShowError = Boolean.FALSE;
                    hideLoading();
                }
            }
            debugInfo(msg);
        }
    }

    @Override
    public boolean onPageFinished() {
        if (mWebViewShell != null) {
            // Delegates to the engine; false when no engine exists yet.
            return mWebViewShell.onPageFinished();
        }
        return false;
    }

    public String getH5appId() {
        return h5appId;
    }

    public void setH5appId(String h5appId) {
        this.h5appId = h5appId;
    }

    @Override
    public ExposedJsApi getExposedJsApi() {
        // The engine itself serves as the exposed JS API, so this is null before
        // setupHybridWebView.
        return mWebViewShell;
    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onNetworkStatus() {
    }

    public void dismissError() {
        if (stateLayout != null) {
            // Unlike hideLoading, this ignores mShowError.
            stateLayout.showContentView();
            stateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        L.i(TAG, "showLoading+");
        if (stateLayout != null) {
            stateLayout.setVisibility(View.VISIBLE);
            stateLayout.showProgressView();
        }
        L.i(TAG, "showLoading-");
    }

    @Override
    public void hideLoading() {
        L.i(TAG, "hideLoading+");
        // Skipped while mShowError is true, so a hide request during error handling leaves the
        // current state layout in place.
        if (stateLayout != null && !mShowError) {
            stateLayout.setVisibility(View.GONE);
            stateLayout.showContentView();
        }
        L.i(TAG, "hideLoading-");
    }
}
