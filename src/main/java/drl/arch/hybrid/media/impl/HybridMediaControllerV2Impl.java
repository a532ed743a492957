/*
 * Plays audio for a hybrid web page and reports what happens back to the page. Calls from the page
 * (start, startAudio, pause, seekTo and others), taps on the optional panel's buttons and seek
 * bar, and notification or headphone broadcasts all lead into onPlayerActionImpl and onPlayerImpl,
 * which start, pause or resume the shared CoreAudioControl. The AudioControlListener callbacks
 * then update the panel's labels and progress bar, post events such as VideoStart, VideoPause and
 * VideoEnd to the page through getJsCallback, and record a playback state that may be shown as a
 * media notification. Mutable state shared by all paths is the playlist datas, playIndex, the
 * current audioEntity and the mediaPlayer flag, which records whether this controller believes
 * audio is playing. The constructor registers the broadcast receiver, and onDestroy unregisters it
 * and nulls datas, the listener and the runnables, so methods that use them cannot run after it.
 */
package drl.arch.hybrid.media.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.compat.ViewsCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.media.audio.AudioControlListener;
import com.quavovo.framework.media.audio.CoreAudioControl;
import com.quavovo.framework.media.audio.Playable;
import com.quavovo.framework.media.entity.AudioEntity;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.StringUtil;
import com.quavovo.framework.util.sys.ActivityUtil;

import drl.arch.hybrid.R;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.media.HybridMediaController;
import drl.arch.hybrid.media.notifications.MediaNotificationManager;
import drl.arch.hybrid.media.result.AudioResult;
import drl.arch.hybrid.ui.CordovaActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 声音播放 视频播放 公共实现
 */
public class HybridMediaControllerV2Impl extends HybridMediaController implements  SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private String TAG = "HybridMediaControllerV2Impl";
    //加载超时时间
    final long TIMEOUT = 10000;
    /**
     * Minimum gap in milliseconds between accepted panel taps in onClick. The test is strictly
     * greater, so a tap exactly 1000 ms after the last accepted one is still dropped.
     */
    public static final long TIME_INTERVAL = 1000;
    /**
     * Each action string is the app package plus ".intent.action." plus a suffix, so it is
     * specific to this app. The constructor adds all five to the intent filter, and
     * MediaNotificationReceiver compares incoming actions against these same constants.
     */
    public static final String BUTTON_PLAY = StringCompat.string(AppConf.pkg, ".intent.action.", "BUTTON_PLAY");
    public static final String BUTTON_PAUSE = StringCompat.string(AppConf.pkg, ".intent.action.", "BUTTON_PUSE");
    public static final String BUTTON_NEXT = StringCompat.string(AppConf.pkg, ".intent.action.", "BUTTON_NEXT");
    public static final String BUTTON_PREV = StringCompat.string(AppConf.pkg, ".intent.action.", "BUTTON_PREV");
    public static final String BUTTON_ACTION_STOP = StringCompat.string(AppConf.pkg, ".intent.action.", "BUTTON_ACTION_STOP");
    private String url;
    private String fileUrl;
    private String h5appId;
    private String openId;
    /**
     * 初始化基本参数
     * @param baseWebActivity 主Activity
     * @param panelView 声音播放界面
     * @param url current url
     * @param fileUrl chooseMedia file url
     * @param h5appId H5AppId
     * @param openId UserOpenId
     */
    public HybridMediaControllerV2Impl(CordovaActivity baseWebActivity, View panelView
            , String url, String fileUrl, String h5appId, String openId) {
        this.panelView = panelView;
        this.url = url;
        this.fileUrl = fileUrl;
        this.h5appId = h5appId;
        this.openId = openId;
        this.baseWebActivity = baseWebActivity;
        // The filter must hold every action before the receiver is registered below. It covers the
        // five notification buttons plus the system broadcast sent when audio output is about to
        // become noisy.
        mediaIntentFilter.addAction(BUTTON_PLAY);
        mediaIntentFilter.addAction(BUTTON_PAUSE);
        mediaIntentFilter.addAction(BUTTON_PREV);
        mediaIntentFilter.addAction(BUTTON_NEXT);
        mediaIntentFilter.addAction(BUTTON_ACTION_STOP);
        //监听声音插拔状态改变
        mediaIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        //监听通知栏按钮事件
        mMediaNotificationReceiver = new MediaNotificationReceiver(this);
        // Must run before the panel images are set below, because it fills the drawable ids those
        // calls use. Without it the ids would still be 0.
        initDrakDrawable();
        // A registration failure is only printed. The controller still plays, but it then gets no
        // notification-button or headphone events.
        try {
            this.baseWebActivity.registerReceiver(mMediaNotificationReceiver, mediaIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaNotificationManager = new MediaNotificationManager(this.baseWebActivity);
        // The player is taken from CoreAudioControl.getInstance with the application context, and
        // onDestroy releases it through dstroyInstance.
        coreAudioControl = CoreAudioControl.getInstance(Lite.getContext());
        // Reads the "player.timeout" switch, which defaults to true. When it is false,
        // startLoadTimeOut and clearLoadTimeOut do nothing and loading never times out.
        enableInfoTimeout = ConfigManager.getInstance().enableItem("player.timeout", true);
        // The panel is optional. With a null panelView every view field stays null, and the UI
        // helpers return early on those nulls, so playback runs with no UI.
        if (panelView != null) {
            tv_player_max_time = panelView.findViewById(R.id.tv_player_max_time);
            seekbar = panelView.findViewById(R.id.seekbar);
            tv_player_time = panelView.findViewById(R.id.tv_player_time);
            rew = panelView.findViewById(R.id.rew);
            mPauseButton = panelView.findViewById(R.id.pause);
            ffwd = panelView.findViewById(R.id.ffwd);
            loopButton = panelView.findViewById(R.id.loop);
            // The bar works in thousandths of the track. Progress p maps to p * duration / 1000
            // ms, so 250 on a 200000 ms track means 50000 ms.
            seekbar.setMax(1000);
            seekbar.setOnSeekBarChangeListener(this);
            rew.setOnClickListener(this);
            mPauseButton.setOnClickListener(this);
            ffwd.setOnClickListener(this);
            loopButton.setOnClickListener(this);
            rew.setImageResource(rewRedId);
            ffwd.setImageResource(ffwdRedId);
            // The loop icon starts in the all-loop state because mAllLoop defaults to true. The
            // play/pause icon follows whatever the shared player reports right now.
            updateLoopButton();
            updatePausePlay();
        }
        //默认后台播放
        playBackgroud = true;
    }
    /**
     * Clearing mPause stops the retry task that pauseMedia may have scheduled. The notification
     * that setNewState may have posted while paused is removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        clearNotification();
        L.i(TAG, "onResume");

    }
    /**
     * Chooses the dark or light drawable set once, when the controller is built. A later theme
     * change does not update these ids.
     */
    private void initDrakDrawable() {
        boolean dark = ActivityUtil.isDarkModeStatus(baseWebActivity);
        if (dark) {
            playResId = R.drawable.btn_media_play_dark_style;
            pauseResId = R.drawable.btn_media_pause_dark_style;
            loopAllResId = R.drawable.btn_media_loop_all_dark_style;
            loopOneResId = R.drawable.btn_media_loop_one_dark_style;
            ffwdRedId = R.drawable.btn_media_ffwd_dark_style;
            rewRedId = R.drawable.btn_media_rew_dark_style;
        } else {
            playResId = R.drawable.btn_media_play_style;
            pauseResId = R.drawable.btn_media_pause_style;
            loopAllResId = R.drawable.btn_media_loop_all_style;
            loopOneResId = R.drawable.btn_media_loop_one_style;
            ffwdRedId = R.drawable.btn_media_ffwd_style;
            rewRedId = R.drawable.btn_media_rew_style;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Must be set before pauseMedia runs, because its delayed retry task keeps going only
        // while mPause is true and mDestroy is false.
        mPause = true;
        L.i(TAG, "onPause");
        // The constructor sets playBackgroud to true, so pauseMedia is the normal path. The
        // pause() branch runs only if that flag is cleared and a playlist is loaded.
        if (playBackgroud) {
            pauseMedia();

        } else {
            if (datas != null && datas.size() > 0) {
                pause(datas, null, playIndex, playType);
            }
        }
    }
    /**
     * Skips all player work when AudioResult.isPlayTypeNone accepts the current playType.
     * Otherwise it pauses, tells the page, and keeps watching for audio that plays while the page
     * is paused.
     */
    private void pauseMedia() {
        if (!AudioResult.isPlayTypeNone(playType)) {
            if (coreAudioControl != null) {
                L.i(TAG, "playState->", coreAudioControl.isPlayingAudio());
                if (coreAudioControl.isPlayingAudio()) {
                    coreAudioControl.pauseAudio();
                    mediaPlayer = false;
                }
                // The first check runs after 300 ms, then every 500 ms while the page stays paused
                // and not destroyed. Once audio is found playing, it is paused only if its path
                // equals mAudioUrl, and the task stops rescheduling in either case.
                Lite.task.uiTime(300, new Runnable() {
                    @Override
                    public void run() {
                        if (mPause == true && mDestroy == false) {
                            if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {

                                String url = mAudioUrl;
                                AudioEntity audioEntity1 = coreAudioControl.getPlayingAudio();
                                if (audioEntity1 != null) {
                                    if (TextUtils.equals(url, audioEntity1.getPath())) {
                                        coreAudioControl.pauseAudio();
                                        mediaPlayer = false;
                                    }
                                }
                                L.i(TAG, "timeTask pauseAudio 500");
                            } else {
                                Lite.task.uiTime(500, this);
                            }
                        }
                    }
                });

            }
            callJSVideoPause();
        }
        // mState is 0 until setNewState first runs. This republishes the last state only after one
        // was set and only while the UI is shown, and now that mPause is true it may post the
        // notification.
        if (mState != 0) {
            if (showUI) {
                setNewState(mState);
            }
        }
        updatePausePlay();
    }

    /**
     * Flags are set first so the pauseMedia retry task stops. Then the shared player, the
     * receiver, the load timeout and the notification are released, and the fields are nulled
     * last.
     */
    @Override
    public void onDestroy() {
        mPause = false;
        mDestroy = true;
        CoreAudioControl.dstroyInstance();
        L.i(TAG, "onDestroy");
        if (baseWebActivity != null && mMediaNotificationReceiver != null) {
            baseWebActivity.unregisterReceiver(mMediaNotificationReceiver);
            // Nulling the activity makes a second onDestroy skip unregistering. It also makes
            // later toast and error calls do nothing.
            baseWebActivity = null;
        }
        // Must run before mTimeOutTask is nulled below, because removing a scheduled timeout needs
        // the same Runnable object.
        clearLoadTimeOut();
        if (mMediaNotificationManager != null) {
            // Posting and cancelling must use the same notification id.
            mMediaNotificationManager.getNotificationManager().cancel(MediaNotificationManager.NOTIFICATION_ID);
        }
        if(seekbar!=null) {
            seekbar.setOnSeekBarChangeListener(null);
        }
        ViewsCompat.destroy(rew, mPauseButton, ffwd, loopButton);
        seekProgressIng = false;
        seekProgress = 0;
        mMediaNotificationReceiver = null;
        mMediaNotificationManager = null;
        mAudioControlListener = null;
        runnableSetProgress = null;
        mTimeOutTask = null;
        datas = null;
    }

    @Override
    public void onClick(View view) {
        // Uses wall-clock time. Dropped taps do not move mLastClickTime, so with taps every 500 ms
        // the taps at 0 and 1500 are accepted and those at 500 and 1000 are dropped.
        long current = System.currentTimeMillis();
        long timeInterval = current - mLastClickTime;
        //防止点击过于频繁
        if (timeInterval > TIME_INTERVAL) {
            int id = view.getId();
            if(id == R.id.rew){
                onActionMediaRew();
            }else if(id == R.id.pause){
                onActionMediaPause();
            }else if(id == R.id.ffwd){
                OnActionMediaFfwd();
            }else if(id == R.id.loop){
                // Toggles between all-loop and one-loop. onEndPlay reads mAllLoop to choose the
                // next track or the same one. The flag is separate from the loop value set through
                // setLoop and read by isLoop.
                mAllLoop = !mAllLoop;
                updateLoopButton();
            }

            // Only an accepted tap restarts the interval. mLastClickTime starts at construction
            // time, so taps in the first second after construction are ignored.
            mLastClickTime = current;
        }
    }

    /**
     * Play/pause toggle shared by the panel button and the notification play, pause and stop
     * actions. Passing true makes a paused track resume instead of restarting.
     */
    void onActionMediaPause() {
        onPlayerImpl(true);

    }
    /**
     * Pause-only path for headphone unplug and Bluetooth disconnect; it never starts playback. It
     * pauses only if mediaPlayer is set and the player confirms it is playing, then clears
     * mediaPlayer either way.
     */
    private void onActionMediaPause2() {
        if (mediaPlayer) {
            if (coreAudioControl.isPlayingAudio()) {
                coreAudioControl.pauseAudio();
                if (showUI) {
                    JSCallback webCall = getJsCallback();
                    if (webCall != null) {
                        if (mediaPlayer) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("index", playIndex);
                                webCall.applyHandlerName("VideoPause", data.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The notification state is updated only when the UI is shown, which matches
                    // the branch that sent VideoPause with just the index.
                    setNewState(PlaybackStateCompat.STATE_PAUSED);
                }
            }
        }
        mediaPlayer = false;
        // For background playback the page still gets a VideoPause, here carrying audioId and
        // audioUrl when they are set.
        if (TextUtils.equals(getPlayType(), "background")) {
            callJSVideoPause();
        }
        updatePausePlay();
    }

    /*按时间进度拖动，控制拖动*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        L.i(TAG, StringCompat.string("onProgressChanged-->fromuser=", fromuser, ",progress=", progress, ",Dragging=", mDragging));
        // Programmatic setProgress calls arrive with fromuser false and return here, so only user
        // drags seek. Each change re-posts the seek 200 ms out, so a burst of changes during one
        // drag produces a single seek to the last value.
        if (!fromuser) {
            return;
        }
        seekProgress = progress;
        seekProgressIng = true;
        setSeekTask(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        L.i(TAG, "onStartTrackingTouch");

        // While this is true, setProgress returns early and updatePlayerTime leaves the bar alone,
        // so progress updates do not move the thumb under the user's finger.
        mDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        L.i(TAG, "onStopTrackingTouch");

        // Releasing the thumb does not seek by itself; the seek comes from the delayed
        // runnableSetProgress.
        mDragging = false;
    }

   /**
    * With delay, any pending seek is removed and a new one is posted on the seek bar's handler 200
    * ms later. Without delay the seek runs at once on the calling thread. Without a seek bar
    * nothing happens, so seekTo from the page has no effect when there is no panel.
    */
   private void setSeekTask(boolean delay) {
        if(seekbar != null) {
            if (delay) {
                seekbar.removeCallbacks(runnableSetProgress);
                seekbar.postDelayed(runnableSetProgress, 200);
            } else {
                if (runnableSetProgress != null) {
                    runnableSetProgress.run();
                }
            }
        }
        }

      //按时间进度拖动，根据总时长更改进度条
    Runnable runnableSetProgress = new Runnable() {
        @Override
        public void run() {
            // Acts only on a pending seek: seekProgressIng must be true and seekProgress not -1.
            // Both are reset after the seek, so a second run does nothing.
            if (seekProgressIng) {
                if (coreAudioControl == null) {
                    return;
                }
                if (seekProgress != -1) {
                    long duration = coreAudioControl.getDuration();
                    // Converts thousandths to milliseconds. Progress 500 on a 240000 ms track
                    // gives 120000, and a duration of 0 gives 0.
                    long newPosition = (seekProgress * duration) / 1000;
                    // The seek is skipped when isRunMsec returns true, but the pending flags are
                    // still cleared below.
                    if (!coreAudioControl.isRunMsec()) {
                        coreAudioControl.seekTo(newPosition);
                    }
                    seekProgress = -1;
                    seekProgressIng = false;
                    // When not playing, the time label is updated by hand. fromTime is false so
                    // the bar, which already shows the user's choice, is not moved.
                    if (!mediaPlayer) {
                        updatePlayerTime(duration, newPosition, false);
                    }
                }
            }
        }
    };


    /**
     * While paused the bar's position is used as the time. Progress 300 on a 100000 ms track shows
     * 30000 ms. While playing, the player's current position is used instead.
     */
    private void setProgress() {
        L.i(TAG, "setProgress");
        if (coreAudioControl == null || mDragging) {
            return;
        }
        long position = coreAudioControl.getCurrentPosition();
        long duration = coreAudioControl.getDuration();
        if (!mediaPlayer) {
            if (seekbar != null) {
                long newPosition = (seekbar.getProgress() * duration) / 1000L;
                updatePlayerTime(duration, newPosition, true);
                return;
            }
        }
        updatePlayerTime(duration, position, true);
    }

    /**
     * Marks the UI as shown, which turns on the page events and notification states guarded by
     * showUI. The panel is made visible only for play type "none".
     */
    @Override
    public void showUI() {
        L.i(TAG, "showUI");
        showUI = true;
        if (TextUtils.equals(playType, "none") && panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Used by onEndPlay, so an all-loop auto-advance happens only while the panel is on screen.
     */
    private final boolean isShowView() {
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
    /**
     * Resets to an empty, stopped state. It hides the panel, turns loop off, drops the playlist
     * and index, stops audio, zeroes the time display and cancels the notification.
     */
    @Override
    public void hideUI() {
        L.i(TAG, "hideUI");
        showUI = false;
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
        setLoop(false);
        if (coreAudioControl != null){

        playIndex = -1;
        // Both branches below stop the player with stopAudio(true) and clear mediaPlayer. After
        // this the list is empty, so next and previous do nothing until start or startAudio
        // refills it.
        datas.clear();
        if (mediaPlayer) {
            coreAudioControl.stopAudio(true);
            mediaPlayer = false;
        } else {
            mediaPlayer = false;
            coreAudioControl.stopAudio(true);
        }
    }
        resetUpdatePlayerTime();

        if (mMediaNotificationManager != null) {
            mMediaNotificationManager.getNotificationManager().cancel(MediaNotificationManager.NOTIFICATION_ID);
        }
        seekProgressIng = false;
        seekProgress = 0;
    }

    /**
     * Prepares without playing. It sets the play type, the info and progress switches and loop,
     * and copies the list only when a panel exists; a null list keeps the old one. showUI stays
     * false, so guarded events wait for showUI() or start.
     */
    @Override
    public void showUI(List<String> datas, List<String> smallDatas, int index, boolean loop, String playType, String info) {
        this.playType = playType;
        showUI = false;
        enableInfo = AudioResult.isEnableInfo(info);
        enableProgress = AudioResult.isEnableProgress(info);
        setLoop(loop);
        if (panelView != null) {
            //初始化
            if (TextUtils.equals(this.playType, "none")) {
                if (panelView.getVisibility() != View.VISIBLE) {
                    panelView.setVisibility(View.VISIBLE);
                }
            }
            if (datas != null) {
                this.datas.clear();
                this.datas.addAll(datas);
            }

        }
    }

    /**
     * "none" by default, "background" after startAudio, or whatever value start or showUI last
     * received.
     */
    public String getPlayType() {
        return playType;
    }

    /*覆盖数据源*/
    private void buildData(List<String> datas) {
        // Copies into the controller's own list, so later changes to the caller's list do not
        // affect playback. A null list leaves the current one.
        if (datas != null) {
            this.datas.clear();
            this.datas.addAll(datas);
        }
    }
    /**
     * Plays a playlist from index. It sets the type, switches and loop, shows the UI, replaces the
     * list, then plays only if index is within 0..size-1. An out-of-range index or an empty list
     * leaves the list replaced and playIndex set, but nothing starts.
     */
    @Override
    public void start(List<String> datas, List<String> smallDatas, int index, boolean loop, String playType, String info) {
        L.i(TAG, "start", ",", StringCompat.audioInfo("music", 3));
        this.playType = playType;
        enableInfo = AudioResult.isEnableInfo(info);
        enableProgress = AudioResult.isEnableProgress(info);
        setLoop(loop);
        showUI();

        if (datas != null) {
            buildData(datas);
            this.playIndex = index;
            if (this.playIndex > -1 && this.playIndex < datas.size() && datas.size() > 0) {
                String url = datas.get(this.playIndex);
                this.playIndex = index;
                onPlayerActionImpl();

            }
        }
    }

    /**
     * Pauses the player directly rather than toggling, so calling it while already paused keeps
     * audio paused. The index is updated only when a list is passed.
     */
    @Override
    public void pause(List<String> datas, List<String> smallDatas, int index, String playType) {
        L.i(TAG, "pause");
        if (datas != null) {
            this.playIndex = index;
        }
        //MediaPlayer状态中的暂停
        if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {
            coreAudioControl.pauseAudio();
            // Cleared before the single callJSVideoPause. If the player reports this pause to
            // mAudioControlListener, its onPause then skips a second VideoPause; onPrepared turns
            // the flag back on.
            enableCallJSVideoPause = false;
            callJSVideoPause();
        }

        mediaPlayer = false;
        updatePausePlay();
    }

    /**拖动进度条*/
    @Override
    public void seekTo(int progress, int index, int lastIndex) {
        // progress uses the bar's 0 to 1000 scale. The seek runs at once rather than after the 200
        // ms delay.
        if (coreAudioControl != null) {
            seekProgress = progress;
            seekProgressIng = true;
            setSeekTask(false);
        }
        L.i(TAG, "seekTo");
    }
    @Override
    public void startAudio(String url, String dataFrom,boolean loop, long position, String info,String isAutoPlay ) {
        //dataFrom 是audioId
        L.i(TAG, StringCompat.string("startAudio->Pause=", mPause, ",", StringCompat.audioInfo("music", 3)));
        // While the page is paused nothing plays. The page instead gets VideoEnd at once for the
        // given id and url.
        if (mPause) {
            callJSVideoEnd(dataFrom, url);
            return;
        }
        // mAudioUrl and mAudioId are kept across calls and added to later VideoStart, VideoPause
        // and VideoEnd payloads. mSeekTime is applied once in onPrepared, and mDelayEnd makes the
        // background VideoEnd wait 500 ms.
        mAudioUrl = url;
        mAudioId = dataFrom;
        mSeekTime = position;
        mDelayEnd = AudioResult.isStart(isAutoPlay);
        setLoop(loop);
        playType = "background";
        enableInfo = AudioResult.isEnableInfo(info);
        enableProgress = AudioResult.isEnableProgress(info);
        // An empty url stores the fields above but plays nothing. Otherwise the playlist becomes
        // just this url at index 0.
        if (!TextUtils.isEmpty(mAudioUrl)) {
            List<String> datas = new ArrayList<>();
            datas.add(mAudioUrl);
            buildData(datas);
            playIndex = 0;
            if (datas.size() >= 0 && datas.size() > 0) {
                this.playIndex = 0;
                onPlayerActionImpl();
            }
        }
    }

    /**
     * Always tells the page VideoPause, even if nothing was playing. The payload carries the
     * stored mAudioId and mAudioUrl rather than the arguments.
     */
    @Override
    public void pauseAudio(String url, String dataFrom ) {
        L.i(TAG, "pauseAudio");
        enableCallJSVideoPause = false;
        //MediaPlayer状态中的暂停
        if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {
            coreAudioControl.pauseAudio();
            mediaPlayer = false;

        }
        callJSVideoPause();
    }

    /**
     * Resumes only when the player reports a paused state. VideoResumeStart is sent only while
     * mediaPlayer is true, so nothing is sent if no resume happened and the controller did not
     * already believe it was playing.
     */
    @Override
    public void playResumeStartAudio(String url, String dataFrom ) {
        L.i(TAG, "playResumeStartAudio");
        //MediaPlayer状态中的暂停
        if (coreAudioControl != null && coreAudioControl.isPuaseAudio()) {
            coreAudioControl.pasueStart();
            mediaPlayer = true;
        }
        callJSVideoResumeStart();
    }

    /**
     * Stops with stopAudio(false), where hideUI uses true. VideoEnd carries the given id and url,
     * or the stored ones when those are empty.
     */
    @Override
    public void stopAudio(String url, String dataFrom ) {
        L.i(TAG, "stopAudio");
        enableCallJSVideoPause = false;
        coreAudioControl.stopAudio(false);
        callJSVideoEnd(dataFrom, url);
        mediaPlayer = false;

    }

    /**
     * Shared failure path for player errors and the load timeout. It clears playLock so
     * setNewState stops posting notifications, shows a toast with errorId or a generic message,
     * and reports the failed path when a playable is known. It then tells the page VideoEnd and
     * resets the play icon.
     */
    private void playErrorImpl(Playable playable, String error, int errorId) {
        playLock = null;
        if (baseWebActivity != null) {
            if (errorId != 0) {
                baseWebActivity.showErrorToast(errorId);
            } else {
                baseWebActivity.showErrorToast(R.string.player_error_v2);
            }
        }


        if (playable != null) {
            ALSCompat.reportEvent(LogEventCompat.buildLogger("MediaController",StringCompat.string("hybridMediaController player error url=", playable.getPath(), ",error=", error), null));
        }


        if (showUI) {
            resetUpdatePlayerTime();
            JSCallback webCall = getJsCallback();
            if (webCall != null) {

                JSONObject data = new JSONObject();
                try {
                    data.put("index", playIndex);
                    webCall.applyHandlerName("VideoEnd",data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setNewState(PlaybackStateCompat.STATE_STOPPED);
            }
        } else {
            // The background payload carries audioId when one is known and otherwise the index,
            // never both.
            if (TextUtils.equals(playType, "background")) {
                //后台播放
                JSCallback webCall = getJsCallback();
                if (webCall != null) {
                    JSONObject data = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(mAudioId)) {
                            data.put("audioId", mAudioId);
                        } else {
                            data.put("index", playIndex);
                        }
                        webCall.applyHandlerName("VideoEnd", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        resetUpdatePlay();
        mediaPlayer = false;
    }
    /**
     * Same steps as OnActionMediaFfwd; onEndPlay calls it to auto-advance in all-loop mode. With 3
     * items at index 2, isLoop() true wraps to 0, and false shows the end toast.
     */
    void OnActionMediaFfwdNext() {
        if (datas.size() > 0) {
            // With no entity yet, it builds one for the current index and plays that instead of
            // moving on. This needs playIndex inside the list.
            if (audioEntity == null) {
                String url = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(url));
                audioEntity.setUid(url);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex + 1;
                if (index < datas.size()) {
                    playIndex = index;
                    onPlayerActionImpl();
                } else {
                    if (isLoop()) {
                        playIndex = 0;
                        onPlayerActionImpl();
                    } else {
                        if (baseWebActivity != null) {
                            baseWebActivity.showToast(R.string.line_toast_end_audio);
                        }
                    }

                }
            }
        }
    }
    /**
     * Next action for the panel button and the notification. The first press with no entity plays
     * the current item, and later presses move forward, wrapping only when isLoop() is true.
     */
    void OnActionMediaFfwd() {
        if (datas.size() > 0) {
            if (audioEntity == null) {
                String url = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(url));
                audioEntity.setUid(url);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex + 1;
                if (index < datas.size()) {
                    playIndex = index;
                    onPlayerActionImpl();
                } else {
                    if (isLoop()) {
                        playIndex = 0;
                        onPlayerActionImpl();
                    } else {
                        if (baseWebActivity != null) {
                            baseWebActivity.showToast(R.string.line_toast_end_audio);
                        }
                    }

                }
            }
        }
    }

    /**
     * Previous action. With 4 items at index 0, isLoop() true moves to 3, and false shows the
     * top-of-list toast.
     */
    void onActionMediaRew() {
        if (datas.size() > 0) {
            if (audioEntity == null) {
                String url = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(url));
                audioEntity.setUid(url);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex - 1;
                if (index >= 0) {
                    playIndex = index;
                    onPlayerActionImpl();
                } else {
                    if (isLoop()) {
                        playIndex = datas.size() - 1;
                        onPlayerActionImpl();
                    } else {
                        if (baseWebActivity != null) {
                            baseWebActivity.showToast(R.string.line_toast_top_audio);
                        }
                    }

                }
            }
        }
    }
    /**循环当前歌曲*/
    void OnActionMediaOneLoop() {
        // Keeps playIndex and passes the same item to onPlayerActionImpl. That method toggles it
        // when its url equals the entity's path, and otherwise rebuilds the entity and starts from
        // the beginning.
        if (datas.size() > 0) {
            if (audioEntity == null) {
                String url = datas.get(playIndex);
                audioEntity = new AudioEntity();
                audioEntity.setPath(StringCompat.formatUrl(url));
                audioEntity.setUid(url);
                audioEntity.setAudioId(mAudioId);
                onPlayerActionImpl();
            } else {
                int index = playIndex;
                if (index < datas.size()) {
                    playIndex = index;
                    onPlayerActionImpl();
                }
            }
        }
    }

    /**
     * Chooses between a toggle and a fresh start for datas[playIndex]. playIndex must be within
     * datas, or get throws IndexOutOfBoundsException.
     */
    void onPlayerActionImpl() {
        if (audioEntity == null) {
            String url = datas.get(playIndex);
            //第一次创建
            audioEntity = new AudioEntity();
            audioEntity.setPath(StringCompat.formatUrl(url));
            audioEntity.setUid(url);
            audioEntity.setAudioId(mAudioId);
        } else {
            //url未发生改变，判断播放状态
            if (TextUtils.equals(datas.get(playIndex), audioEntity.getPath())) {
                audioEntity.setAudioId(mAudioId);
                onPlayerImpl(true);
                return;
            } else {
                //url改变了
                if (mediaPlayer) {
                    if (coreAudioControl.isPlayingAudio()) {
                        coreAudioControl.pauseAudio();
                    }
                    mediaPlayer = false;
                }
                audioEntity = new AudioEntity();
                String url = datas.get(playIndex);
                audioEntity.setPath(StringCompat.formatUrl(url));
                audioEntity.setUid(url);
                audioEntity.setAudioId(mAudioId);
            }
        }
        onPlayerImpl(false);
    }

    /**
     * The icon follows the player's own isPlayingAudio, not mediaPlayer, so it stays right when
     * the two disagree.
     */
    private void updatePausePlay() {
        if (mPauseButton == null) {
            return;
        }
        if (coreAudioControl != null && coreAudioControl.isPlayingAudio()) {
            mPauseButton.setImageResource(pauseResId);
        } else {
            mPauseButton.setImageResource(playResId);
        }
    }
    /**
     * Forces the play icon whatever the player reports. It is used after an end or an error.
     */
    private void resetUpdatePlay() {
        if (mPauseButton == null) {
            return;
        }
        mPauseButton.setImageResource(playResId);
    }
    private void updateLoopButton() {
        if (loopButton == null) {
            return;
        }
        if (mAllLoop) {
            loopButton.setImageResource(loopAllResId);
        } else {
            loopButton.setImageResource(loopOneResId);
        }
    }
    /**
     * 播放或暂停当前音频
     *
     * @param noPrepared 为true且处于暂停时继续播放，否则重新开始播放
     */
    void onPlayerImpl(boolean noPrepared) {
        // With no entity there is nothing to play or pause, so calls before any track was chosen
        // are ignored.
        if (audioEntity == null) {
            return;
        }
        // Three cases follow. If the controller believes it is playing, it pauses; if the player
        // is paused and noPrepared is true, it resumes in place; otherwise it resets the display
        // and starts audioEntity from the beginning.
        if (mediaPlayer) {
            if (coreAudioControl.isPlayingAudio()) {
                coreAudioControl.pauseAudio();
                if (showUI) {
                    callJSVideoPause();
                    setNewState(PlaybackStateCompat.STATE_PAUSED);
                }

            }
            // Cleared even when the player was not actually playing, so the flag lines up with the
            // player again.
            mediaPlayer = false;
        } else {
            if (coreAudioControl.isPuaseAudio()) {
                if (noPrepared) {
                    coreAudioControl.pasueStart();
                    mediaPlayer = true;
                    if (showUI) {
                        callJSVideoStart();
                    } else {
                        if (TextUtils.equals(playType, "background")) {
                            //后台播放、推送播放
                            callJSVideoStart();
                        }
                    }
                    reportAudioPlayerEvent("MediaPlayer Pause->Start");
                } else {
                    updatePlayerTime(0, 0, true);
                    mediaPlayer = true;

                    seekProgressIng = false;
                    seekProgress = 0;
                    if (seekbar != null) {
                        seekbar.setPressed(false);
                        // The bar stays disabled until mAudioControlListener.onPrepared enables it
                        // again.
                        seekbar.setEnabled(false);
                        seekbar.setProgress(0);
                    }
                    resetUpdatePlayerTime();

                    mDragging = false;
                    // Sent after mediaPlayer is set to true, because callJSVideoStart posts
                    // VideoStart only while that flag is true.
                    callJSVideoStart();
                    coreAudioControl.startPlayAudio(audioEntity, mAudioControlListener);
                    reportAudioPlayerEvent("MediaPlayer Start");
                }
            } else {


                // Neither playing nor paused, so this is a fresh start with the same resets. The
                // bar's progress is zeroed by resetUpdatePlayerTime.
                mediaPlayer = true;

                seekProgressIng = false;
                seekProgress = 0;
                resetUpdatePlayerTime();
                if (seekbar != null) {
                    seekbar.setPressed(false);
                    seekbar.setEnabled(false);
                }
                mDragging = false;
                callJSVideoStart();
                coreAudioControl.startPlayAudio(audioEntity, mAudioControlListener);
                reportAudioPlayerEvent("MediaPlayer Start");
            }
        }
        updatePausePlay();
    }
    /**
     * Posts VideoStart only while mediaPlayer is true, but always records the PLAYING state. The
     * payload includes the stored id and url when set, plus the index.
     */
    void callJSVideoStart() {
        JSCallback webCall = getJsCallback();
        if (webCall != null) {
            if (mediaPlayer) {
                JSONObject data = new JSONObject();
                try {
                    if (!TextUtils.isEmpty(mAudioId)) {
                        data.put("audioId", mAudioId);
                    }
                    if (!TextUtils.isEmpty(mAudioUrl)) {
                        data.put("audioUrl", mAudioUrl);
                    }
                    data.put("index", playIndex);
                    webCall.applyHandlerName("VideoStart", data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setNewState(PlaybackStateCompat.STATE_PLAYING);
    }
    /**
     * Unlike callJSVideoStart there is no mediaPlayer check. VideoPause is posted whenever a
     * callback exists, and the icon is refreshed.
     */
    void callJSVideoPause() {
        JSCallback webCall = getJsCallback();
        if (webCall != null) {

            JSONObject data = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mAudioId)) {
                    data.put("audioId", mAudioId);
                }
                if (!TextUtils.isEmpty(mAudioUrl)) {
                    data.put("audioUrl", mAudioUrl);
                }
                data.put("index", playIndex);
                webCall.applyHandlerName("VideoPause", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updatePausePlay();
    }
    /**
     * Shows the loading toast for 10 s, and only for http paths.
     */
    public void showInfoLoading() {
        if (baseWebActivity != null && audioEntity != null && StringCompat.isHttp(audioEntity.getPath())) {
            baseWebActivity.showToast(R.string.player_audio_loading, 10 * 1000);
        }
    }

    public void hideInfoLoading() {
        if (baseWebActivity != null) {
            baseWebActivity.clearToask();
        }
    }
    /**
     * The arguments take precedence and the stored id and url are the fallback.
     * callJSVideoEnd(null, null) with mAudioId "a" and playIndex 0 sends audioId "a" and index 0.
     * The log line is written before the index is added.
     */
    void callJSVideoEnd(String audioId, String audioUrl) {
        JSCallback webCall = getJsCallback();
        if (webCall != null) {
            JSONObject data = new JSONObject();
            try {
                if (!TextUtils.isEmpty(audioId)) {
                    data.put("audioId", audioId);
                } else if (!TextUtils.isEmpty(mAudioId)) {
                    data.put("audioId", mAudioId);
                }
                if (!TextUtils.isEmpty(audioUrl)) {
                    data.put("audioUrl", audioUrl);
                } else if (!TextUtils.isEmpty(mAudioUrl)) {
                    data.put("audioUrl", mAudioUrl);
                }
                L.i2(TAG, "callJSVideoEnd->", data.toString());
                data.put("index", playIndex);
                webCall.applyHandlerName("VideoEnd", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Id and url are put even when null. org.json's put with a null value removes the key, so a
     * missing id or url just leaves it out.
     */
    void callJSVideoResumeStart() {
        JSCallback webCall = getJsCallback();
        if (webCall != null) {
            if (mediaPlayer) {
                JSONObject data = new JSONObject();
                try {
                    data.put("audioId", mAudioId);
                    data.put("audioUrl", mAudioUrl);
                    data.put("index", playIndex);
                    webCall.applyHandlerName("VideoResumeStart", data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Reports only while an entity exists; action is the event text.
     */
    void reportAudioPlayerEvent(String action) {
        if (audioEntity != null) {
            ALSCompat.reportEvent(LogEventCompat.buildLogger("PlayerEvent", action, null));
        }

    }
    //更新播放状态，页面暂停时在通知栏显示
    private void setNewState(int state) {
        //状态改变
        mState = state;
        // Records mState even when nothing is shown, so pauseMedia can republish it later. The
        // state uses position 0 and speed 1, and its actions come from getAvailableActions for the
        // new state.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        stateBuilder.setState(mState, 0, 1, SystemClock.elapsedRealtime());
        //通知栏显示
        if (mMediaNotificationManager != null) {
            // The notification is posted only for play type "none", while the page is paused, and
            // once onAudioControllerReady has set playLock. playErrorImpl clears playLock, which
            // stops further posts.
            if (TextUtils.equals(playType, "none") &&  mPause && playLock != null) {
                Notification notification = mMediaNotificationManager.getNotification(stateBuilder.build(), "", "");
                mMediaNotificationManager.getNotificationManager().notify(MediaNotificationManager.NOTIFICATION_ID, notification);
            }
        }
    }
    /**
     * Cancels only when background playback is on, which the constructor sets.
     */
    private void clearNotification() {
        if (playBackgroud) {
            if (mMediaNotificationManager != null) {
                NotificationManager planManager = mMediaNotificationManager.getNotificationManager();
                if (planManager != null) {
                    planManager.cancel(MediaNotificationManager.NOTIFICATION_ID);
                }

            }
        }
    }
    /**
     * Media-id, search, previous and next actions are always offered. PAUSED adds PLAY and STOP.
     * Any unlisted state, such as the starting value 0, adds PLAY_PAUSE, STOP, PLAY and PAUSE.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        switch (mState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
                break;
        }
        return actions;
    }
    /**
     * Zeroes both labels and the bar; the max-time label is set again in onPrepared.
     */
    void resetUpdatePlayerTime() {
        if (seekbar != null) {
            seekbar.setProgress(0);
        }

        if (tv_player_time != null) {
            tv_player_time.setText("00:00");
        }
        if (tv_player_max_time != null) {
            tv_player_max_time.setText("00:00");
        }
    }
    /**
     * Cancels the pending load timeout when timeouts are enabled. onInfoPlay code 702, onEndPlay,
     * onErrorPlay and onDestroy call it.
     */
    public void clearLoadTimeOut() {
        L.i(TAG, "clearLoadTimeOut");
        if (enableInfoTimeout) {
            Lite.task.uiRemove(mTimeOutTask);
        }
    }
    /**
     * Removes before posting, so only one timeout is ever pending and a new track restarts the
     * full 10 s.
     */
    private void startLoadTimeOut() {
        L.i(TAG, StringCompat.string("startLoadTimeOut->TIME=", TIMEOUT));
        if (enableInfoTimeout) {
            Lite.task.uiRemove(mTimeOutTask);
            Lite.task.uiTime(TIMEOUT, mTimeOutTask);
        }
    }
    /**
     * Fires TIMEOUT ms after onAudioControllerReady unless cleared first. It goes through
     * playErrorImpl with the timeout message and reports status 408 with the entity's path.
     */
    Runnable mTimeOutTask = new Runnable() {
        @Override
        public void run() {
            L.i(TAG, "LoadTimeOut-run->");
            playErrorImpl(null, "player timeout", R.string.player_audio_loading_timeout);
            if (audioEntity != null) {
                ALSCompat.reportHttpStatus("http", 408, audioEntity.getPath());
            }
        }
    };
    /**
     * The time label always updates. The bar moves only when fromTime is set and there is no drag
     * and no pending seek. A negative duration leaves the bar alone, and position 45000 of 180000
     * gives progress 250.
     */
    void updatePlayerTime(long duration, long position, boolean fromTime) {

        if (tv_player_time != null) {
            tv_player_time.setText(StringUtil.formatSeconds(position));
        }
        if (seekbar != null && fromTime && !mDragging && !seekProgressIng) {
            if (duration < 0) {
                return;
            }

            if (position == 0 || duration == 0) {
                seekbar.setProgress(0);
            } else {
                seekbar.setProgress((int) (position * 1000 / duration));
            }
        }
    }
    /**
     * True between onPause and onResume. While set, startAudio refuses to play and setNewState may
     * post the notification.
     */
    private boolean mPause = false;
    private boolean mDestroy = false;
    /**
     * Set in startAudio from AudioResult.isStart(isAutoPlay); when true, the background VideoEnd
     * is sent 500 ms after the end.
     */
    private boolean mDelayEnd;
    /**
     * Guards page events and notification states in the foreground paths. Set by showUI(), cleared
     * by hideUI and by the list form of showUI.
     */
    private boolean showUI = false;
    /**
     * Switch for onPlayerProgress events, read from the info argument.
     */
    private boolean enableProgress = false;
    /**
     * Switch for onPreparedStart and onPlayerInfo events, read from the info argument.
     */
    private boolean enableInfo = false;
    private boolean enableInfoTimeout;
    /**
     * Compared with "none" and "background" throughout to choose foreground or background
     * behaviour.
     */
    private String playType = "none";
    private MediaNotificationReceiver mMediaNotificationReceiver = null;
    /**
     * All-loop when true, one-loop when false; only onClick toggles it.
     */
    private boolean mAllLoop = true;
    CoreAudioControl coreAudioControl;
    /**
     * Cleared by pause, pauseAudio and stopAudio so the listener's onPause does not send a
     * duplicate VideoPause. onPrepared turns it back on for the next track.
     */
    private boolean enableCallJSVideoPause = true;
    /**
     * Start position in milliseconds, set by startAudio and used once in onPrepared.
     */
    private long mSeekTime = 0;
    /**
     * Last playback state passed to setNewState; 0 means none has been set yet.
     */
    private int mState = 0;
    private IntentFilter mediaIntentFilter = new IntentFilter();
    List<String> datas = new ArrayList<>();
    /**
     * The controller's belief that audio is playing. It can differ from
     * coreAudioControl.isPlayingAudio, which is why many branches check both.
     */
    boolean mediaPlayer = false;
    boolean playBackgroud = false;
    CordovaActivity baseWebActivity;
    View panelView;
    /**
     * Track currently loaded or last played. Null until the first play request; a url change
     * replaces it.
     */
    AudioEntity audioEntity;
    int ffwdRedId;
    int rewRedId;
    int loopAllResId;
    int playResId;
    int pauseResId;
    private MediaNotificationManager mMediaNotificationManager;
    /**前进播放控制*/
    ImageButton ffwd;
    /**单播和全播控制*/
    ImageButton loopButton;
    /**前退播放控制*/
    ImageButton rew;
    /**播放、暂停控制*/
    ImageButton mPauseButton;
    /**进度条*/
    SeekBar seekbar;
    /**总时长*/
    TextView tv_player_max_time;
    /**
     * Elapsed-time label, updated by updatePlayerTime.
     */
    TextView tv_player_time;

    private long mLastClickTime = System.currentTimeMillis();
    private boolean mDragging = false;
    /**
     * 拖动时记录的进度，seekProgressIng为true时
     * updatePlayerTime不再设置进度条
     */
    private int seekProgress = 0;
    private boolean seekProgressIng = false;
    private String mAudioUrl;
    private String mAudioId;
    /**
     * -1 means no item is selected, the state after construction and after hideUI.
     */
    int playIndex = -1;

    int loopOneResId;

    /**
     * Callbacks from CoreAudioControl for the entity started in onPlayerImpl. They drive the
     * panel, the load timeout, the page events and the auto-advance.
     */
    AudioControlListener mAudioControlListener = new AudioControlListener() {
        @Override
        public void onPrepared() {
            L.i(TAG, "AudioControlListener->onPrepared");
            // A newly prepared track turns VideoPause reporting back on after an earlier pause,
            // pauseAudio or stopAudio turned it off.
            enableCallJSVideoPause = true;
            if (coreAudioControl != null) {
                if (seekbar != null) {
                    seekbar.setEnabled(true);
                }
                // Applies startAudio's position once, then zeroes it so a later replay starts from
                // 0.
                if (mSeekTime > 0) {
                    coreAudioControl.seekTo(mSeekTime);
                    mSeekTime = 0;
                }
                long duration = coreAudioControl.getDuration();
                if (tv_player_max_time != null && coreAudioControl != null) {
                    if (duration > 0) {
                        tv_player_max_time.setText(StringUtil.formatSeconds(duration));
                        tv_player_max_time.setVisibility(View.VISIBLE);
                    } else {
                        tv_player_max_time.setText(StringUtil.formatSeconds(0));
                    }

                }
            }
            // onPreparedStart carries the index and the duration in milliseconds cast to int, and
            // is sent only when info events are enabled.
            if (enableInfo) {
                //可以获取音视频信息
                JSCallback webCall = getJsCallback();
                if (webCall != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("index", playIndex);
                        data.put("duration", (int) coreAudioControl.getDuration());
                        webCall.applyHandlerName("onPreparedStart", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            reportAudioPlayerEvent("MediaPlayer Prepared->Started");

        }

        @Override
        public void onInfoPlay(int what) {
            L.i(TAG, StringCompat.string("AudioControlListener->onInfoPlay->", what));

            if (enableInfo) {
                JSCallback webCall = getJsCallback();
                if (webCall != null) {
                    JSONObject data = new JSONObject();
                    try {
                        // Code 701 shows the loading toast and 702 clears the timeout and the
                        // toast. With info events enabled those two are forwarded as onPlayerInfo,
                        // and any other code returns without sending anything.
                        if (what == 701) {
                            data.put("code", 701);
                            showInfoLoading();
                        } else if (what == 702) {
                            clearLoadTimeOut();
                            data.put("code", 702);
                            hideInfoLoading();
                        } else {
                            return;
                        }
                        data.put("index", playIndex);
                        if (!TextUtils.isEmpty(mAudioId)) {
                            data.put("audioId", mAudioId);
                        }
                        webCall.applyHandlerName("onPlayerInfo", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (what == 701) {
                    showInfoLoading();
                } else if (what == 702) {
                    clearLoadTimeOut();
                    hideInfoLoading();
                }
            }

        }

        @Override
        public void onAudioControllerReady(Playable playable) {
            L.i(TAG, "AudioControlListener->onAudioControllerReady");

            // Storing the playable lets setNewState post notifications. The 10 s load timeout
            // starts here and is cleared by code 702, the end or an error.
            playLock = playable;
            startLoadTimeOut();
            if (showUI) {
                //前台播放
                JSCallback webCall = getJsCallback();
                if (webCall != null) {
                    // This foreground VideoStart carries only the index, unlike the fuller payload
                    // from callJSVideoStart.
                    if (mediaPlayer) {
                        JSONObject data = new JSONObject();
                        try {

                            data.put("index", playIndex);
                            webCall.applyHandlerName("VideoStart", data.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (tv_player_max_time != null) {
                    if (coreAudioControl != null) {
                        long duration = coreAudioControl.getDuration();
                        if (duration > 0) {
                            tv_player_max_time.setText(StringUtil.formatSeconds(duration));
                        }
                    }
                }
                setNewState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onEndPlay(Playable playable) {
            //结束
            clearLoadTimeOut();
            L.i(TAG, "AudioControlListener->onEndPlay");
            mediaPlayer = false;
            resetUpdatePlay();
            if (seekbar != null) {
                //完全播放完之后的显示
                seekbar.setProgress(seekbar.getMax());
            }
            if (showUI) {
                JSCallback webCall = getJsCallback();
                if (webCall != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("index", playIndex);
                        webCall.applyHandlerName("VideoEnd", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setNewState(PlaybackStateCompat.STATE_STOPPED);
                }

                // Auto-advance needs the UI shown and audio focus held by the player. All-loop
                // with a visible panel goes to the next item; otherwise the same item is replayed.
                if (coreAudioControl != null && coreAudioControl.isAudioFocus()) {
                    if (mAllLoop && isShowView()) {
                        OnActionMediaFfwdNext();
                    }else {
                        //单曲循环
                        OnActionMediaOneLoop();
                    }
                }


            } else {
                // Background playback does not advance. The page just gets VideoEnd with the
                // finished playable's id and path, or the stored ones when the playable is null.
                if (TextUtils.equals(playType, "background")) {
                    if (mDelayEnd) {
                        Lite.task.uiTime(500, new Runnable() {
                            @Override
                            public void run() {
                                //播放完毕了
                                if (playable != null) {
                                    callJSVideoEnd(playable.getAudioId(), playable.getPath());
                                } else {
                                    callJSVideoEnd(null, null);
                                }
                            }
                        });
                    } else {
                        //播放完毕了
                        if (playable != null) {
                            callJSVideoEnd(playable.getAudioId(), playable.getPath());
                        } else {
                            callJSVideoEnd(null, null);
                        }

                    }

                }
            }

        }

        @Override
        public void onErrorPlay(Playable playable, String error) {
            L.i(TAG, "AudioControlListener->onErrorPlay");
            clearLoadTimeOut();
            // Clears the timeout first so it cannot fire a second error report after this one.
            playErrorImpl(playable, error, 0);
        }

        // Keeps the panel in sync with the player. With progress events on, the page gets position
        // and duration as int milliseconds plus the id when known.
        @Override
        public void updatePlayingProgress(Playable playable, long currentPostion, long duration) {
            if (coreAudioControl != null) {
                updatePlayerTime(duration, currentPostion, true);
                if (enableProgress) {
                    JSCallback webCall = getJsCallback();
                    if (webCall != null) {

                        JSONObject data = new JSONObject();
                        try {
                            data.put("position", (int) currentPostion);
                            data.put("duration", (int) duration);
                            if (!TextUtils.isEmpty(mAudioId)) {
                                data.put("audioId", mAudioId);
                            }
                            L.i2(TAG, StringCompat.string("onPlayerProgress", "->", data.toString()));

                            webCall.applyHandlerName("onPlayerProgress", data.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

        @Override
        public void onPause() {
            L.i(TAG, "AudioControlListener->onPause");
            // Runs whenever the player reports a pause. VideoPause is sent unless one of the
            // direct pause calls already sent its own.
            mediaPlayer = false;
            if (enableCallJSVideoPause) {
                JSCallback webCall = getJsCallback();
                if (webCall != null) {
                    JSONObject data = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(mAudioId)) {
                            data.put("audioId", mAudioId);
                            data.put("audioUrl", mAudioUrl);
                        }
                        data.put("index", playIndex);
                        webCall.applyHandlerName("VideoPause", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            updatePausePlay();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    };
    /**
     * Holds the playable from onAudioControllerReady and is cleared on error. setNewState checks
     * it only for null.
     */
    private Object playLock = null;

    /**通知栏播放的控制*/
    private class MediaNotificationReceiver extends BroadcastReceiver {
        /**
         * Receives the broadcasts in the constructor's filter and turns them into controller
         * actions. mImpl is the same controller that registered it.
         */
        private String TAG = "MediaNotificationReceiver";
        private HybridMediaControllerV2Impl mImpl;
        public MediaNotificationReceiver(HybridMediaControllerV2Impl impl) {
            mImpl = impl;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            // Any exception is printed so one bad broadcast cannot crash the app. A null action
            // reaches action.equals, and the resulting exception is caught here.
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    //监听声音插拔状态改变
                    mImpl.onActionMediaPause2();
                } else {

                    if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        // -1 is the fallback when the extra is missing and matches no case. Only a
                        // disconnect pauses.
                        int headsetState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                        L.i(TAG, "HEADSET STATE -> " + headsetState);
                        switch (headsetState) {
                            case BluetoothHeadset.STATE_CONNECTED:
                                //连接状态
                                break;
                            case BluetoothHeadset.STATE_DISCONNECTED:
                                //非连接状态
                                mImpl.onActionMediaPause2();
                                break;
                            case BluetoothHeadset.STATE_CONNECTING:
                                //正在连接
                                break;
                        }
                    } else {
                        // Play and pause both go through the same toggle, so the result depends on
                        // the current state, not on which button was pressed. Stop uses the toggle
                        // too, then cancels the notification.
                        if (TextUtils.equals(action, BUTTON_PLAY)) {
                            //播放图标点击
                            mImpl.onActionMediaPause();
                        } else if (TextUtils.equals(action, BUTTON_PAUSE)) {
                            // 暂停图标点击
                            mImpl.onActionMediaPause();
                        } else if (TextUtils.equals(action, BUTTON_NEXT)) {
                            // 下一首图标点击
                            mImpl.OnActionMediaFfwd();
                        } else if (TextUtils.equals(action, BUTTON_PREV)) {
                            // 上一首图标点击
                            mImpl.onActionMediaRew();
                        } else if (TextUtils.equals(action, BUTTON_ACTION_STOP)) {
                            // 滑动当前通知
                            mImpl.onActionMediaPause();
                            if (mMediaNotificationManager != null) {
                                mMediaNotificationManager.getNotificationManager().cancel(MediaNotificationManager.NOTIFICATION_ID);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
