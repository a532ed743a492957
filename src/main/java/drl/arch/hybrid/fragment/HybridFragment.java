/*
 * Hosts a hybrid web page in a fragment: it builds a web engine (the X5 engine when
 * HybridCompat.isSmttWebView() says so, otherwise the system one), adds the engine's view to the
 * layout and loads either a local file URL or a remote URL. onActivityCreated drives the setup,
 * and the lifecycle callbacks pass resume, activity results and page events on to the engine,
 * which onDestroyView disposes. Load failures come back through showError, which may switch to the
 * remote URL and ask for a re-download, retry a local load later through LocalErrorTask, or show
 * the engine's error page. Remote loads arm a 40-second TimeOutTask, which a matching
 * CLEAR_LOAD_TIME app event cancels.
 */
package drl.arch.hybrid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.GoneAction;
import com.quavovo.framework.app.fragment.WebViewFragment;
import com.quavovo.framework.compat.HybridCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.StringUtil;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.WebViewEngine;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.cordova.HomeWebViewEngine;
import drl.arch.hybrid.cordova.HomeX5WebViewEngine;
import drl.arch.hybrid.cordova.WebStateCompat;
import drl.arch.hybrid.event.EventManager;
import drl.arch.hybrid.event.OnEventListener;
import drl.arch.logger.TLog;

import java.io.File;

public class HybridFragment extends WebViewFragment implements HybridInterface, OnEventListener, LocalErrorTask.Callback, TimeOutTask.Callback {
    public static final int LOAD_MODE_FILE = 1;
    @Deprecated
    public static final int LOAD_MODE_URL = 2;
    public static final int LOAD_MODE_ASSETS = 3;

    /**
     * Starts as ASSETS, but getLoadUrl overwrites it with FILE or URL on every load, so ASSETS
     * only matters for the first call in setupHybridWebView.
     */
    private int loadMode = LOAD_MODE_ASSETS;
    private WebViewEngine mWebViewShell;
    private String url;

    private StateLayout stateLayout;

    private HybridInterface hybridInterface = null;
    private View mWebShell;
    /**
     * Static, so one listener is shared by every instance; it reaches an engine only if it is set
     * before that engine is built in setupHybridWebView.
     */
    private static AppDownloadListener downloadListener = null;

    /**
     * False when the app config has a user agent; then showLoading and hideLoading do nothing and
     * the state layout stays hidden.
     */
    private boolean enableLoad = true;

    /**
     * While true, hideLoading leaves the state layout up so an error view is not covered.
     */
    private boolean mShowError = Boolean.FALSE;
    /**
     * Counts failed local-file loads; the shown code only ever increments it, and the third
     * failure switches to the delayed LocalErrorTask retry.
     */
    private int loadErrorCount = 0;
    /**
     * localUrl is what gets loaded in file mode; localFileIndex is a file path that must exist on
     * disk for that mode to be chosen.
     */
    private String localUrl;
    private String localFileIndex;
    private String logTag;

    private TextView tv_debug_url;
    private RelativeLayout ft_hybird_layout;

    private String openId;


    public static void setDownloadListener(AppDownloadListener downloadListener) {
        HybridFragment.downloadListener = downloadListener;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh random id for each fragment instance.
        openId = StringUtil.get32UUID();
        // Passed to the engine as its host callback, so engine events come back to this fragment.
        hybridInterface = this;
        // Removed again in onDestroy; without that this fragment would keep getting app events
        // after destruction.
        EventManager.getInstance().addOnEventListener(this);
        if (Lite.appConf.getUserAgent() != null) {
            enableLoad = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the debug text and the container are looked up here; the state layout is found
        // later in setupViews, through getView().
        View view = inflater.inflate(R.layout.fragment_hybrid_webview, container, false);

         tv_debug_url = (TextView) view.findViewById(R.id.tv_debug_url);
          ft_hybird_layout = (RelativeLayout)view.findViewById(R.id.ft_hybird_layout) ;
        if(Lite.appConf.getRawValue("debugWeb", false)){
            if (tv_debug_url != null ) {
                tv_debug_url.setOnClickListener(new GoneAction());
            }
        }
        return view;
    }

    /**
     * Must run before setupActions, which dereferences stateLayout without a null check.
     */
    void setupViews() {
        stateLayout = (StateLayout) getView().findViewById(R.id.ft_stateLayout);
        if(!enableLoad){
            stateLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The engine is built once per view (onDestroyView drops it), and later calls only reload.
     * Index 0 puts the web view under the other children of the layout, such as the debug text.
     */
    void setupHybridWebView() {
        if (mWebViewShell == null) {
            if (HybridCompat.isSmttWebView()) {
                mWebViewShell = new HomeX5WebViewEngine(hybridInterface,downloadListener);
            }else {
                mWebViewShell = new HomeWebViewEngine(hybridInterface,downloadListener);
            }
            mWebShell = mWebViewShell.create(getActivity());
            if (ft_hybird_layout != null && mWebShell != null) {
                RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ft_hybird_layout.addView(mWebShell, 0, lytp);
            }
        }
        // The engine may be reused, so this point is reached on each call, not only the first.
        showLoading();

        // For example, the default ASSETS mode passes false, so the remote url is chosen and
        // loadMode becomes URL, which arms the timeout below.
        mWebViewShell.loadUrl(getLoadUrl(loadMode == LOAD_MODE_FILE));
        if (loadMode == LOAD_MODE_URL) {
            setupLoadTimeOutTask();
        }
        debugInfo(null);
    }

    @Override
    public void changeLoadUrlOnline() {
        L.i(logTag, "changeLoadUrlOnline");
        if (mWebViewShell != null) {
            // getLoadUrl(false) below always picks the remote url and sets URL mode again, so the
            // timeout is always armed on this path.
            loadMode = LOAD_MODE_URL;
            // Clears any error flag so the following hideLoading can remove the state layout.
            mShowError = Boolean.FALSE;
            showLoading();
            mWebViewShell.loadUrl(getLoadUrl(Boolean.FALSE));
            if (loadMode == LOAD_MODE_URL) {
                setupLoadTimeOutTask();
            }
        }
        debugInfo(null);
    }

    /**
     * Puts the choice in loadMode as a side effect, so callers that test loadMode afterwards see
     * the mode that was actually picked.
     */
    String getLoadUrl(boolean reloadLocal) {
        L.i(logTag, StringCompat.string("getLoadUrl+ ,localUrl=", localUrl, " ,localFileIndex=", localFileIndex));
        String loadUrl;
        if (doFile(reloadLocal)) {
            loadUrl = localUrl;
            loadMode = LOAD_MODE_FILE;
        } else {
            loadUrl = url;
            loadMode = LOAD_MODE_URL;
        }
        L.i(logTag, StringCompat.string("getLoadUrl-", loadUrl));
        return loadUrl;
    }

    /**
     * True only when a local load is requested, both local strings are non-empty, and the index
     * file exists; if any of these fails, the remote url is used.
     */
    private boolean doFile(boolean reloadLocal) {
        boolean doFile = false;
        if (reloadLocal && !TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(localFileIndex)) {
            File fileIndex = new File(localFileIndex);
            L.i(logTag, StringCompat.string("getLoadUrl-localFileIndex:", localFileIndex));
            L.i(logTag, StringCompat.string("getLoadUrl-localUrl:", localUrl));

            if (fileIndex.exists()) {
                doFile = true;
            }
        }
        return doFile;
    }

    private void disposeWebView() {
        L.i(logTag, "disposeWebView");
        if (mWebViewShell != null) {
            mWebViewShell.disposeWebView();
        }
    }

    @Override
    public void onRebuildWebView() {
        L.i(logTag, "onRebuildWebView");
        if (mWebViewShell != null) {
            mWebShell = mWebViewShell.create(getActivity());
            if (ft_hybird_layout != null && mWebShell != null) {
                RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ft_hybird_layout.addView(mWebShell, 0, lytp);
            }
            mWebViewShell.loadUrl(getLoadUrl(Boolean.TRUE));
            debugInfo(null);
        }
    }

    @Override
    public void onDestroyWebView() {
        if (ft_hybird_layout != null && mWebShell != null) {
            ft_hybird_layout.removeView(mWebShell);
        }        disposeWebView();
    }

    @Override
    public void evaluateJavascript(String callId, JSONObject jsonObject) {
        if (mWebViewShell != null) {
            mWebViewShell.callJs(callId, jsonObject);
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        if (mWebViewShell != null) {
            showLoading();
            // Prefers the local page; if the engine already shows that URL, a reload is enough,
            // otherwise the page is loaded fresh.
            String localHome = getLoadUrl(Boolean.TRUE);
            String reloadHome = mWebViewShell.getUrl();
            mWebViewShell.resume();
            if(TextUtils.equals(localHome,reloadHome)){
                mWebViewShell.reload();
            }else {
                mWebViewShell.loadUrl(localHome);
            }
            debugInfo(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        setupHybridWebView();
        setupActions();
    }

    void setupActions() {
        stateLayout.setErrorAction(new ErrorAction(this));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageEvent(String event) {
        if (mWebViewShell != null) {

            L.i(logTag, "pageUrl->", mWebViewShell.getUrl());
            // Logs the current page URL, then hands the event to the engine before the parent
            // class sees it.
            mWebViewShell.pageEvent(event);
        }
        super.onPageEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebViewShell != null) {
            mWebViewShell.resume();
        }
    }

    void debugInfo(String error) {
        // Everything here depends on the "debugWeb" raw config flag; with it off, the debug text
        // is never touched.
        if(Lite.appConf.getRawValue("debugWeb", false)){
            if (mWebViewShell != null && tv_debug_url != null) {
                if (TextUtils.isEmpty(error)) {
                    tv_debug_url.setText(StringCompat.string("\n", Lite.api.getApiAgent(), "\n\nWebViewUrl="
                            , mWebViewShell.getUrl(), "\n", "\nUrl=", url, "\n"));
                } else {
                    tv_debug_url.setText(StringCompat.string("\n", Lite.api.getApiAgent(), "\n\nWebViewUrl="
                            , mWebViewShell.getUrl(), "\n", "\nUrl=", url, "\n", "\n-----------\n", "error=", error, "\n-----------\n"));
                }
                tv_debug_url.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getView() != null) {
                // Asks for a redraw of the fragment view and the web view 500 ms later, once it
                // becomes visible again.
                getView().postInvalidateDelayed(500);
                if(mWebShell!=null){
                    mWebShell.postInvalidateDelayed(500);
                }
            }
            if (mWebShell != null) {
                mWebShell.setVisibility(View.VISIBLE);
            }
            debugInfo(null);
        } else {
            if (mWebShell != null) {
                // INVISIBLE keeps the web view's layout space while hidden.
                mWebShell.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void reloadWebView() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The engine is dropped along with the view, so the next onActivityCreated builds a new
        // one.
        disposeWebView();
        mWebViewShell = null;
        mWebShell = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeOnEventListener(this);
        // The timeout task is disabled before removal, so a run already handed to the queue
        // returns at once.
        if (mTimeOutTask != null) {
            mTimeOutTask.setEnable(false);
            Lite.task.uiRemove(mTimeOutTask);
            mTimeOutTask = null;
        }
        if (mLocalErrorTask != null) {
            Lite.task.uiRemove(mLocalErrorTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebViewShell != null) {
            mWebViewShell.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        return null;
    }

    @Override
    public ExposedJsApi getExposedJsApi() {
        return mWebViewShell;
    }

    @Override
    public void onNetworkChange() {
        super.onNetworkChange();
        // Passes the engine, which may be null after onDestroyView, together with the preferred
        // local URL.
        WebStateCompat.onNetworkChange(mWebViewShell,getLoadUrl(true));
    }

    @Override
    public void showError(String error) {
        L.i(logTag, StringCompat.string("showError->", error));
        TLog.error(logTag,"error","WebView Load Error ",error);
        if (stateLayout != null) {
            // Errors that name an asset file URL are ignored entirely, and the loading state is
            // left as it was.
            if (error != null && error.indexOf("file:///android_asset") > -1) {
                return;
            }
            mShowError = true;
            boolean assetError = Boolean.FALSE;
            // Counts as an asset error when the text has ERR_FILE_NOT_FOUND, or when it contains
            // the h5 app path together with one fixed message text.
            if(!TextUtils.isEmpty(error)){
                if (error.indexOf("ERR_FILE_NOT_FOUND")>-1){
                    assetError = Boolean.TRUE;
                }
                if(!assetError){
                    String assertPrefix = HybridAppManager.getInstance().h5Path();
                    int isAssert = error.indexOf(assertPrefix);
                    if(isAssert>-1)
                        if(error.indexOf("\u7f51\u9875\u65e0\u6cd5\u6253\u5f00")>-1)
                    assetError = Boolean.TRUE;
                }
            }
            // An asset error moves to the remote url and asks HybridAppManager to download this
            // app's files again.
            if(assetError){
                TLog.error(logTag,"error","changeLoadUrlOnline");
                changeLoadUrlOnline();
                HybridAppManager.getInstance().errorReDownload(getH5appId());
            }else if (loadMode == LOAD_MODE_FILE) {
                loadErrorCount++;
                // With failures one and two the error page is shown; from the third on, the local
                // page is retried through LocalErrorTask after 1400 ms while the loading view
                // stays up.
                if (loadErrorCount > 2) {
                    showLoading();
                    mShowError = Boolean.FALSE;
                    // Reuses one LocalErrorTask, removing any pending run first, so only one retry
                    // is queued at a time.
                    if (mLocalErrorTask != null) {
                        Lite.task.uiRemove(mLocalErrorTask);
                    } else {
                        mLocalErrorTask = new LocalErrorTask(this);
                    }
                    Lite.task.uiTime(1400, mLocalErrorTask);
                    return;
                } else {
                    TLog.error(logTag,"error","changeLoadUrlOnline");
                    WebStateCompat.showError(null, mWebViewShell);
                    // The flag is cleared just before hideLoading so that the state layout is
                    // actually hidden and the engine's error page shows.
                    mShowError = Boolean.FALSE;
                    hideLoading();
                }
            } else {
                TLog.error(logTag,"error","changeLoadUrlOnline");
                WebStateCompat.showError(null, mWebViewShell);
                mShowError = Boolean.FALSE;
                hideLoading();
            }
            debugInfo(error);
        }
    }

    /**
     * Clears the error flag and reloads the current page, showing progress meanwhile.
     */
    public void onErrorActioin() {
        mShowError = Boolean.FALSE;
        showLoading();
        if (mWebViewShell != null) {
            mWebViewShell.reload();
        }
    }

    @Override
    public void showLoading() {
        L.i(logTag, "showLoading+");
        if (enableLoad && stateLayout != null) {
            stateLayout.setVisibility(View.VISIBLE);
            stateLayout.showProgressView();
        }
        L.i(logTag, "showLoading-");
    }

    @Override
    public void hideLoading() {
        L.i(logTag, "hideLoading+");
        // An error that is showing blocks hiding; showError clears the flag on every path that
        // ends in hideLoading.
        if (enableLoad && (stateLayout != null) && !mShowError) {
            stateLayout.setVisibility(View.GONE);
            stateLayout.showContentView();
        }
        L.i(logTag, "hideLoading-");
    }

    @Override
    public boolean onPageFinished() {
        if (mWebViewShell != null) {
            return mWebViewShell.onPageFinished();
        }
        return false;
    }


    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setLocalFileIndex(String localFileIndex) {
        this.localFileIndex = localFileIndex;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    private TimeOutTask mTimeOutTask;

    private void setupLoadTimeOutTask() {
        L.i(logTag, "setupLoadTimeOutTask");
        // Only when the remote config switch "app.home.timeout" is on, which it is by default.
        if (ApolloCompat.enable("app.home.timeout", true)) {
            // Any earlier task is disabled and removed, so at most one timeout is pending.
            if (mTimeOutTask != null) {
                mTimeOutTask.setEnable(false);
                Lite.task.uiRemove(mTimeOutTask);
                mTimeOutTask = null;
                L.i(logTag, "setupLoadTimeOutTask-clear");
            }
            // With a limit of 2, reloadWebView is called at most twice, at 40 s and 80 s after
            // this point.
            mTimeOutTask = new TimeOutTask(this, 2);
            Lite.task.uiTime(40 * 1000, mTimeOutTask);
            L.i(logTag, "setupLoadTimeOutTask-set");
        }
    }

    private LocalErrorTask mLocalErrorTask;

    @Override
    public void onAppEvent(String event, String callId, JSONObject data) {
        if (mWebViewShell != null) {
            // Both the event name and the call id must match; the call id has to equal this
            // engine's web view id, so an event meant for another page leaves this timeout alone.
            boolean hybridEvent = TextUtils.equals(event, "CLEAR_LOAD_TIME");
            boolean myPageEvent = TextUtils.equals(callId, mWebViewShell.getWebViewId());
            if (hybridEvent && myPageEvent) {
                if (mTimeOutTask != null) {
                    mTimeOutTask.setEnable(false);
                    Lite.task.uiRemove(mTimeOutTask);
                    // dispose drops the callback, so the task can no longer reach this fragment
                    // even if it runs.
                    mTimeOutTask.dispose();
                }
            }
            L.i(logTag, "uiTaskRemove TimeOutTask ", event, " callId=", callId, " myPageEvent=", myPageEvent);
        } else {
            L.i(logTag, "WebViewShell=Null");
        }
    }


}
