/*
 * Drives a landscape live-lesson screen from launch to teardown. create builds AiData from the
 * launching intent, inflates the layout and creates AiModule and the call, live and optional debug
 * stages. It may also start screen recording, depending on the start type and free storage, and it
 * arms a 15-second timeout that ends the session when nothing connects or is accepted. Lifecycle
 * calls are forwarded to the stages, the recorder and the shared ViewState. Session callbacks
 * (accept, reject, cancel, hang up, end) all lead to onFinish. Status tips appear in a timed
 * banner, and tips that arrive while one is showing are queued and shown head-first by
 * showViewQueue.
 */
package com.quavovo.ailive.presenter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextSwitcher;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.live.activity.EngineActivity;
import com.cytetor.live.presenter.MediaPresenter;
import com.cytetor.live.quick.pad.TipsEventManager;
import com.cytetor.live.state.OnLiveStateListener;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.record.RecordSendTask;
import com.cytetor.record.base.LiveRecordPresenter;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.tips.TipItem;
import com.cytetor.rtc.util.WebCallRecordCompat;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.quavovo.ailive.AiSizeCompat;
import com.quavovo.ailive.R;
import com.quavovo.ailive.hybrid.AiWebDialog;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.panel.CallStage;
import com.quavovo.ailive.module.panel.LiveStage;
import com.quavovo.ailive.module.panel.Stage;
import com.quavovo.ailive.module.panel.impl.CallStageImpl;
import com.quavovo.ailive.module.panel.impl.DebugStageImpl;
import com.quavovo.ailive.module.panel.impl.LiveStageImpl;
import com.quavovo.ailive.record.AiRecordPresenter;
import com.quavovo.ailive.state.ViewState;
import com.quavovo.ailive.task.HideTask;
import com.quavovo.ailive.task.OnHideListener;
import com.quavovo.ailive.view.ViewFactoryImpl;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.analytics.event.impl.LessonEvent;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.JSONCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.zego.ve.Log;

import drl.arch.logger.TLog;

import java.util.ArrayList;
import java.util.List;

public class AiLivePresenter extends MediaPresenter implements OnLiveStateListener, OnHideListener, View.OnClickListener {
    final String TAG = "AiLivePresenter";
    /**
     * Set when create runs; destroyState sets endTime, and destroy logs the difference as the
     * class time.
     */
    private long startTime;
    private long endTime;
    /**
     * Set by the first onFinish. It stops the join timeout from ending the session, and onFinish
     * returns early when it is set and the activity is already destroyed.
     */
    private boolean finishFlag = false;
    private TextSwitcher statusTips;
    private ViewGroup status_layout;
    private View rootView;
    private AiData data;
    private AiModule module;
    LiveRecordPresenter mRecordPresenter;
    /**
     * Exists only when recording was requested but free storage was at or below the minimum.
     * onAcceptSession queues it, and destroyTask drops it.
     */
    private Runnable minStorageTask = null;
    /**
     * Runs 15000 ms after create and ends the session with reason -1 only if RTS is not connected,
     * finishing has not started and onAcceptStartDownload has not set userAccept. Because
     * onEndSession reports only reasons above -1, this timeout never reaches
     * getState().onEndLesson.
     */
    Runnable callUiJoinTimeOutTask = new Runnable() {
        @Override
        public void run() {
            boolean rtsState = EngineActivity.isRTS_CONNECTED();
            if (!rtsState) {
                if (!finishFlag) {
                    if (!userAccept) {
                        onEndSession(-1, "auto-callui-no-action-timeout");
                    }
                }
            }
        }
    };
    private boolean userAccept = false;
    private ViewSwitcher.ViewFactory viewFactory;
    /**
     * Plain tips stay visible for 5000 ms; tips that carry an action stay for 10000 ms.
     */
    private final long HIDE_TOAST = 5000;
    private final long HIDE_ACTION_TOAST = 10000;
    /**
     * Pending hide for the banner now on screen. hideStatusTips acts only while this is non-null,
     * and each new banner cancels the previous one first.
     */
    private HideTask mHideTask;
    /**
     * Tips that arrived while the banner was visible, kept in arrival order; showViewQueue always
     * takes index 0.
     */
    private List<TipItem> toastQueue = new ArrayList<>();
    /**
     * Default banner background, used when a tip's own color is 0.
     */
    private int tipsColor;
    private View btn_actionbar_back_ailive;

    private CallStage callPanel;
    private LiveStage livePanel;
    /**
     * Stays null unless this is a debug build and module.aiDebug is set, so the Stage helper calls
     * can receive a null debug panel.
     */
    private Stage debugPanel;
    /**
     * Singleton fetched here; destroy calls destroy() on it and then ViewState.release().
     */
    private ViewState mViewState;

    public AiLivePresenter() {
        super();
        mViewState = ViewState.getInstance();
    }

    @Override
    public void create(Bundle savedInstanceState) {
        Window window = getActivity().getWindow();
        // Cutout use is first set to NEVER. setLandscape below switches it to SHORT_EDGES on
        // devices with bangs, and the phone branch sets SHORT_EDGES on API 28 and up regardless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
        }

        // The pad flag goes into AiData. Both branches lock landscape and inflate the same layout;
        // only the pad branch touches the TipsEventManager singleton.
        boolean pad = LiveCompat.isPad(getActivity());
        startTime = System.currentTimeMillis();
        L.i(TAG, "create", ",pad=", pad);
        L.i(TAG, "create", ",isLandscape=", LiveCompat.isLandscape(getActivity()));
        L.i(TAG, "create", ",isPhysicalLandscape=", LiveCompat.isPhysicalLandscape(getActivity()));
        data = new AiData(getIntent(), pad);
        if (pad) {
            TipsEventManager.getInstance();
            setLandscape();
            this.setContentView(R.layout.lib_ailvie_phone_v1);
        } else {
            setLandscape();
            this.setContentView(R.layout.lib_ailvie_phone_v1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                // On API 28 and up this replaces the black background that setLandscape just set.
                // It applies only when the splash theme is "joy" or "quavovo"; any other theme keeps
                // black.
                if (TextUtils.equals(Lite.appConf.getSplashTheme(), "joy")) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E50012")));
                } else if (TextUtils.equals(Lite.appConf.getSplashTheme(), "quavovo")) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3891CD")));
                }
            }
        }


        // This root is handed to every stage, which looks up its own views under it.
        rootView = findViewById(R.id.ailve_home_layout);

        //以下是显示状态的
        status_layout = (ViewGroup) findViewById(R.id.status_layout);
        statusTips = (TextSwitcher) findViewById(R.id.tv_status);
        btn_actionbar_back_ailive = findViewById(R.id.btn_actionbar_back_ailive);

        // On study devices the banner's action button gets a 60 dp minimum touch size, converted
        // with the display density; at density 2.0 that is 120 px.
        if (HomeCompat.isIsStudyDevices()) {
            int float_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
            btn_actionbar_back_ailive.setMinimumWidth(float_size);
            btn_actionbar_back_ailive.setMinimumHeight(float_size);
        }

        viewFactory = new ViewFactoryImpl();
        // The switcher may be absent from the layout; when it is present, the factory supplies its
        // child views.
        if (statusTips != null) {
            this.statusTips.setFactory(viewFactory);
        }
        // Despite its name, this button serves as the banner's action button; onClick reads the
        // TipItem stored in its tag.
        btn_actionbar_back_ailive.setOnClickListener(this);

        // The module must exist before the stages, because each stage is built with it.
        this.module = new AiModule(getActivity(), this, this, this.data);

        // The lesson id is stored in the shared state so later analytics events can read it
        // through getLessonId.
        getState().setLessonId(this.data.lessonNo);

        callPanel = new CallStageImpl(this.data, this.module, rootView);
        livePanel = new LiveStageImpl(this.data, this.module, rootView);
        if (AppConf.debug && module.aiDebug) {
            debugPanel = new DebugStageImpl(this.data, this.module, rootView);
        }

        tipsColor = ContextCompat.getColor(getActivity(), R.color.ailvie_status_background);

        // Every stage creates its views once, here, before any resume.
        Stage.callCreateView(callPanel, livePanel, debugPanel);

        //禁刘海屏
        AiSizeCompat.setupLayout(getActivity());

        long availableExternalSize = StorageUtil.getAvailableExternalSize(true);
        L.i(TAG, StringCompat.string("AvailableExternalSize:", availableExternalSize));

        // Recording is set up at most once per presenter.
        if (mRecordPresenter == null) {
            ApolloCompat.enable("ai.record.ksvc_v2", false);
            // The free-space threshold comes from remote config with a default of 1024 and is
            // compared directly against the value from StorageUtil.
            long minStorage = ApolloCompat.readConfLong("rtc.record.min.storage", 1024);
            // Start types "1", "2" and "3" enable recording, and "3" also forces quality 4. Any
            // other value, including null, leaves recording off, because TextUtils.equals accepts
            // null.
            boolean recordDoubleSize = TextUtils.equals(this.data.startType, "3");

            boolean recordOn = TextUtils.equals(this.data.startType, "1") || TextUtils.equals(this.data.startType, "2") || recordDoubleSize;
            // Example: startType "3", recordScreen true and 5000 free against 1024 builds
            // AiRecordPresenter with quality 4. With only 500 free, the user sees a toast instead,
            // and an "err110" report is prepared to be sent once the session is accepted.
            if (data.recordScreen && recordOn) {
                if (availableExternalSize > minStorage) {
                    int screenQuality = this.data.recordQuality;
                    if (recordDoubleSize) {
                        screenQuality = 4;
                    }
                    mRecordPresenter = new AiRecordPresenter(getActivity(), module, this.data.lessonNo, this.data.lesson_start_time, this.data.teacherId, screenQuality);
                    mRecordPresenter.create(savedInstanceState);
                } else {
                    showToast(R.string.label_rtc_record_min_storage, Toast.LENGTH_LONG);
                    minStorageTask = new Runnable() {
                        @Override
                        public void run() {
                            RecordSendTask.reportRecordVideoInfo(data.lessonNo, data.teacherId, AccountCompat.getAccountUid(), data.lesson_start_time, "err110");
                        }
                    };
                }
            }
        }

        // Without a task runner no timeout is armed, so only user actions end the session.
        if (Lite.task != null) {
            Lite.task.uiTime(15000L, callUiJoinTimeOutTask);
        }
    }


    @Override
    public void onClick(View v) {
        // The tag is set when a banner with an action is shown; a null tag or an unknown action
        // does nothing. "exit" finishes the session. "openWebView" opens a fullscreen web dialog
        // built from the tip's JSON fields.
        if (v.getId() == R.id.btn_actionbar_back_ailive) {
            TipItem tipItem = (TipItem) v.getTag();
            if (tipItem != null) {
                if (TextUtils.equals(tipItem.action, "exit")) {
                    module.session.onFinishSession();
                } else if (TextUtils.equals(tipItem.action, "openWebView")) {
                    JSONObject data = tipItem.data;
                    if (data != null) {
                        AiWebDialog dialog = new AiWebDialog(module.activity, R.style.color_dialog_fullscreen);
                        dialog.setUrl(JSONCompat.readString("url", data), JSONCompat.readString("h5appid", data), JSONCompat.readString("h5appindex", data), JSONCompat.readString("h5apppath", data), JSONCompat.readString("h5parameter", data));
                        dialog.show();
                    }
                    // Runs even when the tip carried no data, and passing true also discards every
                    // queued tip.
                    module.views.hideStatusTips(true);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Delegates to the no-argument overload, so the recorder and layout are updated the same
        // way however the change arrives.
        onConfigurationChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void resume() {
        L.i(TAG, "resume");
        if (mRecordPresenter != null) {
            // On resume the recorder goes before the stages; pause and stop reverse this, handling
            // the stages before the recorder.
            mRecordPresenter.resume();
        }
        Stage.callResume(livePanel, callPanel, debugPanel);

        getState().updateUiState(true);

        mViewState.resume();
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
        Stage.callPause(livePanel, callPanel, debugPanel);

        if (mRecordPresenter != null) {
            mRecordPresenter.pause();
        }
        mViewState.pause();
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
        Stage.callStop(livePanel, callPanel, debugPanel);

        if (mRecordPresenter != null) {
            mRecordPresenter.stop();
        }
        mViewState.stop();
    }

    @Override
    public void onActivityFinish() {
    }

    void destroyState() {
        L.i(TAG, "destroyState");
        endTime = System.currentTimeMillis();
    }

    /**
     * Stages are destroyed and dropped. acceptView and onFinish check them for null, so they skip
     * stages after this point.
     */
    void destroyPanel() {
        L.i(TAG, "destroyPanel");
        Stage.callDestroy(callPanel, debugPanel, livePanel);
        callPanel = null;
        debugPanel = null;
        livePanel = null;
    }

    /**
     * releaseSession only logs. The RTM client is then detached: its listeners are cleared before
     * leaving so no callbacks arrive mid-teardown, and the channel id is read first because
     * setChannelID(null) clears it before endSession needs it.
     */
    void destroyEngine() {
        L.i(TAG, "destroyEngine++");
        this.releaseSession();

        IRtmClient rtmClient = IRtmClient.getInstance();
        if (rtmClient != null) {
            String channel = rtmClient.getChannelID();
            rtmClient.setOnCallRouteListener(null);
            rtmClient.setOnChannelJoinListener(null);
            if (rtmClient.getChannelJoined()) {
                rtmClient.leaveChannel(channel);
            }
            rtmClient.setChannelID(null);
            rtmClient.setChannelCallAccount(null);
            rtmClient.setCallUiTimeOut(false);
            rtmClient.endSession(channel);
        }
        L.i(TAG, "destroyEngine--");
    }

    /**
     * After this, data is null; onAcceptStartDownload and onRejectSession check for that before
     * reading it.
     */
    void destoryContainer() {
        L.i(TAG, "destoryContainer");
        if (module != null) {
            module.destroy();
            module = null;
        }
        if (data != null) {
            data = null;
        }
    }

    void destroyMedia() {
        L.i(TAG, "destroyMedia");
        SoundPlayer.destroy();
    }

    /**
     * Removing the pending timeout prevents it from calling onEndSession after the panels are
     * gone.
     */
    void destroyTask() {
        L.i(TAG, "destroyTask");
        minStorageTask = null;
        if (Lite.task != null && callUiJoinTimeOutTask != null) {
            Lite.task.uiRemove(callUiJoinTimeOutTask);
        }
        callUiJoinTimeOutTask = null;
    }

    @Override
    public void destroy() throws DestroyException {
        // Teardown runs in a fixed order: task, state, panel, engine, container, media. The task
        // goes first so the timeout cannot reach livePanel after destroyPanel.
        super.destroy();
        L.i(TAG, "destroy");
        if (btn_actionbar_back_ailive != null) {
            btn_actionbar_back_ailive.setOnClickListener(null);
        }
        mViewState.destroy();

        destroyTask();
        destroyState();
        destroyPanel();
        destroyEngine();
        destoryContainer();
        destroyMedia();

        ViewState.release();

        // For example, a start at 1000 ms and an end at 61000 ms logs 60000 ms, formatted by
        // DataUtil.foramtTime.
        L.i(TAG, "classTime->", DataUtil.foramtTime(endTime - startTime));

        // The recorder is torn down last; a DestroyException is printed, not rethrown. The
        // reference is kept when the recorder reports that the user accepted and dropped
        // otherwise.
        if (mRecordPresenter != null) {
            try {
                mRecordPresenter.destroy();
            } catch (DestroyException e) {
                e.printStackTrace();
            }
            if (!mRecordPresenter.isUserAccept()) {
                mRecordPresenter = null;
            }
        }

        if (status_layout != null) {
            status_layout.removeAllViews();
        }
        if (viewFactory != null) {
            viewFactory = null;
        }
        TLog.comment();
    }

    @Override
    public boolean isVideo() {
        // Always true; the presenter is treated as a video session.
        return true;
    }

    @Override
    public int getLayoutId() {
        // Returns 0 because create inflates the layout itself through setContentView.
        return 0;
    }

    @Override
    public void onConfigurationChanged() {
        // After any configuration change the recorder is notified first, and then the layout is
        // recomputed for the new size.
        if (mRecordPresenter != null) {
            mRecordPresenter.onConfigurationChanged();
        }
        AiSizeCompat.setupLayout(getActivity());
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult");
        // An exception from any of the three handlers is printed and the remaining handlers are
        // skipped; the method always returns false.
        try {
            livePanel.onActivityResult(requestCode, resultCode, data);
            callPanel.onActivityResult(requestCode, resultCode, data);
            if (mRecordPresenter != null) {
                mRecordPresenter.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; the permission results are not examined.
        Log.e("EngineActivity", "检测权限是否开启");
    }

    @Override
    public void logout() {
        try {
            // Reason 5 makes onEndSession also shut down UpLoadManager. Any exception here is
            // ignored.
            onEndSession(5, "logoutAccount");
        } catch (Exception e) {
        }
    }


    /**
     * On API 28+ devices with bangs, the window is laid out into the short edges. Landscape is
     * requested unless the screen is already landscape both logically and physically, and the
     * background is always reset to black.
     */
    private void setLandscape() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && StatusBarCompat.isBangs(this.getActivity())) {
            try {
                Window window = this.getActivity().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            } catch (Exception e) {
            }
        }

        if (!LiveCompat.isLandscape(getActivity()) || !LiveCompat.isPhysicalLandscape(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    /**
     * Example: a hang-up passes reason 1, which is reported to the lesson state. RTC state is then
     * set to false, the live stage leaves its channel and the screen finishes. Reason -1 skips the
     * report.
     */
    @Override
    public void onEndSession(int reason, String message) {
        if (reason > -1) {
            getState().onEndLesson(reason);
        }
        if (reason == 5) {
            UpLoadManager.getInstance().onDestroy();
        }
        L.i(TAG, "onEndSession->action=", reason, " desc=", message);
        TLog.error(TAG, "onEndSession", "action=", reason, " desc=", message);

        getState().updateRtcState(false);
        livePanel.leaveChannel();
        onFinish();
    }

    @Override
    public void onAcceptPreloading() {
        L.i(TAG, "onAccectPreloading");
        // Forwarded only to the live stage; the call stage is not involved in preloading.
        livePanel.onAccectPreloading();
    }

    @Override
    public void onAcceptView() {
        //禁刘海屏
        AiSizeCompat.setupLayout(getActivity());
        this.acceptView();
    }

    @Override
    public void onAcceptSession() {
        // Marks RTC as active, lays out the accepted view and clears pending notifications. It
        // then queues the low-storage report if one was prepared and tells the recorder the
        // session began.
        getState().updateRtcState(true);
        this.onAcceptView();

        Push push = Push.getInstance();
        if (push != null) {
            push.clearNotifications();
        }
        if (minStorageTask != null) {
            Lite.task.queueTask(minStorageTask);
        }
        if (mRecordPresenter != null) {
            mRecordPresenter.onAccept();
        }
    }

    @Override
    public void onAcceptStartDownload() {
        getState().updateRtcState(true);
        // Setting this disarms the join timeout.
        userAccept = true;
        Push push = Push.getInstance();
        if (push != null) {
            push.clearNotifications();
        }
        setLandscape();

        SoundPlayer.instance().stop();

        // These defaults are reported when data has already been released.
        String due_teacher_whiteboard = "0";
        String webBoardUri = "none";
        if (data != null) {
            due_teacher_whiteboard = data.webBoardType;
            webBoardUri = data.webBoardUri;
        }

        // The accept analytics event is type 1 and carries the whiteboard URI and type, tagged
        // with the stored lesson id.
        LessonEvent lessonEvent = LessonEvent.build(1, webBoardUri, due_teacher_whiteboard);
        lessonEvent.setLid(getState().getLessonId());
        ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson", null, lessonEvent.toJSONObject()));
    }


    @Override
    public void onRejectSession() {
        // The screen finishes first. The type 4 rejection event is then reported only if data is
        // still held.
        rejectSession();
        if (data != null) {
            LessonEvent lessonEvent = LessonEvent.build(4);
            lessonEvent.setLid(getState().getLessonId());
            ALSCompat.reportEvent(LogEventCompat.buildLogger("lesson", null, lessonEvent.toJSONObject()));
        }
    }

    @Override
    public void onCancelSession() {
        getState().updateRtcState(false);
        // The cancellation is saved to the web-call record before the screen finishes.
        WebCallRecordCompat.saveStudentCancelSession(data.teacherName, data.lessonNo);
        cancelSession();
    }

    @Override
    public void onHangUpSession() {
        // The hang-up is recorded and then ends the session with reason 1.
        WebCallRecordCompat.saveStudentEndSession(data.teacherName, data.lessonNo);
        onEndSession(1, "user-click");
    }

    @Override
    public void onFinishSession() {
        onFinish();
    }

    /**
     * Every stage gets acceptView before any stage gets acceptLive, so all views are in place
     * before the live content starts. setLandscape can run twice when both orientation checks
     * fail.
     */
    private void acceptView() {
        if (!LiveCompat.isLandscape(getActivity())) {
            setLandscape();
        }
        if (!LiveCompat.isPhysicalLandscape(getActivity())) {
            setLandscape();
        }
        if (callPanel != null) {
            callPanel.acceptView();
        }
        if (livePanel != null) {
            livePanel.acceptView();
        }
        if (callPanel != null) {
            callPanel.acceptLive();
        }
        if (livePanel != null) {
            livePanel.acceptLive();
        }
        SoundPlayer.instance().stop();
    }

    private void rejectSession() {
        L.i(TAG, "user-click-rejectSession");
        this.onFinish();
    }

    private void cancelSession() {
        L.i(TAG, "cancelSession()");
        this.onFinish();
    }

    private void releaseSession() {
        if (EngineActivity.isRTS_CONNECTED()) {
            L.i(TAG, "-->releaseSession()");
        }
    }

    private void onFinish() {
        L.i(TAG, "onFinish()");
        // The web view is disposed and sound stopped on every call, even repeated ones.
        if (livePanel != null) {
            livePanel.disposeWebView();
        }
        SoundPlayer.instance().stop();
        // A repeated call returns here only once the activity is destroyed; otherwise it proceeds
        // and calls finish again.
        if (finishFlag && ActivityUtil.isDestroyed(getActivity())) {
            return;
        }
        finishFlag = true;

        // The home screen is launched by intent action only on non-study devices and only if the
        // activity is not already finishing.
        if (!HomeCompat.isIsStudyDevices() && !getActivity().isFinishing()) {
            Intent intent = new Intent("com.quavovo.main.home");
            this.getActivity().startActivity(intent);
        }
        this.getActivity().finish();
    }

    @Override
    public void onLiveStateChange(int state) {
        // Codes 1 (on), 2 (off) and 4 (not detected) update the headset flag; any other code, such
        // as 3, is ignored.
        if (state == 1) {
            //on
            SoundPlayer.setHeadsetOn(true);
        } else if (state == 2) {
            //off
            SoundPlayer.setHeadsetOn(false);
        } else if (state == 4) {
            //not-detected
            SoundPlayer.setHeadsetOn(false);
        }
    }

    @Override
    public void showStatusTips(final String tips, final String action, final JSONObject data, final String tipColor) {
        L.i(TAG, "showStatusTips->", tips, ",action=", action, ",data=", data, ",color=", tipColor);
        // Views must be touched on the main thread, so calls from other threads are posted to the
        // UI task runner.
        if (SystemUtil.isMainThread()) {
            this.showStatusTipsImpl(tips, action, data, tipColor);
        } else {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    AiLivePresenter.this.showStatusTipsImpl(tips, action, data, tipColor);
                }
            });
        }
    }

    /**
     * While a banner is visible, new tips are only queued, and the decision rests on visibility
     * rather than mHideTask. Otherwise the tip is shown at once. Example: action "exit" gives a
     * 10000 ms banner with the button visible and tagged; an empty action gives 5000 ms with the
     * button gone.
     */
    private void showStatusTipsImpl(String msg, String action, JSONObject data, String tipColor) {
        if (status_layout != null && statusTips != null) {
            if (status_layout.getVisibility() == View.VISIBLE) {
                toastQueue.add(TipItem.build(msg, action, data, tipColor));
            } else {
                if (mHideTask != null) {
                    Lite.task.uiRemove(mHideTask);
                    mHideTask = null;
                }
                long timer = HIDE_TOAST;
                if (!TextUtils.isEmpty(action)) {
                    timer = HIDE_ACTION_TOAST;
                }
                TipItem tipItem = TipItem.build(msg, action, data, tipColor);
                // A tip color of 0 falls back to the default tipsColor.
                if (tipItem.color != 0) {
                    status_layout.setBackgroundColor(tipItem.color);
                } else {
                    status_layout.setBackgroundColor(tipsColor);
                }
                if (!TextUtils.isEmpty(tipItem.action)) {
                    btn_actionbar_back_ailive.setTag(tipItem);
                    btn_actionbar_back_ailive.setVisibility(View.VISIBLE);
                } else {
                    btn_actionbar_back_ailive.setTag(null);
                    btn_actionbar_back_ailive.setVisibility(View.GONE);
                }
                statusTips.setText(msg);
                status_layout.setVisibility(View.VISIBLE);
                HideTask task = new HideTask(status_layout, this);
                Lite.task.uiTime(timer, task);
                mHideTask = task;
            }
        }
    }

    @Override
    public void hideStatusTips(boolean clear) {
        if (mHideTask != null) {
            Lite.task.uiRemove(mHideTask);
            mHideTask = null;
            if (clear) {
                toastQueue.clear();
            }
            status_layout.setVisibility(View.GONE);
            statusTips.setText("");
            btn_actionbar_back_ailive.setTag(null);
            btn_actionbar_back_ailive.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasNextShow() {
        if (toastQueue != null && toastQueue.size() > 0) {
            L.i(TAG, "hasStatusTipsNext->size=", toastQueue.size());
            return true;
        }
        return false;
    }

    @Override
    public void showViewQueue() {
        // Shows the oldest queued tip with the same timing, color and button rules as
        // showStatusTipsImpl, then removes it from the queue. With an empty queue, the banner is
        // simply hidden.
        if (status_layout != null) {
            if (toastQueue.size() > 0) {
                if (mHideTask != null) {
                    Lite.task.uiRemove(mHideTask);
                    mHideTask = null;
                }
                TipItem tipItem = toastQueue.get(0);
                long timer = HIDE_TOAST;
                if (!TextUtils.isEmpty(tipItem.action)) {
                    timer = HIDE_ACTION_TOAST;
                }
                if (tipItem.color != 0) {
                    status_layout.setBackgroundColor(tipItem.color);
                } else {
                    status_layout.setBackgroundColor(tipsColor);
                }
                if (!TextUtils.isEmpty(tipItem.action)) {
                    btn_actionbar_back_ailive.setTag(tipItem);
                    btn_actionbar_back_ailive.setVisibility(View.VISIBLE);
                } else {
                    btn_actionbar_back_ailive.setTag(null);
                    btn_actionbar_back_ailive.setVisibility(View.GONE);
                }
                statusTips.setText(tipItem.body);
                status_layout.setVisibility(View.VISIBLE);
                HideTask task = new HideTask(status_layout, this);
                Lite.task.uiTime(timer, task);
                mHideTask = task;
                toastQueue.remove(0);
            } else {
                status_layout.setVisibility(View.GONE);
            }
        }
    }
}
