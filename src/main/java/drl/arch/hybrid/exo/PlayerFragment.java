/*
 * Plays one video full screen with ExoPlayer inside the hybrid activity and reports playback
 * events to the web page through a JSCallback. A video id, a reply port and a media URL come from
 * the constructor or from saved state. Once the activity exists, initView resolves a cached copy
 * through MultiDownloader, builds the controller, the data source factory and the player, and
 * starts playback. onPause releases the player and onResume rebuilds it from the same
 * urls/cacheUri pair. PlayerEventListener drives the controller UI, the auto-hide timer, a single
 * retry with a software decoder and the page's "end" event. Every event sent to the page is a JSON
 * object holding event and video_id, sent with port.
 */
package drl.arch.hybrid.exo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.download.MultiDownloader;

import drl.arch.hybrid.R;
import drl.arch.hybrid.basis.OnKeyBackListener;
import drl.arch.hybrid.cordova.JSCallback;
import drl.arch.hybrid.ui.CordovaActivity;
import drl.arch.hybrid.util.DeviceUtils;
import drl.arch.hybrid.video.PlayController;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends Fragment implements PlayerControlView.VisibilityListener, PlaybackPreparer, OnKeyBackListener {
    public final String TAG = "PlayerFragment";
    /**
     * Copied into every JS event as video_id and kept in the saved instance state.
     */
    private String videoId;
    /**
     * Passed as the second argument of every applySuccess call.
     */
    private String port;
    /**
     * The media URL as given. It is also the cacheKey for createTopLevelMediaSource, while
     * cacheUri holds its converted form.
     */
    private String urls;
    /**
     * May be null. Each js event method then returns without sending anything. It is not saved in
     * instance state.
     */
    private JSCallback mJSCallback;
    private PlayerView playerView;
    private View mToolBarView;
    private View mBackView;
    private SimpleExoPlayer player;

    private MediaSource mediaSource;
    private AdaptiveMediaCodecSelector codecSelector;
    private DataSource.Factory dataSourceFactory;
    private PlayController mExoController;
    /**
     * Guards against registering the receiver twice and against unregistering one that was never
     * registered.
     */
    private boolean isRegisterPlayer = false;
    private BroadcastReceiver mPauseReceiver;
    /**
     * Result of convertCache, or urls itself when conversion throws. onResume needs it to rebuild
     * the player with the same source.
     */
    private String cacheUri;
    /**
     * Limits the software-decoder fallback to one attempt per fragment instance. A second decoder
     * initialization failure closes the fragment.
     */
    private boolean softwareRetried = false;

    /**
     * Delay in milliseconds (5 × 1000 = 5000) before the controller and toolbar hide themselves.
     */
    private long HIDE_TIME = 5 * 1000L;
    /**
     * At most one hide task is pending, because setupHideTimer removes the previous one before
     * posting a new one.
     */
    private Runnable hideTask = null;

    /**
     * These arguments would be lost when the system recreates the fragment, so onSaveInstanceState
     * stores all three.
     */
    public PlayerFragment(String videoId, String port, String urls) {
        this.videoId = videoId;
        this.port = port;
        this.urls = urls;
        L.i(TAG, "id-->", videoId);
        L.i(TAG, "port-->", port);
    }

    /**
     * Lets the system rebuild the fragment. videoId, port and urls are then restored from the
     * saved instance state in onCreate.
     */
    public PlayerFragment() {
        //无参构造方法，用于恢复

    }

    /**
     * Must be set again after recreation, since the callback is not part of saved state.
     */
    public void setJSCallback(JSCallback jsCallback) {
        this.mJSCallback = jsCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate");
        // Restores only when urls is still null, i.e. the fragment was rebuilt through the
        // no-argument constructor. A fragment built with arguments keeps them.
        if (savedInstanceState != null && urls == null) {
            videoId = savedInstanceState.getString("video_id");
            port = savedInstanceState.getString("port");
            urls = savedInstanceState.getString("urls");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onCreate.
        outState.putString("video_id", videoId);
        outState.putString("port", port);
        outState.putString("urls", urls);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_video_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView relies on getView() being non-null, which holds here because onCreateView
        // returned the inflated layout.
        initView();
        setInterceptKeyBack(true);
    }

    /**
     * Back-key routing works only when the host is a CordovaActivity. With any other host both
     * attach and detach do nothing.
     */
    private void setInterceptKeyBack(boolean isAttach) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CordovaActivity) {
            CordovaActivity cordovaActivity = (CordovaActivity) activity;
            if (isAttach) {
                cordovaActivity.addOnKeyBackListener(this);
            } else {
                cordovaActivity.removeOnKeyBackListener(this);
            }
        }
    }

    /**
     * Back is always consumed, even when mBackView is null. It only simulates a tap on the toolbar
     * back view, which opens the exit dialog, so the back key never closes the player directly.
     * Any other key returns false.
     */
    @Override
    public boolean onUiKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //消耗返回
            if (mBackView != null) {
                mBackView.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Pauses playback when audio is about to become noisy, such as when headphones are unplugged.
     * The flag is set only after registration succeeds, and failures are only printed.
     */
    private void registerPlayerReceiver() {
        try {
            if (isRegisterPlayer) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mPauseReceiver = new PauseReceiver(this);
            getContext().registerReceiver(mPauseReceiver, intentFilter);
            isRegisterPlayer = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag whenever it was set, even if mPauseReceiver is null. Exceptions from
     * unregistering are printed, not thrown.
     */
    public void unRegisterPlayerReceiver() {
        try {
            if (isRegisterPlayer) {
                if (mPauseReceiver != null) {
                    getContext().unregisterReceiver(mPauseReceiver);
                }
                isRegisterPlayer = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @return A new DataSource factory.
     */
    public DataSource.Factory buildDataSourceFactory() {
        // Util.getUserAgent takes the value of Lite.appConf.getSplashTheme() as its
        // application-name part.
        return new DefaultDataSourceFactory(Lite.getContext(), Util.getUserAgent(Lite.getContext(), Lite.appConf.getSplashTheme()));
    }

    /**
     * Picks the source in three cases. When uri equals cacheKey, no conversion happened, so
     * cacheKey is parsed as a URI. When uri names an existing local file, that file is played.
     * Otherwise it falls back to cacheKey. Example: a remote cacheKey with a converted local path
     * plays the file while it exists, and streams from cacheKey once the file is gone.
     */
    MediaSource createTopLevelMediaSource(String cacheKey, String uri) {
        if (TextUtils.equals(cacheKey, uri)) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(cacheKey));
        }
        final File file = new File(uri);
        if (file.exists()) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(file));
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(cacheKey));
    }

    protected void showPlayerToolbar() {
        if (mToolBarView != null) {
            mToolBarView.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePlayerToolbar() {
        if (mToolBarView != null) {
            mToolBarView.setVisibility(View.GONE);
        }
    }

    protected void initView() {
        final View view = getView();
        // The layout must contain the toolbar, because mBackView is looked up inside it without a
        // null check.
        mToolBarView = view.findViewById(R.id.in_player_toolbar);
        mBackView = mToolBarView.findViewById(R.id.tv_icon_back);

        L.i(TAG, "video_url-->", urls);
        String urls1 = urls;
        // If convertCache throws, urls1 keeps the original urls, and playback then streams the
        // original address.
        try {
            urls1 = new MultiDownloader().convertCache(urls);
            L.i(TAG, "convertCache-->", urls1);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "error", e);
        }
        cacheUri = urls1;
        mExoController = new IJKController();

        // Both dataSourceFactory and codecSelector must exist before initializePlayer runs, since
        // media source creation and the renderers factory use them.
        dataSourceFactory = buildDataSourceFactory();
        playerView = view.findViewById(R.id.player_view);
        // The controller receives the root view before create() and before the player exists. The
        // player is attached to it later in initializePlayer.
        mExoController.setView(view);
        mExoController.create(getActivity());
        mExoController.enableAutoHide();
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        codecSelector = new AdaptiveMediaCodecSelector();
        // Passes the original URL as cacheKey and the converted one as uri, matching the selection
        // in createTopLevelMediaSource.
        initializePlayer(urls, urls1);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the root view toggles the controller and toolbar together, and only when
                // auto-hide is enabled. Showing schedules the hide timer and hiding cancels it.
                if (mExoController.enableAutoHide()) {
                    if (mExoController.isShow()) {
                        mExoController.hide();
                        hidePlayerToolbar();
                        cancelHideTimer();
                    } else {
                        mExoController.show();
                        showPlayerToolbar();
                        setupHideTimer();
                    }
                }
            }
        });
        if (mBackView != null) {
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming the dialog sends "exit" before removing the fragment. The later
                    // onDestroy then sends "destroy", so the page sees exit followed by destroy.
                    final ExitDialog exitDialog = new ExitDialog(getActivity());
                    exitDialog.setExitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jsActionPlayerExit();
                            finishFragment();
                        }
                    });
                    exitDialog.show();
                }
            });
        }
    }

    /**
     * Removes the pending task but keeps the hideTask reference. setupHideTimer removes it again
     * harmlessly before replacing it.
     */
    public void cancelHideTimer() {
        L.i(TAG, "cancelHideTimer");
        if (hideTask != null) {
            Lite.task.uiRemove(hideTask);
        }
    }

    private void setupHideTimer() {
        // With auto-hide disabled, any task already pending is left untouched.
        if (!mExoController.enableAutoHide()) {
            return;
        }
        L.i(TAG, "setupHideTimer");
        if (hideTask != null) {
            Lite.task.uiRemove(hideTask);
        }
        hideTask = new Runnable() {
            @Override
            public void run() {
                if (mExoController != null && mExoController.isShow()) {
                    mExoController.hide();
                }
                hidePlayerToolbar();
            }
        };
        Lite.task.uiTime(HIDE_TIME, hideTask);
    }

    /**
     * Builds the player only when none exists. Otherwise it re-prepares the stored mediaSource.
     * Each call also sends "start" to the page, so every pause/resume cycle yields another start
     * event.
     */
    private void initializePlayer(String cacheKey, String uri) {
        L.i(TAG, "initializePlayer");
        if (player == null) {
            mediaSource = createTopLevelMediaSource(cacheKey, uri);
            if (mediaSource == null) {
                return;
            }

            CustomRenderersFactory factory = new CustomRenderersFactory(Lite.getContext(), codecSelector);

            // The switch happens before the player is built, so MTK devices start with software
            // decoding rather than waiting for a failure.
            if (DeviceUtils.isMTKChipset()) {
                L.i(TAG, "isMTKChipset=true");
                codecSelector.switchToSoftwareDecoder();
            }
            player = new SimpleExoPlayer
                    .Builder(Lite.getContext(), factory)
                    .setTrackSelector(new DefaultTrackSelector(Lite.getContext())).build();

            player.addListener(new PlayerEventListener());
            // true lets the player manage audio focus. A transient focus loss then arrives as a
            // playback suppression reason in PlayerEventListener.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            // This fragment is the preparer, but its preparePlayback does nothing.
            playerView.setPlaybackPreparer(this);
            if (mExoController != null) {
                mExoController.setPlayer(player);
            }
        }
        // resetPosition is true, so every prepare starts from the beginning. After a pause and
        // resume, playback restarts at zero.
        player.prepare(mediaSource, true, false);
        updateButtonVisibility();
        onJsActionPlayerStarted();
    }


    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void preparePlayback() {

    }

    @Override
    public void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        // Rebuilds only when onPause released the player and the view already exists. The very
        // first start comes from onActivityCreated.
        if (player == null && playerView != null) {
            playerView.onResume();
            initializePlayer(urls, cacheUri);
        }
        // 获取当前fragment的根视图
        View rootView = getView();
        if (rootView != null) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            // 监听返回按钮事件
            rootView.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        L.i(TAG, "KEYCODE_BACK...");
                        return true; // 已处理
                    }
                }
                return false;
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
        if (playerView != null) {
            playerView.onPause();
        }
        // The player is fully released on every pause, so decoder and audio resources are not held
        // while hidden.
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onDestroy");
        // Runs after playback already ended as well, so "destroy" is sent even after "end".
        unRegisterPlayerReceiver();
        releasePlayer();
        jsActionPlayerDestroy();
    }

    protected void finishFragment() {
        try {
            // The back listener is detached first, so the back key returns to the activity even
            // when removal is skipped or fails.
            setInterceptKeyBack(false);
            // Skipping a fragment that is already detached or being removed avoids a second
            // remove. This matters because STATE_ENDED and error handling can both call this
            // method.
            if (isDetached() || isRemoving()) {
                return;
            }
            requireFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateButtonVisibility() {
        if (mExoController != null) {
            mExoController.updateUI();
        }
    }

    /**
     * Only clears playWhenReady. The player stays prepared and resumes if playWhenReady is set
     * again.
     */
    void pauseImpl() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // release() stops playback; a setPlayWhenReady(false) first would report the ended
            // state to the listener again, and the page would get a second end event.
            player.release();
            player = null;
            mediaSource = null;
        }
        // The controller is detached from the player even when no player exists, so it never keeps
        // a released instance.
        if (mExoController != null) {
            mExoController.setPlayer(null);
        }
    }

    /**
     * Holds an explicit fragment reference and calls pauseImpl for the noisy action only. Other
     * actions are just logged.
     */
    private class PauseReceiver extends BroadcastReceiver {

        private String TAG = "PauseReceiver";

        private PlayerFragment mImpl;

        public PauseReceiver(PlayerFragment impl) {
            mImpl = impl;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            try {
                if (android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    mImpl.pauseImpl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class PlayerEventListener implements Player.EventListener {

        /**
         * Only a transient audio focus loss is acted on, with an explicit pause and a UI refresh.
         * NONE does nothing, so playback does not resume by itself when focus returns.
         */
        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            L.i(TAG, StringCompat.string("onPlaybackSuppressionReasonChanged->", playbackSuppressionReason));
            if (playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
            } else if (playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS) {
                pauseImpl();
                if (mExoController != null) {
                    mExoController.updateUI();
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            L.i(TAG, "onPlayerStateChanged-->playWhenReady=", playWhenReady, " ,playbackState=", playbackState);
            // ENDED refreshes the controller, sends "end" and removes the fragment. READY marks
            // the first ready state as prepared and disables the seek bar, and every READY shows
            // the controls and toolbar and restarts the hide timer. IDLE clears prepared, so the
            // next READY disables the seek bar again.
            if (playbackState == Player.STATE_ENDED) {
                updateButtonVisibility();
                if (mExoController != null) {
                    mExoController.hideLoading();
                    mExoController.updateEnd();
                }
                jsActionPlayerCompleted();
                finishFragment();
            } else if (playbackState == Player.STATE_READY) {
                if (mExoController != null) {
                    if (!mExoController.isPrepared()) {
                        mExoController.setPrepared(true);
                        mExoController.setSeekBarEnable(false);
                    }
                    mExoController.show();
                    showPlayerToolbar();
                    mExoController.hideLoading();
                    setupHideTimer();
                }
                updateButtonVisibility();
            } else if (playbackState == Player.STATE_BUFFERING) {
                if (mExoController != null) {
                    mExoController.showLoading();
                }
            } else if (playbackState == Player.STATE_IDLE) {
                if (mExoController != null) {
                    mExoController.setPrepared(false);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            L.e(TAG, "onPlayerError ", e);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException && !softwareRetried) {
                    // 播放失败，切换到软件解码并重新播放
                    softwareRetried = true;
                    codecSelector.switchToSoftwareDecoder();
                    player.stop();
                    player.prepare();
                    player.play();
                    return;
                }
            }
            // 发生其他错误，关闭视频播放器
            finishFragment();
        }

        @Override
        public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
            updateButtonVisibility();
        }
    }

    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {
        @SuppressWarnings("StringSplitter")
        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Catches any exception, unlike the other event senders, which catch only JSONException.
     */
    void onJsActionPlayerStarted() {
        L.i(TAG, "onJsActionPlayerStarted +++");
        if (mJSCallback == null) {
            return;
        }
        try {
            final JSONObject root = new JSONObject();
            root.put("event", "start");
            root.put("video_id", videoId);
            mJSCallback.applySuccess(root.toString(), port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i(TAG, "onJsActionPlayerStarted ---");
    }

    /**
     * Sent from STATE_ENDED just before the fragment removes itself.
     */
    void jsActionPlayerCompleted() {
        L.i(TAG, "jsActionPlayerCompleted +++");
        if (mJSCallback == null) {
            return;
        }
        final JSONObject root = new JSONObject();
        try {
            root.put("event", "end");
            root.put("video_id", videoId);
            mJSCallback.applySuccess(root.toString(), port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.i(TAG, "jsActionPlayerCompleted ---");
    }

    /**
     * Sent only after the user confirms the exit dialog.
     */
    void jsActionPlayerExit() {

        L.i(TAG, "jsActionPlayerExit +++");
        if (mJSCallback == null) {
            return;
        }
        final JSONObject root = new JSONObject();
        try {
            root.put("event", "exit");
            root.put("video_id", videoId);
            mJSCallback.applySuccess(root.toString(), port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.i(TAG, "jsActionPlayerExit ---");
    }

    /**
     * Sent from onDestroy, whichever way the fragment was closed.
     */
    void jsActionPlayerDestroy() {
        L.i(TAG, "jsActionPlayerDestroy +++");
        if (mJSCallback == null) {
            return;
        }
        final JSONObject root = new JSONObject();
        try {
            root.put("event", "destroy");
            root.put("video_id", videoId);
            mJSCallback.applySuccess(root.toString(), port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.i(TAG, "jsActionPlayerDestroy ---");
    }
}
