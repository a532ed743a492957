/*
 * Runs the live lesson screen, joining a hybrid web page with the media engine's local and remote
 * video. The constructor connects the engine's room, audio, user and play-state callbacks to the
 * route and to this stage, and picks a web view engine. createView binds the views, registers the
 * JS bridge APIs, starts the engine and builds the first page URL without loading it. acceptView
 * shows the panel, then loads the page at most once, answers the caller, logs into the room and
 * pulls the stream. Each page load starts a WebReLoadFault timer whose reloads lead to fresh URL
 * builds, and onDestroy undoes all of this.
 */
package com.quavovo.ailive.module.panel.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.hybrid.JSBridgeLive;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.ailive.R;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.listener.OnPlayStateListener;
import com.quavovo.ailive.hybrid.api.AiLiveApi;
import com.quavovo.ailive.hybrid.cordova.AiWebViewEngine;
import com.quavovo.ailive.hybrid.cordova.AiXWebViewEngine;
import com.quavovo.ailive.hybrid.listener.OnStarsListener;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.fault.WebReLoadFault;
import com.quavovo.ailive.module.panel.LiveStage;
import com.quavovo.ailive.route.RouteManager;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.analytics.event.impl.LessonEvent;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.compat.HybridCompat;
import com.quavovo.framework.compat.ViewsCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.ExposedJsApi;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.engine.MultipleWebViewEngine;

import drl.arch.hybrid.cordova.WebStateCompat;

/**
 * Stage for one live session; it is also the click, hybrid, stars and play-state listener it
 * registers with its own collaborators.
 */
public class LiveStageImpl extends LiveStage implements View.OnClickListener, HybridInterface, OnStarsListener, OnPlayStateListener {
    final String TAG = "LiveStage";

    /**
     * Serves both as the page loader and, through getExposedJsApi, as the JS API exposed to the
     * page.
     */
    private MultipleWebViewEngine mWebViewFactory;
    //server transcode view
    private TextureView texture_view_video;
    //local preview (small side)
    private TextureView texture_view_local_preview;
    private View user_enable_frame;
    private View student_load_layout, teacher_load_layout;
    private View progressbar_student;
    //student name
    private TextView tv_student_name;
    //teacher name
    private TextView tv_teacher_name;
    private AiMediaEngine zeGoEngine;
    private RouteManager route;
    private String mWebViewUrl;
    private String openId;

    /**
     * Set on the first onAccectPreloading and never reset, so the web page is set up at most once
     * per stage.
     */
    private boolean preloading = false;

    private View panel;
    private StateLayout stateLayout;
    private FrameLayout ailive_webview_layout;
    private View coreWebView;
    private View btn_close;

    public LiveStageImpl(AiData data, AiModule module, View view) {
        super(data, module, view);
        zeGoEngine = module.mediaEngine;
        route = module.route;
        openId = String.valueOf(System.currentTimeMillis());
        zeGoEngine.setRoomId(data.roomId);
        route.setOnStarsListener(this);
        zeGoEngine.setOnRoomMessageListener(route);
        zeGoEngine.setOnAudioFrameListener(route);
        zeGoEngine.setOnPlayStateListener(this);
        zeGoEngine.setOnZegoRoomUserListener(route);
        // The engine type depends on HybridCompat.isSmttWebView; both variants receive this stage
        // and the module downloader.
        if (mWebViewFactory == null) {
            if (HybridCompat.isSmttWebView()) {
                mWebViewFactory = new AiXWebViewEngine(this, getModule().downloader);
            } else {
                mWebViewFactory = new AiWebViewEngine(this, getModule().downloader);
            }
        }
    }

    @Override
    public void createView() {
        panel = findViewById(R.id.session_layout);
        ailive_webview_layout = (FrameLayout) findViewById(R.id.ailive_webview_layout);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
        user_enable_frame = findViewById(R.id.user_enable_frame);
        texture_view_video = (TextureView) findViewById(R.id.texture_view_video);
        texture_view_local_preview = (TextureView) findViewById(R.id.texture_view_local_preview);
        student_load_layout = findViewById(R.id.student_load_layout);
        teacher_load_layout = findViewById(R.id.teacher_load_layout);
        progressbar_student = findViewById(R.id.progressbar_student);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        // btn_close shares onClick, which closes the activity for any clicked view.
        btn_close = ViewsCompat.fsol(panel, R.id.btn_close, this);
        //startType为3时隐藏学生名字
        if (TextUtils.equals(getData().startType, "3")) {
            tv_student_name.setVisibility(View.GONE);
        } else {
            AccountItem accountItem = AccountCompat.getAccountItem();
            if (accountItem != null) {
                tv_student_name.setText(accountItem.getNickname());
            }
        }
        tv_teacher_name.setText(getData().teacherName);
        // Must come before any loadUrl, because createWebViewAddLayout uses mWebViewFactory
        // without a null check.
        createWebViewAddLayout();
        JSBridgeLive.registerFrmApi();
        JSBridgeLive.register(AiLiveApi.RegisterName, AiLiveApi.class);
        AiLiveApi.setRouteListener(route);
        zeGoEngine.initEngine(getData());
        // The URL is only stored here; nothing loads until onAccectPreloading runs.
        mWebViewUrl = buildWebViewUrl(true);
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebViewFactory != null) {
            mWebViewFactory.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebViewFactory != null) {
            mWebViewFactory.resume();
        }
    }

    /**
     * Order matters: the page starts loading first, then the reply goes to the caller, then the
     * optional camera preview, room login and remote stream pull.
     */
    private void setupAccept() {
        onAccectPreloading();
        /*call send 200 to caller*/
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("type", "200");
        // Sent through the module's route, which is the same route kept in the route field.
        getModule().route.postCallReceiveCommand(object);

        if (TextUtils.equals(getData().startType, "3")) {
            if (progressbar_student != null) {
                progressbar_student.setVisibility(View.GONE);
            }

        } else {
            //start camera video
            zeGoEngine.startCamera(texture_view_local_preview, false);
        }
        //login ze room
        zeGoEngine.loginRoom();
        //pull server stream
        zeGoEngine.startPlayingStream(null, texture_view_video);
    }

    @Override
    public void onAccectPreloading() {
        if (!preloading) {
            preloading = true;
            setupHybridWebView();
        }
    }

    /**
     * Last URL given to loadUrl; setupWebFault reads it to choose between the local and the online
     * timeout.
     */
    String cacheLoadUrl;


    /**
     * Returns at once when no web view engine exists. The toast appears only in debug builds with
     * aiDebug on.
     */
    private void loadUrl(String loadUrl) {
        if (mWebViewFactory == null) return;
        if (AppConf.debug && getModule().aiDebug) {
            showToast(loadUrl, Toast.LENGTH_LONG);
        }
        L.i(TAG, StringCompat.string(new String[]{"loadWebView-loadUrl->:", loadUrl}));
        // Stored before setupWebFault runs so the timer matches this load rather than the previous
        // one.
        cacheLoadUrl = loadUrl;
        mWebViewFactory.loadUrl(loadUrl);
        setupWebFault();
    }

    WebReLoadFault localWebFault, onlineWebFault;

    /**
     * A timer is cancelled and its reference cleared only while Lite.task exists; otherwise the
     * reference is kept.
     */
    void clearWebFault() {
        L.i(TAG, "clearWebFault");
        if (localWebFault != null && Lite.task != null) {
            Lite.task.uiRemove(localWebFault);
            localWebFault = null;
        }
        if (onlineWebFault != null && Lite.task != null) {
            Lite.task.uiRemove(onlineWebFault);
            onlineWebFault = null;
        }
    }

    /**
     * Only one timer is pending after this: local URLs get fault type 0 with TIME_OUT_LOCAL, and
     * any other URL gets type 1 with TIME_OUT_ONLINE.
     */
    void setupWebFault() {
        clearWebFault();
        L.i(TAG, "setupWebFault");
        if (isLocalUrl(cacheLoadUrl)) {
            //离线加载失败10秒，再走在线方式加载
            if (localWebFault != null) {
                Lite.task.uiRemove(localWebFault);
            }
            localWebFault = new WebReLoadFault(0);
            localWebFault.setLiveStage(this);
            Lite.task.uiTime(WebReLoadFault.TIME_OUT_LOCAL, localWebFault);
        } else {
            if (onlineWebFault != null) {
                Lite.task.uiRemove(onlineWebFault);
            }
            onlineWebFault = new WebReLoadFault(1);
            onlineWebFault.setLiveStage(this);
            Lite.task.uiTime(WebReLoadFault.TIME_OUT_ONLINE, onlineWebFault);
        }
    }

    /**
     * Counters grow for the stage's whole lifetime and are never reset, even after a successful
     * load.
     */
    private final int COUNT_RELOAD_LOCAL = 1;
    private int countLoadLocal = 0;
    private int countLoadOnline = 0;
    private boolean mShowError = Boolean.FALSE;

    /**
     * Trace: the first call sees countLoadLocal 0, below 1, and reloads with
     * buildWebViewUrl(true), leaving 1. The second call sees 1 and builds with false, leaving 2.
     * Every later call also builds with false.
     */
    @Override
    public void reloadInLocal() {
        L.i(TAG, StringCompat.string(new Object[]{"reloadInLocal-->fileReloadCount=", countLoadLocal}));
        if (countLoadLocal >= COUNT_RELOAD_LOCAL) {
            showLoading();
            mWebViewUrl = buildWebViewUrl(false);
            reportUrlAction();
            loadUrl(mWebViewUrl);
            countLoadLocal++;

            if (AppConf.debug)
                L.i2(TAG, StringCompat.string(new String[]{"H5本地缓存重新加载一次失败后转线上模式加载"}));
        } else {
            showLoading();
            mWebViewUrl = buildWebViewUrl(true);
            reportUrlAction();
            loadUrl(mWebViewUrl);
            countLoadLocal++;
            if (AppConf.debug)
                L.i2(TAG, StringCompat.string(new Object[]{"H5本地缓存重新加载,count=", countLoadLocal}));
        }
    }

    /**
     * Reports lesson event type 11 with the web board URI, board type and lesson number each time
     * a reload starts.
     */
    private void reportUrlAction() {
        String webBoardType = getData().webBoardType;
        LessonEvent event = LessonEvent.build(11, getData().webBoardUri, webBoardType);
        event.setLid(getData().lessonNo);
        ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson", null, event.toJSONObject()));
    }

    /**
     * Counts 0 through 3 each rebuild the web view and reload, which gives four reloads. The fifth
     * call sees 4 and ends the session with code 2 instead.
     */
    @Override
    public void reloadInOnline() {
        L.i(TAG, StringCompat.string(new Object[]{"reloadInOnline-->count=", countLoadOnline}));
        if (AppConf.debug)
            L.i2(TAG, StringCompat.string(new Object[]{"线上模式重新加载,count=", countLoadOnline}));
        if (countLoadOnline > 3) {
            getModule().session.onEndSession(2, "webview-laod-timeout");
        } else {
            showLoading();
            mWebViewUrl = buildWebViewUrl(false);
            reportUrlAction();
            // Releases the old web view and creates a new one before loading, so the reload does
            // not reuse the failed view.
            releaseWebViewLayout();
            createWebViewAddLayout();
            loadUrl(mWebViewUrl);
            countLoadOnline++;
        }
    }

    @Override
    public ExposedJsApi getExposedJsApi() {
        return mWebViewFactory;
    }

    private void createWebViewAddLayout() {
        L.i(TAG, "createWebViewAddLayout");
        coreWebView = mWebViewFactory.createWebView();
        // Checking child 0 prevents adding the same view twice. Index 0 keeps the web view below
        // the other FrameLayout children.
        View getView = ailive_webview_layout.getChildAt(0);
        if (getView != coreWebView) {
            ailive_webview_layout.addView(coreWebView, 0);
        }
    }

    private void releaseWebViewLayout() {
        L.i(TAG, "releaseWebViewLayout");
        if (coreWebView != null) {
            ailive_webview_layout.removeView(coreWebView);
            if (mWebViewFactory != null) {
                mWebViewFactory.releaseWebView();
            }
        }
    }

    /**
     * Only detaches the view. Releasing or destroying it is left to the caller, and onDestroy
     * destroys it right after.
     */
    private void removeWebView() {
        if (coreWebView != null && ailive_webview_layout != null) {
            ailive_webview_layout.removeView(coreWebView);
        }
    }

    private void setupHybridWebView() {
        L.i(TAG, "setupHybridWebView");
        //点击接听之后加loading，webview加载完成去除loading，webview加载失败显示错误页面，点击重试时加loading
        showLoading();
        loadUrl(mWebViewUrl);
    }

    /**
     * Shows the error state through WebStateCompat and cancels pending timers, so no automatic
     * reload follows. The loading overlay is then hidden.
     */
    @Override
    public void showError(String errorMsg) {
        //load fault
        L.i(TAG, new String[]{"showError->", errorMsg});
        WebStateCompat.showError(null,mWebViewFactory);
        clearWebFault();
        mShowError = Boolean.FALSE;
        hideLoading();
    }

    public void dismissError() {
        if (stateLayout != null) {
            stateLayout.setVisibility(View.GONE);
            mShowError = Boolean.FALSE;
        }
    }

    //显示loading
    @Override
    public void showLoading() {
        if (stateLayout != null) {
            stateLayout.showProgressView();
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    //隐藏loading
    @Override
    public void hideLoading() {
        if (stateLayout != null) {
            stateLayout.showContentView();
            stateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false until a web view engine exists.
     */
    @Override
    public boolean onPageFinished() {
        if (mWebViewFactory != null) {
            return mWebViewFactory.isPageFinished();
        }
        return false;
    }

    @Override
    public void acceptView() {
        // The panel is made visible before setupAccept starts the camera and streams that draw
        // into it.
        panel.setVisibility(View.VISIBLE); //显示布局
        setupAccept();
    }

    @Override
    public void acceptLive() {

    }

    @Override
    public void onDestroy() {
        // The view is detached before the engine is destroyed. Timers are then cleared so a
        // pending WebReLoadFault holding this stage does not fire after teardown.
        super.onDestroy();
        removeWebView();
        if (mWebViewFactory != null) {
            mWebViewFactory.destroy();
        }
        clearWebFault();
        if (btn_close != null) {
            // In debug builds with aiDebug, the close button stays visible. Otherwise it is
            // hidden, and its listener is removed in both cases.
            if (AppConf.debug && getModule().aiDebug) {
                btn_close.setVisibility(View.VISIBLE);
            } else {
                btn_close.setVisibility(View.GONE);
            }
            btn_close.setOnClickListener(null);
        }
        // Undoes the bridge registration and route listener set in createView.
        JSBridgeLive.clear();
        AiLiveApi.setRouteListener(null);
        AiLiveApi.reset();
        // Anything that touches the engine or route after this point, such as setupAccept, would
        // hit null.
        zeGoEngine = null;
        route = null;
    }

    @Override
    public void onRemotePlayStateUpdate(boolean isPlaying) {
        // Only a false state hides the teacher loading view. A true state changes nothing, and the
        // view is never shown again here.
        if (teacher_load_layout != null && !isPlaying) {
            teacher_load_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocalPlayStateUpdate(boolean isPlaying) {
        // Same rule for the student loading view, driven by the local play state.
        if (student_load_layout != null && !isPlaying) {
            student_load_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public ToolbarHelper getToolBarHelper() {
        // This stage supplies no toolbar.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStarsChange(int type, int stars) {

    }
}
