/*
 * Runs the call panel of a live lesson: on creation it shows an incoming-call prompt or an
 * outgoing-call screen from the shared AiData, then turns RTM call-route callbacks and button
 * clicks into accept, reject, cancel and end events on the module's session. Accepting moves to a
 * download view and makes this stage the downloader's progress listener. Progress drives the bar
 * and tip text, crossing a threshold lets the session preload, and completion tells the session to
 * accept. When the peer accepts, a timeout task is posted on a view, and onDestroy removes it and
 * detaches every listener this stage set.
 */
package com.quavovo.ailive.module.panel.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.live.activity.EngineActivity;
import com.cytetor.rtc.SoundPlayer;
import com.cytetor.rtc.util.WebCallRecordCompat;
import com.quavovo.ailive.R;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.panel.CallStage;
import com.quavovo.client.rtm.IRtmClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.download.Downloader;
import com.quavovo.hybrid.download.OnProgressListener;

/**
 * Acts as the call-route listener for the RTM client and the progress listener for the module
 * downloader, so its callbacks can arrive from outside the click path.
 */
public class CallStageImpl extends CallStage implements View.OnClickListener, OnProgressListener {
    String TAG = "CallStage";

    /**
     * 登陆/会话提示文字
     */
    private TextView sessionStepText;

    private TextView nameText;

    /**
     * 通话界面相关组件
     */
    private View startSessionLayout;

    View accept_session_layout;
    View reject_layout;
    View end_session_layout;

    /**
     * 接受会话开始下载
     */
    private View start_download_layout;
    private View calleeAckLayout;
    private View call_ing_ack_layout;

    private ImageView acceptBtn;

    private ImageView rejectBtn;

    private ImageView endSessionBtn;

    private ProgressBar progressbarDownlaod;

    private TextView tv_download_tips;

    /**
     * Format string for the download tip; it receives the percent text built elsewhere, for
     * example "0%" at start or "45%" during progress.
     */
    String download_tips = getActivity().getString(R.string.text_download_tips);

    /**
     * 是否虚拟教师
     */
    private boolean virtualDownload;

    /**
     * Registers for call-route callbacks only when the RTM singleton exists; with no client none
     * of the onCall/onInvite/close/reject callbacks below are reached through it.
     */
    public CallStageImpl(AiData data, AiModule module, View layout) {
        super(data, module, layout);
        IRtmClient rtmClient = IRtmClient.getInstance();
        if (rtmClient != null) {
            rtmClient.setOnCallRouteListener(this);
        }
    }

    @Override
    public void createView() {
        start_download_layout = findViewById(R.id.start_download_layout);
        startSessionLayout = findViewById(R.id.start_session_layout);
        accept_session_layout = findViewById(R.id.accept_session_layout);
        end_session_layout = findViewById(R.id.end_session_layout);
        reject_layout = findViewById(R.id.reject_layout);
        sessionStepText = (TextView) findViewById(R.id.session_step_text);
        nameText = ((TextView) findViewById(R.id.name));

        calleeAckLayout = findViewById(R.id.callee_ack_layout);
        call_ing_ack_layout = findViewById(R.id.call_ing_ack_layout);

        acceptBtn = (ImageView) findViewById(R.id.accept);
        rejectBtn = (ImageView) findViewById(R.id.reject);
        endSessionBtn = (ImageView) findViewById(R.id.end_session);

        // The bar and tip are looked up inside the download layout, so that layout must be present
        // in the inflated view before these lookups run.
        progressbarDownlaod = (ProgressBar) start_download_layout.findViewById(R.id.progressbar_download);
        tv_download_tips = (TextView) start_download_layout.findViewById(R.id.tv_download_tips);

        // Incoming calls branch on startType: "1" shows the accept/reject prompt and plays a
        // sound, "2" and "3" skip the prompt and run the same steps as the accept button, and any
        // other value leaves the views as inflated; outgoing calls show the start-session screen.
        if (getData().isIncoming) {
            String startType = getData().startType;
            if (TextUtils.equals(startType, "1")) {
                incoming();
                // The player used here is released by SoundPlayer.destroy() in onDestroy.
                SoundPlayer.instance().play(10);
            } else if (TextUtils.equals(startType, "2")) {
                //直接接受并开始下载
                calleeAckLayout.setVisibility(View.GONE);
                call_ing_ack_layout.setVisibility(View.VISIBLE);
                startSessionLayout.setVisibility(View.GONE);
                // The session learns of the acceptance before the downloader starts, and the
                // listener is attached before start() so progress from the first report reaches
                // this stage.
                getModule().session.onAcceptStartDownload();
                start_download_layout.setVisibility(View.VISIBLE);
                Downloader downloader = getModule().downloader;
                downloader.setOnProgressListener(this);
                downloader.start();
            } else if (TextUtils.equals(startType, "3")) {
                //直接接受并开始下载
                calleeAckLayout.setVisibility(View.GONE);
                call_ing_ack_layout.setVisibility(View.VISIBLE);
                startSessionLayout.setVisibility(View.GONE);
                getModule().session.onAcceptStartDownload();
                start_download_layout.setVisibility(View.VISIBLE);
                //下载资源初始化
                Downloader downloader = getModule().downloader;
                downloader.setOnProgressListener(this);
                downloader.start();

            }
        } else {
            outgoing();
        }

        if (tv_download_tips != null) {
            // Shows "0%" until the first progress callback replaces it.
            tv_download_tips.setText(String.format(download_tips, "0%"));
        }

        //设置监听
        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        endSessionBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Detached first so the downloader stops calling onDownloadProgress or onDownloadComplete
        // on a stage that is being torn down.
        getModule().downloader.setOnProgressListener(null);

        super.onDestroy();

        // A copy already posted with postDelayed is removed first, so it cannot run after destroy.
        if (call_ing_ack_layout != null) {
            call_ing_ack_layout.removeCallbacks(rtsTimeOutTask);
        }
        rtsTimeOutTask = null;

        if (acceptBtn != null) {
            acceptBtn.setOnClickListener(null);
        }
        if (rejectBtn != null) {
            rejectBtn.setOnClickListener(null);
        }
        if (endSessionBtn != null) {
            endSessionBtn.setOnClickListener(null);
        }

        // Releases the sound player that the incoming prompt may have started.
        SoundPlayer.destroy();
    }

    /**
     * 重置开始会话界面，对话图片
     */
    void resetStartSessionImage() {
        // Passing resource id 0 clears both the image and the background, dropping the call
        // picture once the start-session layout is hidden.
        ImageView call_img = (ImageView) startSessionLayout.findViewById(R.id.session_to_background);
        if (call_img != null) {
            call_img.setImageResource(0);
            call_img.setBackgroundResource(0);
        }
    }

    @Override
    public void acceptView() {
        startSessionLayout.setVisibility(View.GONE);
        resetStartSessionImage();
    }

    @Override
    public void acceptLive() {
    }

    private void incoming() {
        // The extra is read only for the log line; a missing sessionInfo logs null.
        String extra = (getData().sessionInfo == null) ? null : getData().sessionInfo.getExtra();
        L.i(TAG, "incoming session, extra=", extra);
        initIncomingSessionViews();
    }

    private void outgoing() {
        initStartSessionViews();
        startSession();
    }

    /**
     * Outgoing layout: the end button and end layout are visible, while the callee prompt, accept
     * and reject layouts are hidden.
     */
    private void initStartSessionViews() {
        initAccountInfoView();
        sessionStepText.setText(R.string.start_session);

        calleeAckLayout.setVisibility(View.GONE);
        endSessionBtn.setVisibility(View.VISIBLE);
        startSessionLayout.setVisibility(View.VISIBLE);

        if (accept_session_layout != null) {
            accept_session_layout.setVisibility(View.GONE);
        }
        if (reject_layout != null) {
            reject_layout.setVisibility(View.GONE);
        }
        if (end_session_layout != null) {
            end_session_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Incoming layout is the mirror of the outgoing one: accept and reject are visible, and the
     * end button and end layout are hidden.
     */
    private void initIncomingSessionViews() {
        initAccountInfoView();
        sessionStepText.setText(R.string.receive_session);
        if (accept_session_layout != null) {
            accept_session_layout.setVisibility(View.VISIBLE);
        }
        if (reject_layout != null) {
            reject_layout.setVisibility(View.VISIBLE);
        }
        if (end_session_layout != null) {
            end_session_layout.setVisibility(View.GONE);
        }
        calleeAckLayout.setVisibility(View.VISIBLE);
        endSessionBtn.setVisibility(View.GONE);
        startSessionLayout.setVisibility(View.VISIBLE);
    }

    private void initAccountInfoView() {
        String name = getData().teacherName;
        nameText.setText(name);
    }

    /**
     * Nothing here writes this field, so it stays 0 and the timeout task ends the session once it
     * fires unless RTS is already connected.
     */
    private int acceptRtsSucc = 0;
    /**
     * Posted 15 s after the peer accepts. If acceptRtsSucc is still 0 and RTS is not connected by
     * then, it shows a toast and ends the session.
     */
    Runnable rtsTimeOutTask = new Runnable() {
        @Override
        public void run() {

            if (acceptRtsSucc == 0 && !EngineActivity.isRTS_CONNECTED()) {

                Toast.makeText(getRootView().getContext(), "连接超时!", Toast.LENGTH_SHORT).show();
                getModule().session.onFinishSession();
            }

        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void startSession() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Accept hides the prompt and start-session views, notifies the session, shows the
        // download view and starts the download with this stage as listener.
        if (id == R.id.accept) {
            //接受会话(开始下载)
            calleeAckLayout.setVisibility(View.GONE);
            call_ing_ack_layout.setVisibility(View.VISIBLE);
            startSessionLayout.setVisibility(View.GONE);
            getModule().session.onAcceptStartDownload();
            start_download_layout.setVisibility(View.VISIBLE);
            Downloader downloader = getModule().downloader;
            downloader.setOnProgressListener(this);
            downloader.start();
        } else if (id == R.id.reject) {
            //拒绝会话
            getModule().session.onRejectSession();
        } else if (id == R.id.end_session) {
            //结束会话
            getModule().session.onCancelSession();
        }
    }

    @Override
    public void onCallError(final String channelID, final String account) {
        // Only outgoing calls react: a toast is shown and the session ends with code -1 plus a
        // text naming the channel and account.
        if (!getData().isIncoming) {
            getModule().views.showToast(R.string.call_error_offline, Toast.LENGTH_SHORT);

            String source = StringCompat.string("onCallError-->channelID:", channelID, ",account:", account);
            getModule().session.onEndSession(-1, source);
        }
    }

    @Override
    public void onInviteAcceptedByPeer(final String channelID, final String account) {

        if (getData().isIncoming) {
            // Both branches post the same work through Lite.task.ui: hide the prompt, show the
            // in-call view, arm the 15 000 ms timeout and tell the session to accept.
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    calleeAckLayout.setVisibility(View.GONE);
                    call_ing_ack_layout.setVisibility(View.VISIBLE);
                    call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15 * 1000);
                    getModule().session.onAcceptSession();
                }
            });

        } else {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    calleeAckLayout.setVisibility(View.GONE);
                    call_ing_ack_layout.setVisibility(View.VISIBLE);
                    call_ing_ack_layout.postDelayed(rtsTimeOutTask, 15 * 1000);
                    getModule().session.onAcceptSession();
                }
            });
        }
    }

    @Override
    public void rejectCall(String channelID, String account) {
        // Reject by the peer ends the session with code 1.
        String source = StringCompat.string("rejectCall-->channelID:", channelID, ",account:", account);
        getModule().session.onEndSession(1, source);
    }

    @Override
    public void onInviteEndByPeer(final String channelID, final String account) {
        // The channel to match is the session channel id for incoming calls (null without
        // sessionInfo) and roomId for outgoing ones; TextUtils.equals treats two nulls as equal,
        // so a null channelID matches a missing sessionInfo.
        String channel = getData().isIncoming ? ((getData().sessionInfo == null) ? null : (getData().sessionInfo.getChannelId()))
                :
                getData().roomId;
        if (TextUtils.equals(channelID, channel)) {
            // The teacher-ended record is saved before the end is posted to the UI task.
            saveTearcherEndSession();
            String source = StringCompat.string("onInviteEndByPeer-->channelID:", channelID, ",account:", account);
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    // The end code depends on the RTS state at the moment the posted task runs: 3
                    // when connected, otherwise 0.
                    int type = EngineActivity.isRTS_CONNECTED() ? 3 : 0;
                    getModule().session.onEndSession(type, source);
                }
            });
        }
    }

    void saveTearcherEndSession() {
        WebCallRecordCompat.saveTearcherEndSession(getData().teacherName, getData().lessonNo);
    }

    @Override
    public void closeCall(final String channelID, final String account) {
        final String source = StringCompat.string("closeCall-->channelID:", channelID, ",account:", account);

        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                // A closed call always ends with code 0, posted through the UI task.
                getModule().session.onEndSession(0, source);
            }
        });
    }

    @Override
    public void onDownloadType(boolean virtual) {
        // Stored for onDownloadProgress, where it selects the 10% or the 60% threshold.
        this.virtualDownload = virtual;
        L.i(TAG, "onDownloadType->", virtual);
    }

    @Override
    public void onDownloadStart() {
    }

    // 真人教师在下载完60%后允许进入课程，虚拟教师在下载10%后允许进入课程
    /**
     * 是否允许进入课程
     */
    private boolean acceptPreloading = false;
    @Override
    public void onDownloadProgress(int progress, int percent, int kBps) {
        // progress feeds the bar and percent feeds the tip text; they are separate parameters and
        // are used as given.
        progressbarDownlaod.setProgress(progress);
        if (tv_download_tips != null) {
            String percent_tips = StringCompat.string(percent, "%");
            tv_download_tips.setText(String.format(download_tips, percent_tips));
        }
        // acceptPreloading latches so onAcceptPreloading fires once: with a virtual download, 8%
        // does nothing, 12% fires it, and later reports skip this block; otherwise the trigger is
        // 60%.
        if (!acceptPreloading) {
            if (virtualDownload) {
                if (percent >= 10) {
                    acceptPreloading = true;
                    getModule().session.onAcceptPreloading();
                }
            } else {
                if (percent >= 60) {
                    acceptPreloading = true;
                    getModule().session.onAcceptPreloading();
                }
            }
            // Logged only while the latch was still open on entry, so the call that sets it logs
            // true and later calls log nothing.
            L.i(TAG, "onDownloadProgress->acceptPreloading=", acceptPreloading);

        }
    }

    @Override
    public void onDownloadComplete() {
        // Completion is posted to the UI task: it hides the download view, tells the session to
        // accept and detaches the listener, checking module and downloader for null.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                start_download_layout.setVisibility(View.GONE);

                AiModule module = getModule();
                if (module != null) {
                    module.session.onAcceptSession();
                    Downloader downloader = module.downloader;
                    if (downloader != null) {
                        downloader.setOnProgressListener(null);
                    }
                }
            }
        });
    }
}
