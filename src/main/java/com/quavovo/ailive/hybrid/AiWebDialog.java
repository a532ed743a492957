/*
 * Full-screen dialog that hosts a CoreWebView for a hybrid H5 page and serves as the
 * HybridInterface that its chrome client, view client and JS bridge call back into. Callers set
 * the URL and any H5 app fields before show, because onCreate builds the web view and loads the
 * result of buildUri right away. A static slot remembers the dialog shown most recently, so
 * creating a new one dismisses that one first. dismiss tears down and nulls the web view, so later
 * loads are skipped.
 */
package com.quavovo.ailive.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cytetor.live.hybrid.WebLiveCompat;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.ailive.R;
import com.quavovo.ailive.hybrid.client.AiChromeClient;
import com.quavovo.ailive.hybrid.client.AiViewClient;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.hybrid.CoreWebView;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.JSCallProxyImpl;

public class AiWebDialog extends Dialog implements HybridInterface {
    private String TAG = "AiWebDialog";
    /**
     * Shared by all instances and holds the last dialog passed to updateDialog.
     */
    private static Dialog AI_DIALOG;
    /**
     * Returned by getActivity. It stays null unless setUiActivity is called, and it is separate
     * from the context the dialog was built with.
     */
    private Activity uiActivity;
    private CoreWebView coreWebView;
    private String url;
    private String h5appid;
    private String h5apppath;
    private String h5appindex;
    private String h5parameter;
    private AiChromeClient rtcWebChromeClient;
    private AiViewClient rtcWebViewClient;
    private ExposedJsApi mJSCallProxy;
    private View mDialogView;
    private StateLayout stateLayout;
    private DialogInterface.OnClickListener mActionError = null;

    public AiWebDialog(Context context) {
        super(context);
    }

    public AiWebDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AiWebDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Dismisses the stored dialog only if it is still showing. The static slot keeps its reference
     * either way.
     */
    public static void clearDialog() {
        if (AI_DIALOG != null && AI_DIALOG.isShowing()) {
            AI_DIALOG.dismiss();
        }
    }

    public static void updateDialog(AiWebDialog dialog) {
        AI_DIALOG = dialog;
    }

    public static AiWebDialog buildDialog(Activity activity, int themeId) {
        return new AiWebDialog(activity, themeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate");
        // Runs during the first show, before show records this dialog, so it closes the earlier
        // dialog rather than this one.
        clearDialog();

        Window window = getWindow();
        StatusBarCompat.setNavbarColor(window, 0xFF000000);
        View view = View.inflate(getContext(), R.layout.lib_ailvie_dialog_webview, null);
        setContentView(view);

        mDialogView = window.getDecorView().findViewById(android.R.id.content);

        coreWebView = findViewById(R.id.ailive_webview);
        // A fully transparent background, so any area the page leaves unpainted shows what lies
        // behind the web view.
        coreWebView.setBackgroundColor(Color.parseColor("#00000000"));
        stateLayout = findViewById(R.id.stateLayout);
        // Makes the window fill the screen in both directions instead of wrapping the inflated
        // layout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Runs last so that coreWebView and stateLayout have already been looked up when loading
        // starts.
        setupHybridWebView();
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show, once the window is showing. This dialog is then recorded as the
        // one a later onCreate will close.
        SystemUtil.hideNavigationBar(getWindow());
        updateDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart");
    }

    @Override
    public void dismiss() {
        // The null check makes a second dismiss skip the teardown, because coreWebView is nulled
        // at the end of the block.
        if (null != coreWebView) {
            coreWebView.loadUrl("about:bank");
            // clearCache(true) also removes disk cache files. Both clients are detached before
            // destroy so that no client callbacks reach this dialog during teardown.
            coreWebView.clearCache(true);
            coreWebView.setWebChromeClient(null);
            coreWebView.setWebViewClient(null);
            coreWebView.destroy();
            coreWebView = null;
        }
        // Removes any system UI visibility listener from the decor view before the window is
        // dismissed.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * All five values must be set before show. buildUri uses appId, appPath, appIndex and
     * parameter only when the app manager knows appId.
     */
    public void setUrl(String url, String appId, String appIndex, String appPath, String parameter) {
        this.url = url;

        this.h5appid = appId;
        this.h5apppath = appPath;
        this.h5appindex = appIndex;
        this.h5parameter = parameter;

        L.i(TAG, "url=", url);
        L.i(TAG, "h5appId=", h5appid);
        L.i(TAG, "h5appPath=", h5apppath);
        L.i(TAG, "h5appIndex=", h5appindex);
        L.i(TAG, "h5parameter=", h5parameter);
    }

    private void setupHybridWebView() {
        rtcWebChromeClient = new AiChromeClient(this);
        rtcWebViewClient = new AiViewClient(this);
        coreWebView.setWebViewClient(rtcWebViewClient);
        coreWebView.setWebChromeClient(rtcWebChromeClient);
        WebLiveCompat.settings(coreWebView, Lite.appConf.getUserAgent());
        mJSCallProxy = new JSCallProxyImpl(coreWebView);
        showLoading();
        loadWebView();
    }

    private void loadWebView() {
        String uri = buildUri();
        loadUrl(uri);
    }

    /**
     * When HybridAppManager reports h5appid as present, the URL it builds from path, index,
     * parameter and the plain url is loaded. Otherwise the plain url is used unchanged.
     */
    private String buildUri() {
        String uri = url;
        if (HybridAppManager.getInstance().hasH5App(h5appid)) {
            uri = HybridAppManager.getInstance().findH5AppUrl(h5appid, h5apppath, h5appindex, h5parameter, url);
        }
        return uri;
    }

    /**
     * After dismiss, coreWebView is null and this does nothing.
     */
    private void loadUrl(String uri) {
        if (coreWebView != null) {
            L.i(TAG, StringCompat.string("loadWebView-loadUrl->:", uri));
            coreWebView.loadUrl(uri);
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public Activity getActivity() {
        return uiActivity;
    }

    @Override
    public ExposedJsApi getExposedJsApi() {
        return mJSCallProxy;
    }

    /**
     * Shows the error view and makes the state layout visible over the page; dismissError reverses
     * both.
     */
    @Override
    public void showError(String errMessage) {
        if (null != stateLayout) {
            stateLayout.showErrorView();
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    public void dismissError() {
        if (null != stateLayout) {
            stateLayout.showContentView();
            stateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPageFinished() {
        // False before onCreate has created the view client, and then false until the client
        // reports that the page has finished.
        return rtcWebViewClient != null && rtcWebViewClient.isPageFinished();
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        return null;
    }

    public void setUiActivity(Activity uiActivity) {
        this.uiActivity = uiActivity;
    }
}
