/*
 * Plays one media URL full screen with ExoPlayer, configured by intent extras for URL, play style,
 * orientation, title bar, looping and seek enabling. onCreate picks a layout and a PlayController
 * by play style, then wires views, orientation, the auto-hide timer and a noisy-audio receiver.
 * The player exists only from onStart/onResume until onPause: releasePlayer snapshots window,
 * position and autoplay into start fields, and the next initializePlayer seeks back to them before
 * preparing. PlayerEventListener turns player states into controller UI (loading, prepared, seek
 * bar, end layout), and onClick handles replay and exit.
 */
package drl.arch.hybrid.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.Util;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.BaseActivity;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import drl.arch.hybrid.R;

public class HybridExoMediaActivity extends BaseActivity
        implements View.OnClickListener, PlaybackPreparer, OnHideListener, PlayerControlView.VisibilityListener {

    /**
     * Restore state read by initializePlayer. startWindow starts at 0, not C.INDEX_UNSET, so the
     * first initializePlayer seeks to window 0 at position 0 and prepares without resetting
     * position.
     */
    private boolean startAutoPlay = true;
    private int startWindow;
    private long startPosition;
    /**
     * When the extra sets this false, onCreate calls setUnFullScreen.
     */
    private boolean fullScreen = true;

    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private PlayerView playerView;
    private AdsLoader adsLoader;
    /**
     * Passed to the controller's setEnable, and used as the seek bar state once playback first
     * becomes ready.
     */
    private boolean enable = true;
    /**
     * Chooses between showButtonScreen and hideButtonScreen on the controller.
     */
    private boolean screenEnable;
    /**
     * When true, initializePlayer sets REPEAT_MODE_ALL.
     */
    private boolean loop = false;

    private final String TAG = "HybridExoMediaActivity";
    private String mScreen;
    private String playUrl = "";
    /**
     * Overwritten in onCreate by the play-style extra, which may be null; null and unknown styles
     * take the same path as "none".
     */
    private String playStyle = "none";
    private PauseReceiver mPauseReceiver = null;
    /**
     * Delay handed to Lite.task.uiTime with each new hideTask.
     */
    private long HIDE_TIME = 5000L;
    /**
     * The single pending hide runnable; setupHideTimer removes the old one before replacing it, so
     * at most one is queued.
     */
    private Runnable hideTask = null;


    private View btn_action_play_close;

    private PlayController mExoController;
    /**
     * Present only in layouts that include it; shown on STATE_ENDED and hidden again on replay.
     */
    View play_end_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the entry animation applies to this launch.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        super.onCreate(savedInstanceState);
        StatusBarCompat.setSystemUiVisibility(this);
        Intent intent = getIntent();
        boolean hideTitlebar = intent.getBooleanExtra(Keys.KEY_HIDE_TITLEBAR, false);
        int backTint = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR, 0);
        int statusBarColor = intent.getIntExtra(Keys.KEY_STATUS_BAR_COLOR, 0);
        if (statusBarColor != 0) {
            StatusBarCompat.setStatusBarLightMode(this, statusBarColor);
        }
        // On recreation from saved state, when ApolloCompat.enable reports "app_saved_finish" on
        // (default false), the activity finishes at once; the return skips all view and player
        // setup.
        if (savedInstanceState != null) {
            boolean appCompat = ApolloCompat.enable("app_saved_finish", false);
            if (appCompat) {
                finish();
                return;
            }
        }

        int toolbarColor = 0;
        playStyle = intent.getStringExtra(Keys.KEY_PLAY_STYLE);
        // TextUtils.equals tolerates null, so a missing extra falls through to the else branch.
        if (TextUtils.equals(playStyle, "none")) {
            setContentView(R.layout.player_activity);
            mExoController = new ExoController();
        } else if (TextUtils.equals(playStyle, "ai")) {
            toolbarColor = Color.WHITE;
            setContentView(R.layout.player_ai_activity);
            AiExoController controller = new AiExoController();
            mExoController = controller;
            mExoController.setOnHideListener(this);
        } else {
            setContentView(R.layout.player_activity);
            mExoController = new ExoController();
        }


        // A tint of 0 means the extra was absent, so the default toolbar is built.
        if (backTint == 0) {
            buildToolbar();
        } else {
            buildToolbar(backTint);
        }

        if (hideTitlebar) {
            getToolbarHelper().hide();

        }
        getToolbarHelper().setBackOnClickListener(this);

        if (toolbarColor != 0) {
            getToolbarHelper().setTitleColor(toolbarColor);
        }

        // Runs after the hide call, so the ai style shows a white back button even when the title
        // bar is hidden.
        if (TextUtils.equals(playStyle, "ai")) {
            getToolbarHelper().showBack();
            getToolbarHelper().setShowBackTintColor(toolbarColor);
        }


        String url = intent.getStringExtra(Keys.KEY_URL);

        mScreen = intent.getStringExtra(Keys.KEY_SCREEN);
        screenEnable = intent.getBooleanExtra(Keys.KEY_ENABLE_SCREEN, false);
        fullScreen = intent.getBooleanExtra(Keys.KEY_FULLSCREEN, true);
        enable = intent.getBooleanExtra(Keys.KEY_ENABLE, true);
        loop = intent.getBooleanExtra(Keys.KEY_LOOP, false);
        // An empty or absent URL keeps the previous playUrl.
        if (!TextUtils.isEmpty(url)) {
            playUrl = url;
        }

        // Built here because createTopLevelMediaSource, reached from onStart, needs it.
        dataSourceFactory = buildDataSourceFactory();

        playerView = findViewById(R.id.player_view);
        btn_action_play_close = findViewById(R.id.btn_action_play_close);
        play_end_layout = findViewById(R.id.play_end_layout);
        // Called after the three views are looked up.
        mExoController.create(this);

        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        int viewOrientation = getRequestedOrientation();

        // Portrait is requested only when not already portrait; landscape is always requested and
        // also gets a black window background. Any other value leaves orientation and
        // setVerticalScreen untouched.
        if (TextUtils.equals(mScreen, "portrait") && viewOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mExoController.setVerticalScreen(true);
        } else if (TextUtils.equals(mScreen, "landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            mExoController.setVerticalScreen(false);


        }

        if (!fullScreen) {
            setUnFullScreen();
        }

        // Every play-style branch assigns mExoController, so this guard always passes here.
        if (mExoController != null) {

            if (screenEnable) {
                mExoController.showButtonScreen();
            } else {
                mExoController.hideButtonScreen();
            }

            // The seek bar stays disabled and loading shows until the first STATE_READY, where
            // setSeekBarEnable(enable) runs.
            mExoController.setSeekBarEnable(false);
            mExoController.showLoading();
            mExoController.setEnable(enable);
            mExoController.setPrepared(false);
        }

        // The close button is offered only when the title bar, and with it the back button, is
        // hidden.
        if (btn_action_play_close != null && hideTitlebar) {
            btn_action_play_close.setOnClickListener(this);
            btn_action_play_close.setVisibility(View.VISIBLE);
        }

        L.i(TAG, "onCreate");


        // A failed registration is ignored; playback works without the noisy-audio pause.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mPauseReceiver = new PauseReceiver(this);
            registerReceiver(mPauseReceiver, intentFilter);

        } catch (Exception e) {
        }

        // Starts the first auto-hide countdown; needs mExoController, assigned above.
        setupHideTimer();

        // Replay and exit buttons are looked up only when the end layout exists, and both route to
        // onClick.
        if (play_end_layout != null) {

            View replay = findViewById(R.id.tv_ai_replay);
            View exit = findViewById(R.id.tv_ai_exit);

            if (replay != null) {
                replay.setOnClickListener(this);
            }

            if (exit != null) {
                exit.setOnClickListener(this);
            }
        }
    }

    /**
     * On ACTION_UP, when the controller allows auto-hide, toggles controller and toolbar together;
     * showing them restarts the countdown. The event is still passed to super and its result
     * returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mExoController != null && mExoController.enableAutoHide()) {
            L.i(TAG, "onTouchEvent->", event.getAction());
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (mExoController.isShow()) {
                    mExoController.hide();
                    getToolbarHelper().hide();

                } else {
                    mExoController.show();
                    getToolbarHelper().show();

                    setupHideTimer();
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Pauses without releasing, so the player stays prepared at its position; a no-op once
     * released.
     */
    void pauseImpl() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void resetHideTimer() {
        L.i(TAG, "resetHideTimer");
        setupHideTimer();
    }

    @Override
    public void cancelHideTimer() {
        L.i(TAG, "cancelHideTimer");
        if (hideTask != null) {
            Lite.task.uiRemove(hideTask);
        }
    }

    /**
     * Does nothing when the controller disables auto-hide. Otherwise cancels the pending task and
     * queues a new one that hides the controller if shown and always hides the toolbar. Requires
     * mExoController to be set.
     */
    private void setupHideTimer() {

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
                getToolbarHelper().hide();
            }
        };
        Lite.task.uiTime(HIDE_TIME, hideTask);
    }

    /**
     * Forwards the new configuration so the controller can adjust its layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i(TAG, "onConfigurationChanged");

        if (mExoController != null) {
            mExoController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Replay restarts the current media from 0; tv_ai_exit and every other clicked view, including
     * the toolbar back and close button, finish the activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_ai_replay) {

            startPosition = 0;

            // After onNewIntent, clearStartPosition leaves startWindow unset, so no seek happens
            // and prepare resets position to the default. Otherwise it seeks to startWindow at 0
            // and prepares the existing mediaSource.
            boolean haveStartPosition = startWindow != C.INDEX_UNSET;
            if (haveStartPosition) {
                player.seekTo(startWindow, 0);
            }
            player.prepare(mediaSource, !haveStartPosition, false);
            updateButtonVisibility();

            if (play_end_layout != null) {
                play_end_layout.setVisibility(View.GONE);
            }

        } else if (id == R.id.tv_ai_exit) {
            finish();
        } else {
            finish();
        }
    }


    /**
     * Left empty, so a PlayerView retry request triggers nothing here.
     */
    @Override
    public void preparePlayback() {

    }

    /**
     * Releases the current player, saving its position, then clears that position so the new URL
     * starts from the beginning. Only URL, enable and loop are reread; style, orientation and
     * full-screen keep their onCreate values. The player is rebuilt by onStart or onResume.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.i(TAG, "onNewIntent");
        releasePlayer();
        releaseAdsLoader();
        clearStartPosition();
        setIntent(intent);
        String url = intent.getStringExtra(Keys.KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            playUrl = url;
        }
        enable = intent.getBooleanExtra(Keys.KEY_ENABLE, true);
        loop = intent.getBooleanExtra(Keys.KEY_LOOP, false);
        if (mExoController != null) {
            mExoController.setEnable(enable);
            mExoController.setPrepared(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart");
        // initializePlayer also seeks and re-prepares when a player already exists.
        initializePlayer();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        // Rebuilds the player when onPause released it while the activity stayed started.
        if (player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
        if (playerView != null) {
            playerView.onPause();
        }
        // Releasing here means the player lives only between resume and pause; releasePlayer
        // stores the position first.
        releasePlayer();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after unregistering so a second call is skipped.
        if (mPauseReceiver != null) {
            unregisterReceiver(mPauseReceiver);
            mPauseReceiver = null;
        }
    }

    /**
     * Snapshots state for the next initializePlayer. Math.max clamps a negative content position
     * to 0.
     */
    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * INDEX_UNSET makes the next initializePlayer skip the seek and prepare with position reset.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Hides previous and next on every visibility change, since only one item is ever played.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        View exo_prev = findViewById(R.id.exo_prev);
        View exo_next = findViewById(R.id.exo_next);
        if (exo_next != null) {
            exo_next.setVisibility(View.GONE);
        }
        if (exo_prev != null) {
            exo_prev.setVisibility(View.GONE);
        }
    }

    public DataSource.Factory buildDataSourceFactory() {
        // Util.getUserAgent takes Lite.appConf.getSplashTheme() as its application-name argument.
        return new DefaultDataSourceFactory(Lite.getContext(),
                Util.getUserAgent(Lite.getContext(), Lite.appConf.getSplashTheme()));
    }

    /**
     * Creates the player and media source only when none exists; if createTopLevelMediaSource
     * returns null, player stays null. Every call that gets past that check seeks to the saved
     * start and prepares.
     */
    private void initializePlayer() {

        L.i(TAG, "initializePlayer");
        if (player == null) {

            mediaSource = createTopLevelMediaSource();

            if (mediaSource == null) {
                return;
            }

            player = new SimpleExoPlayer.Builder(Lite.getContext()).build();

            if (loop) {
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }

            player.addListener(new PlayerEventListener());
            // Passing true lets ExoPlayer manage audio focus; transient focus loss then arrives as
            // a suppression reason.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // Restores whether playback was running when the last player was released.
            player.setPlayWhenReady(startAutoPlay);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            if (adsLoader != null) {
                adsLoader.setPlayer(player);
            }

            if (mExoController != null) {
                mExoController.setPlayer(player);
            }
        }

        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(startWindow, startPosition);
        }
        // resetPosition is true only without a saved window, keeping the seek above; resetState
        // false keeps the playlist and timeline.
        player.prepare(mediaSource, !haveStartPosition, false);
        updateButtonVisibility();
    }

    /**
     * Builds a progressive (single-file) source for playUrl with the factory made in onCreate.
     */
    MediaSource createTopLevelMediaSource() {

        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        return mediaSourceFactory.createMediaSource(Uri.parse(playUrl));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Snapshots position into fields only; nothing is written to outState.
        updateStartPosition();
    }

    /**
     * Stores position before release so the next player resumes there, and nulls mediaSource so it
     * is rebuilt from playUrl. The ads loader and controller are detached even when no player
     * exists.
     */
    private void releasePlayer() {
        if (player != null) {
            updateStartPosition();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
            mediaSource = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }

        if (mExoController != null) {
            mExoController.setPlayer(null);
        }
    }

    /**
     * Releases the loader and clears views it added to the player's overlay frame.
     */
    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    // User controls

    private void updateButtonVisibility() {

        // Delegates to the controller's updateUI; a no-op without a controller.
        if (mExoController != null) {
            mExoController.updateUI();
        }
    }

    /**
     * Maps player callbacks onto controller UI, the end layout and error reporting.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            L.i(TAG, StringCompat.string("onPlaybackSuppressionReasonChanged->", playbackSuppressionReason));
            if (playbackSuppressionReason != Player.PLAYBACK_SUPPRESSION_REASON_NONE) {
                if (playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS) {
                    pauseImpl();
                    if (mExoController != null) {
                        mExoController.updateUI();
                    }
                }
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            L.i(TAG, StringCompat.string("PlayerEventListener->onPlayerStateChanged->=playWhenReady=", playWhenReady,
                    ",playbackState=", playbackState, " ", getPlayerState(playbackState)));

            // STATE_ENDED stops the loading indicator, lets the controller show its end state and
            // reveals the replay/exit layout.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                updateButtonVisibility();

                if (mExoController != null) {
                    mExoController.hideLoading();
                    mExoController.updateEnd();
                }

                if (play_end_layout != null) {
                    play_end_layout.setVisibility(View.VISIBLE);
                }


            } else {
                // The first READY after setPrepared(false) applies the seek bar state from enable;
                // isPrepared makes this run once per preparation.
                if (playbackState == ExoPlayer.STATE_READY) {
                    if (mExoController != null) {
                        if (!mExoController.isPrepared()) {
                            mExoController.setPrepared(true);
                            mExoController.setSeekBarEnable(enable);
                        }
                        mExoController.hideLoading();
                    }
                    updateButtonVisibility();
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    if (mExoController != null) {
                        mExoController.showLoading();
                    }
                } else if (playbackState == ExoPlayer.STATE_IDLE) {
                    if (mExoController != null) {
                        mExoController.setPrepared(false);
                    }
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {

            L.i(TAG, StringCompat.string("onPlayerError->", playUrl));
            String error = StringCompat.exceptionString(playUrl, e);
            L.i(TAG, error);

            showErrorDialog("播放错误!", R.string.action_ok, true);

            ALSCompat.reportEvent(LogEventCompat.buildError("PlayerError", error));
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
        }
    }

    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        /**
         * Returns the generic message unless a renderer failed to initialize a decoder. With no
         * codecInfo, no decoder was chosen: query failure, secure decoder required, or none for
         * the MIME type. With codecInfo, the named codec failed to instantiate. The pair's first
         * value is always 0.
         */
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
                            errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Turns a playback state into a label for logs; unknown values give "---".
     */
    public static final String getPlayerState(int playbackState) {

        String state = "---";
        switch (playbackState) {
        case ExoPlayer.STATE_IDLE:
            state = "STATE_IDLE";
            break;

        case ExoPlayer.STATE_BUFFERING:
            state = "STATE_BUFFERING";
            break;

        case ExoPlayer.STATE_READY:
            state = "STATE_READY";
            break;

        case ExoPlayer.STATE_ENDED:
            state = "STATE_ENDED";
            break;

        default:
            break;
        }
        return state;
    }

    /**
     * Holds the activity and pauses it when audio is about to switch to the speaker.
     */
    private class PauseReceiver extends BroadcastReceiver {

        private HybridExoMediaActivity mImpl;
        private String TAG = "PauseReceiver";

        public PauseReceiver(HybridExoMediaActivity impl) {
            mImpl = impl;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            // Exceptions from pausing are printed and swallowed so the receiver never throws.
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    mImpl.pauseImpl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
