/*
 * Hosts a hybrid web page. onCreate reads the launch extras, picks one of four layouts and
 * resolves the requested URL through HybridAppManager into h5appUrl, which may point at a local
 * file. It then creates a WebViewEngine and loads that URL. The hardware back key, the toolbar
 * back button and the slide-back gesture each choose between WebView history, the engine's
 * page-back callback and closing with RESULT_OK. Load failures reach showError, which may switch
 * to the online mUrl, retry later through ErrorTask, or show the engine's error page. onDestroy
 * disposes the engine, unregisters the network listener and clears the held references.
 */
package drl.arch.hybrid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lufficc.stateLayout.StateLayout;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.CoreKit;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.action.GoneAction;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.DarkThemeCompat;
import com.quavovo.framework.compat.HybridCompat;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.network.NetworkStatus;
import com.quavovo.framework.slideback.OnSlide;
import com.quavovo.framework.slideback.SwipeCompat;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.StringUtil;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.WebViewEngine;

import drl.arch.hybrid.HybridAppCompat;
import drl.arch.hybrid.R;
import drl.arch.hybrid.api.HomeApi;
import drl.arch.hybrid.api.PageApi;
import drl.arch.hybrid.api.PageOption;
import drl.arch.hybrid.cordova.DownloadCompat;
import drl.arch.hybrid.cordova.UWebViewEngine;
import drl.arch.hybrid.cordova.WebStateCompat;
import drl.arch.hybrid.cordova.X5WebViewEngine;
import drl.arch.hybrid.error.ErrorNetworkTask;
import drl.arch.hybrid.error.ErrorTask;
import drl.arch.logger.TLog;

public class HybridWebActivity extends CordovaActivity implements HybridInterface, NetworkStatus.NStatusListener, OnSlide {

    /**
     * Layout-stable and hide flags combined with IMMERSIVE_STICKY, so hidden bars reappear only
     * briefly after a swipe; hideKeyBar applies them as one absolute value.
     */
    private static final int KEY_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private String TAG = "HybridWebActivity";

    /**
     * Only the URL extra is set and nothing is started. The overload below does the same but lets
     * a caller target another Activity class.
     */
    public static final Intent buildIntent(Context context, String url) {
        Intent intent = new Intent(context, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        return intent;
    }

    public static final Intent buildIntent(Context context, String url, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(Keys.KEY_URL, url);
        return intent;
    }

    /**
     * Starts with request code 222, and exitActivity answers it with RESULT_OK. A titlecolor of 0
     * is not stored, so onCreate reads 0 and uses the default buildToolbar().
     */
    public static final void start(Activity activity, String url, String title, int titlecolor, int colorPrimaryDark, boolean hideTitleBar, boolean canGoBack, String h5appId, String h5parameter) {
        Intent intent = new Intent(activity, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        intent.putExtra(Keys.KEY_TITLE, title);
        intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, colorPrimaryDark);
        intent.putExtra(Keys.KEY_HIDE_TITLEBAR, hideTitleBar);
        intent.putExtra(Keys.KEY_CAN_GOBACK, canGoBack);
        intent.putExtra(Keys.KEY_H5_APPID, h5appId);
        intent.putExtra(Keys.KEY_H5_PARAMETER, h5parameter);
        if (titlecolor != 0) {
            intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, titlecolor);
        }
        activity.startActivityForResult(intent, 222);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, for example an
     * application context.
     */
    public static final void start(Context context, String url, boolean newTask) {
        Intent intent = new Intent(context, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static final void start(Context activity, String url, String title, boolean newTask) {
        Intent intent = new Intent(activity, HybridWebActivity.class);
        intent.putExtra(Keys.KEY_URL, url);
        intent.putExtra(Keys.KEY_TITLE, title);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * When false, back never walks WebView history and goes to the page-back or exit branches
     * instead.
     */
    private boolean canGoBack;
    /**
     * Created once in setupHybridWebView and set to null by disposeWebView, so every user of it
     * checks for null.
     */
    private WebViewEngine mWebViewShell;
    /**
     * The initial true is always overwritten in onCreate by the fullscreen extra (default false).
     * It is then forced back to true for mini or landscape pages.
     */
    private boolean fullScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate but before any intent parsing or setContentView, so a subclass
        // can prepare state first.
        onFrontCreate();


        StatusBarCompat.setSystemUiVisibility(this);
        Intent intent = getIntent();

        final boolean hideTitleBar = intent.getBooleanExtra("hideTitleBar", false);

        final int titleBarColor = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR, 0);

        final int color = intent.getIntExtra(Keys.KEY_STATUS_BAR_COLOR, 0);

        fullScreen = intent.getBooleanExtra(Keys.KEY_FULLSCREEN, false);

        // A status bar color of 0 means none was supplied, so the light-mode call is skipped.
        if (color != 0) {
            StatusBarCompat.setStatusBarLightMode(this, color);
        }

        //部分页面不允许返回
        disableBack = intent.getBooleanExtra(Keys.KEY_DISABLE_BACK, false);
        // The engine check here must match the one in setupHybridWebView, because each layout
        // holds the view that the matching engine binds to R.id.webview_hybrid. The pad layouts
        // are used only when the running class is HybridHorizontalMiniActivity.
        if (HybridCompat.isSmttWebView()) {
            if (this.getActivity().getLocalClassName().equals("drl.arch.hybrid.ui.HybridHorizontalMiniActivity")) {
                setContentView(R.layout.activity_pad_tbs_hybrid_webview);
            } else {
                setContentView(R.layout.activity_tbs_hybrid_webview);
            }
        } else {
            if (this.getActivity().getLocalClassName().equals("drl.arch.hybrid.ui.HybridHorizontalMiniActivity")) {
                setContentView(R.layout.activity_pad_hybrid_webview);
            } else {
                setContentView(R.layout.activity_hybrid_webview);
            }
        }

        // These values come from the shared key-value cache, not from the intent. So a mini or
        // landscape mode set elsewhere forces full screen, and the listener re-hides the bars
        // whenever the system shows them again.
        String mini = Lite.kvCache.read(Keys.KEY_H5_LANDSCAPE_TYPE);
        String screen = Lite.kvCache.read(Keys.KEY_H5_SCREEN);

        if ((mini != null && mini.equals("mini")) || (screen != null && screen.equals("landscape"))) {
            fullScreen = true;
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideKeyBar();
                }
            });
        }

        Window window = getWindow();
        if (fullScreen) {
            setFullScreen();
            // layoutInDisplayCutoutMode exists only from API 28. SHORT_EDGES lets content extend
            // into a display cutout, and any failure is swallowed so the window keeps its default
            // mode.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                } catch (Exception e) {

                }

            }
        }


        // A non-null bundle means the activity is being recreated; here that only produces a log
        // line, and only when the config switch is on.
        if (savedInstanceState != null) {
            if (ApolloCompat.enable("app_saved_finish", false)) {
                L.i(TAG, "关闭当前页面 onCreate 2222");
            }
        }

        // A color of 0 means none was given, so the default toolbar is built.
        if (titleBarColor == 0) {
            buildToolbar();
        } else {
            buildToolbar(titleBarColor);
        }
        if (hideTitleBar) {
            getToolbarHelper().hide();
        }


        tv_debug_url = findViewById(R.id.tv_debug_url);
        scroll_debug_view = findViewById(R.id.scroll_debug_view);
        h5appId = intent.getStringExtra(Keys.KEY_H5_APPID);
        h5appPath = intent.getStringExtra(Keys.KEY_H5_PATH);
        h5appIndex = intent.getStringExtra(Keys.KEY_H5_INDEX);
        h5parameter = intent.getStringExtra(Keys.KEY_H5_PARAMETER);

        // The toolbar back button uses backlistener, which has simpler rules than onKeyDown: it
        // ignores disableBack and pageBack.
        getToolbarHelper().setBackOnClickListener(backlistener);
        String url = intent.getStringExtra("url");
        canGoBack = intent.getBooleanExtra("canGoBack", false);
        // Swipe-back defaults to on and page-back to off when the extras are absent.
        swipeBack = intent.getBooleanExtra(Keys.KEY_SWIPE_BACK, true);
        pageBack = intent.getBooleanExtra(Keys.KEY_PAGE_BACK, false);
        String anim = intent.getStringExtra(Keys.KEY_ANIM);

        // Only the exact value "bottom_to_top" enables the slide-down exit animation in finish.
        if (TextUtils.equals(anim, "bottom_to_top")) {
            animBottomToTop = true;
        }

        String localUrl;

        // mUrl keeps the online address for changeLoadUrlOnline. h5appUrl is whatever
        // HybridAppManager resolves from the app id, path, index and parameter, and may be a local
        // file URL. Both pass through DarkThemeCompat.buildUrl.
        mUrl = DarkThemeCompat.buildUrl(url);
        localUrl = HybridAppManager.getInstance().findH5AppUrl(h5appId, h5appPath, h5appIndex, h5parameter, mUrl);
        h5appUrl = DarkThemeCompat.buildUrl(localUrl);

        // loadMode is changed only in debug builds. Otherwise it stays LOAD_MODE_LOADFILE, so the
        // delayed-retry branch of showError applies.
        if (AppConf.debug) {
            if (h5appUrl.startsWith("file")) {
                showToast(h5appUrl, 5000);
                loadMode = LOAD_MODE_LOADFILE;
            } else {
                loadMode = LOAD_MODE_URL;
            }
        }
        // A fresh random id per page instance, passed to the media controller.
        openId = StringUtil.get32UUID();

        // The engine must exist before setDebugInfo, which does nothing while mWebViewShell is
        // null.
        onCreateHybridWebView();
        setSwipeBack(swipeBack);
        SwipeCompat.attachToActivity(this, isSwipeBack(), this);
        setDebugInfo(null);

        // Paired with removeNStatusListener in onDestroy; onNetworkStatus is the callback.
        NetworkStatus.getInstance().addNStatusListener(this);
        HybridAppCompat.create(h5appId);

        // Read from config each time the page is created; it matters only when disableBack is set.
        disableBackMoveTask = ApolloCompat.enable("disable_back_move_task", false);
        L.ii(TAG, StringCompat.string("url->", mUrl));
        L.ii(TAG, StringCompat.string("h5url->", h5appUrl));


    }

    private boolean disableBack = false;
    private boolean disableBackMoveTask = false;
    private boolean animBottomToTop = false;

    /**
     * XOR flips each of the three flags, so a second call restores the original value. Example:
     * starting from 0, one call sets HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY.
     */
    public void toggleHideyBar() {
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // Navigation bar hiding
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Status bar hiding
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Sticky immersive mode
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Replaces the whole visibility value with KEY_UI_FLAGS rather than adding to the current
     * flags.
     */
    public void hideKeyBar() {
        getWindow().getDecorView().setSystemUiVisibility(KEY_UI_FLAGS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CoreKit.onFinishListenerByPermission != null) {
            CoreKit.onFinishListenerByPermission.onCallFinishByPermission(requestCode, permissions, grantResults);
        }

    }


    @Override
    public void onSlideBack() {
        if (WebStateCompat.isErrroBack(mWebViewShell)) {
            exitActivity();
        } else {
            if (canGoBack && mWebViewShell != null && mWebViewShell.canGoBack()) {
                hideMediaController();
                mWebViewShell.goBack();
            } else if (pageBack && mWebViewShell != null) {
                mWebViewShell.onPageBack();
            } else {
                exitActivity();
            }
        }
    }

    @Override
    protected boolean isDarkRefreshDialog() {
        return Boolean.FALSE;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onFrontCreate() {

    }

    @Override
    public void loadWebView(PageOption option) {
        h5appId = option.h5appId;
        h5appPath = option.h5appPath;
        h5appIndex = option.h5appIndex;
        h5parameter = option.h5parameter;
        mUrl = DarkThemeCompat.buildUrl(option.url);
        String localUrl = HybridAppManager.getInstance().findH5AppUrl(h5appId, h5appPath, h5appIndex, h5parameter, mUrl);
        h5appUrl = DarkThemeCompat.buildUrl(localUrl);
        showLoading();
        loadHybridWebView();

        if (!TextUtils.isEmpty(option.title)) {
            getToolbarHelper().setTitle(option.title);
            getToolbarHelper().show();
            getToolbarHelper().showBack();
        }
        if (option.titleBarColor != 0) {
            getToolbarHelper().setBackgroundColor(option.titleBarColor);
        }
    }

    private boolean swipeBack;
    private boolean pageBack;

    /**
     * The panel appears only when the "debugWeb" app setting is on and both the text view and the
     * engine exist. An empty error lists the URLs and H5 fields; otherwise the error is shown. A
     * click hides both views through GoneAction.
     */
    void setDebugInfo(String error) {
        if (Lite.appConf.getRawValue("debugWeb", false) && tv_debug_url != null && mWebViewShell != null) {
            if (TextUtils.isEmpty(error)) {
                String desc = StringCompat.string("\n", Lite.api.getApiAgent(), "\n\nUrl=", mUrl, "\n", "\nWebViewUrl=", mWebViewShell.getUrl(), "\n\nlocalUrl=", h5appUrl, "\n", "\nh5appId=", h5appId, "\nh5appIndex=", h5appIndex, "\nh5appPath=", h5appPath, "\nh5parameter=", h5parameter, "\n");
                tv_debug_url.setText(desc);
            } else {
                String desc = StringCompat.string("\n", Lite.api.getApiAgent(), "\n\nUrl=", mUrl, "\n", "\nWebViewUrl=", mWebViewShell.getUrl(), "\n", "\n------------", "\nerror=", error, "\n------------", "\n");
                tv_debug_url.setText(desc);
            }
            if (scroll_debug_view != null) {
                scroll_debug_view.setVisibility(View.VISIBLE);
            }
            tv_debug_url.setVisibility(View.VISIBLE);
            tv_debug_url.setOnClickListener(new GoneAction(tv_debug_url, scroll_debug_view));
        } else {
            if (scroll_debug_view != null) {
                scroll_debug_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean isShowNetworkErrorExit() {
        return Boolean.FALSE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        L.ii(TAG, "关闭当前页面 finish");
        super.finish();
        if (animBottomToTop) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                overridePendingTransition(0, R.anim.bottom_out);
            } else {
                overridePendingTransition(0, R.anim.bottom_out);
            }
        }
    }

    /**
     * Nulling the engine makes later lifecycle and key callbacks skip it, and makes a second call
     * harmless.
     */
    public void disposeWebView() {
        L.i(TAG, "disposeWebView");
        if (mWebViewShell != null) {
            mWebViewShell.disposeWebView();
            mWebViewShell = null;
        }
    }

    /**
     * Requires a stateLayout view in the chosen layout. Animation is turned off before the
     * progress view is first shown.
     */
    protected void onCreateHybridWebView() {
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
        stateLayout.setShouldPlayAnim(Boolean.FALSE);

        showLoading();

        setupHybridWebView();

        onCreateHybridMediaController(findViewById(R.id.media_controller_panel), mUrl, h5appUrl, h5appId, openId);
    }

    /**
     * Builds the engine only once. Its type follows the same isSmttWebView check as the layout
     * choice, and create binds it to R.id.webview_hybrid. An empty h5appUrl creates the engine but
     * loads nothing.
     */
    private void setupHybridWebView() {
        // WebView Engine init
        if (mWebViewShell == null) {
            if (HybridCompat.isSmttWebView()) {
                mWebViewShell = new X5WebViewEngine(this, DownloadCompat.buildDownloadListener(this));
            } else {
                mWebViewShell = new UWebViewEngine(this, DownloadCompat.buildDownloadListener(this));
            }
            mWebViewShell.create(this, null, R.id.webview_hybrid);

            if (!TextUtils.isEmpty(h5appUrl)) {
                mWebViewShell.loadUrl(h5appUrl);
            }
        }
    }

    /**
     * Does nothing before setupHybridWebView has run, after disposeWebView, or for an empty URL.
     */
    private void loadHybridWebView() {
        if (mWebViewShell != null) {
            if (!TextUtils.isEmpty(h5appUrl)) {
                L.i(TAG, "loadHybridWebView->", h5appUrl);
                showLoading();
                mWebViewShell.loadUrl(h5appUrl);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        String mini = Lite.kvCache.read(Keys.KEY_H5_LANDSCAPE_TYPE);
        String screen = Lite.kvCache.read(Keys.KEY_H5_SCREEN);

        if ((mini != null && mini.equals("mini")) || (screen != null && screen.equals("landscape"))) {
            L.i(TAG, "视频隐藏虚拟按键");
            hideKeyBar();
        }


        if (mWebViewShell != null) {
            mWebViewShell.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebViewShell != null) {
                mWebViewShell.pause();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        HybridAppCompat.stop(h5appId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isInterceptKeyCode(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (WebStateCompat.isErrroBack(mWebViewShell)) {
                exitActivity();
            } else {
                if (disableBack) {
                    if (disableBackMoveTask) {
                        // 向 后台缩小
                        moveTaskToBack(true);
                    }
                } else if (mWebViewShell != null && mWebViewShell.canGoBack() && canGoBack) {
                    hideMediaController();
                    mWebViewShell.goBack();
                } else if (pageBack && mWebViewShell != null && !canGoBack) {
                    mWebViewShell.onPageBack();
                } else {
                    exitActivity();
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * RESULT_OK goes to a caller that used the request code 222 start method.
     */
    private void exitActivity() {
        setResult(RESULT_OK);
        L.ii(TAG, "关闭当前页面 exitActivity");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.setContentView(new View(Lite.getContext()));
        disposeWebView();
        NetworkStatus.getInstance().removeNStatusListener(this);
        backlistener = null;
        mErrorTask = null;
        mErrorNetworkTask = null;
        scroll_debug_view = null;
        if (tv_debug_url != null) {
            tv_debug_url.setOnClickListener(null);
        }

        tv_debug_url = null;
        if (stateLayout != null) {
            stateLayout.removeAllViews();
            stateLayout = null;
        }
        h5appId = null;
        h5appPath = null;
        h5appIndex = null;
        h5parameter = null;
        mUrl = null;
        h5appUrl = null;
        openId = null;
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        L.i(TAG, "onActivityResult->requestCode=", requestCode, " resultCode=", resultCode);
        // Request code REQUEST_CODE_EXIT_ACTIVITY with a back-home result closes this page too and
        // passes the back-home intent up to the caller. Any other result goes to the WebView
        // engine first.
        if (resultCode == RESULT_OK && requestCode == PageApi.REQUEST_CODE_EXIT_ACTIVITY && HomeApi.isActionBackHome(intent)) {
            setResult(RESULT_OK, HomeApi.buildBackHome());
            L.ii(TAG, "关闭当前页面 onActivityResult");
            finish();
            return;
        }
        // The engine sees results only when the back-home case above did not apply; the parent
        // still gets them afterwards.
        if (mWebViewShell != null) {
            mWebViewShell.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (mWebViewShell != null) {
            mWebViewShell.onActivityResultAboveL(requestCode, resultCode, intent);
        }
    }

    @Override
    public ExposedJsApi getExposedJsApi() {
        return this.mWebViewShell;
    }

    /**
     * LOAD_MODE_LOADFILE enables delayed retries in showError; LOAD_MODE_URL makes every ordinary
     * error show the error page.
     */
    private final int LOAD_MODE_LOADFILE = 1;
    private final int LOAD_MODE_URL = 2;
    /**
     * 1 加载本地
     * 2 加载网络
     */
    private int loadMode = LOAD_MODE_LOADFILE;


    private String mUrl;
    private String h5appUrl;
    private String h5appId;
    private String h5appPath;
    private String h5appIndex;
    private String h5parameter;
    private TextView tv_debug_url;
    private View scroll_debug_view;

    @Override
    public ToolbarHelper getToolBarHelper() {
        return getToolbarHelper();
    }

    /**
     * Loads the online mUrl instead of h5appUrl and switches to URL mode, so later errors do not
     * retry. changeOnline makes the next hideLoading clear history, so back cannot return to the
     * failed local page.
     */
    public void changeLoadUrlOnline() {
        if (mWebViewShell != null) {

            showLoading();
            loadMode = LOAD_MODE_URL;
            mShowError = Boolean.FALSE;
            mWebViewShell.loadUrl(mUrl);
            changeOnline = Boolean.TRUE;
            setDebugInfo(null);
        }
    }

    private StateLayout stateLayout;
    /**
     * While true, hideLoading keeps the state layout visible.
     */
    private  boolean mShowError = Boolean.FALSE;
    private  boolean changeOnline = Boolean.FALSE;
    /**
     * Counts errors in local-file mode; nothing in this class resets it.
     */
    private int loadErrorCount = 0;

    @Override
    public void showError(String error) {
        L.i(TAG, StringCompat.string("showError->", error));
        if (!TextUtils.isEmpty(error)) {
            // 增加报警
            TLog.error(TAG, "error", "WebView Load Error ", error);
        }
        if (stateLayout != null) {
            mShowError = true;
            boolean def = false;
            if (!TextUtils.isEmpty(error)) {

                def = error.indexOf("net::ERR_FILE_NOT_FOUND") > -1 ? true : false;

                if (!def) {
                    String mFilePathH5 = HybridAppManager.getInstance().h5Path();
                    def = error.indexOf(mFilePathH5) > -1 && error.indexOf("网页无法打开") > -1 ? true : false;
                }
            }
            if (def) {
                // 重新加载

                TLog.error(TAG, "error", "changeLoadUrlOnline");
                changeLoadUrlOnline();
                HybridAppManager.getInstance().errorReDownload(this.h5appId);
            } else {
                if (loadMode == LOAD_MODE_LOADFILE) {
                    // 本地加载情况下
                    if (++loadErrorCount > 2) {
                        showLoading();
                        mShowError = Boolean.FALSE;
                        // The single task instance is reused; removing the pending post first
                        // keeps only one run queued.
                        if (mErrorTask != null) {
                            Lite.task.uiRemove(mErrorTask);
                        } else {
                            mErrorTask = new ErrorTask(this);
                        }
                        Lite.task.uiTime(1400, mErrorTask);
                        return;
                    } else {
                        TLog.error(TAG, "error", "show WebView Error");
                        WebStateCompat.showError(null, mWebViewShell);
                        mShowError = Boolean.FALSE;
                        hideLoading();
                    }
                } else {
                    TLog.error(TAG, "error", "show WebView Error");
                    WebStateCompat.showError(null, mWebViewShell);
                    mShowError = Boolean.FALSE;
                    hideLoading();
                }

            }
            setDebugInfo(error);
        }
    }

    private ErrorTask mErrorTask;
    private ErrorNetworkTask mErrorNetworkTask;


    /**
     * Clears the error flag first so the hideLoading after the reload can hide the state layout.
     */
    public final void onClickErrorAction() {
        mShowError = Boolean.FALSE;
        showLoading();
        if (mWebViewShell != null) {
            mWebViewShell.reload();
        }
    }

    @Override
    public void showLoading() {

        L.i(TAG, "showLoading");
        if (stateLayout != null) {
            stateLayout.setVisibility(View.VISIBLE);
            stateLayout.showProgressView();
        }
    }

    @Override
    public void hideLoading() {
        L.i(TAG, "hideLoading");
        if (stateLayout != null && !mShowError) {
            stateLayout.setVisibility(View.GONE);
            stateLayout.showContentView();
        }

        if (changeOnline) {
            changeOnline = Boolean.FALSE;
            if (mWebViewShell != null) {
                mWebViewShell.clearHistory();
            }
        }
    }


    @Override
    public boolean onPageFinished() {
        if (mWebViewShell != null) {
            return mWebViewShell.onPageFinished();
        }
        return false;
    }


	/*************************网络状态监听**************************/

    @Override
    public void onNetworkStatus() {
        if (Lite.task != null) {
            if (mErrorNetworkTask == null) {
                mErrorNetworkTask = new ErrorNetworkTask(this);
            } else {
                Lite.task.uiRemove(mErrorNetworkTask);
            }
            Lite.task.uiTime(2500, mErrorNetworkTask);
        }

    }

    @Override
    public CordovaActivity getActivity() {
        return this;
    }

    String openId;

    /**
     * Does nothing when the engine is null. Otherwise it goes back only when both the engine
     * history and the canGoBack flag allow it, and exits in every other case.
     */
    View.OnClickListener backlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mWebViewShell != null) {
                if (WebStateCompat.isErrroBack(mWebViewShell)) {
                    exitActivity();
                } else {
                    // 是否可以返回
                    boolean mbackEnable = mWebViewShell.canGoBack();
                    L.i(TAG, StringCompat.string("onClick-->canGoBack:", mbackEnable));
                    if (mbackEnable && canGoBack) {
                        hideMediaController();
                        mWebViewShell.goBack();
                    } else {
                        exitActivity();
                    }
                }
            }
        }

    };

}
