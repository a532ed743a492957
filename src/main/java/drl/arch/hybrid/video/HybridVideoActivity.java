/*
 * Plays one video in its own page. start() packs the caller's options into an Intent, and onCreate
 * reads them back to style the toolbar and status bar, set the orientation, configure the
 * SuperVideoView and begin playback. The activity and the view share state through the playError,
 * mOnPrepared and onPause flags, which the MediaPlayer callbacks, the lifecycle methods and the
 * noisy-audio receiver set and read. onPause stops playback and records that it did so; onResume
 * restarts playback only after such a pause and only if no error was seen. On completion the page
 * either closes after an error or, with loop set, reloads the same URL.
 */
package drl.arch.hybrid.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quavovo.framework.app.BaseActivity;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.StringUtil;
import com.quavovo.framework.util.sys.ActivityUtil;

import drl.arch.hybrid.R;

/**
 * 视频播放页面
 */
public class HybridVideoActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Stays null until onCreate looks it up, so the helpers and callbacks below check it before
     * use.
     */
    private SuperVideoView videoView;

    /**
     * Kept so that a looping completion can reload the same source.
     */
    private String playUrl;

    /**
     * These defaults match the Intent defaults that onCreate reads, and onCreate always overwrites
     * them.
     */
    private boolean fullScreen = true;

    /**
     * When false, the play/pause button is hidden and the seek bar stays disabled, even after
     * preparation.
     */
    private boolean enable = true;

    /**
     * When true, onCompletion reloads and restarts playUrl instead of leaving playback stopped.
     */
    private boolean loop = false;

    /**
     * Picks the ExoPlayer page when ApolloCompat.enable reports the "player.video.core" switch on
     * (true is passed as its fallback), and this page otherwise. Both targets receive the same
     * extras.
     */
    public static void start(Activity mContext, String url, String screen, boolean screenEnable, String title, int titleColor, int statusBarColor, boolean hideTitle, boolean fullScreen,boolean enable, boolean loop, String style) {
        Intent intent;
        if (ApolloCompat.enable("player.video.core", true)) {
            intent = new Intent(mContext, HybridExoMediaActivity.class);// 播放器实现(exoplayer方案)
        } else {
            intent = new Intent(mContext, HybridVideoActivity.class);// 播放器实现(传统方案)
        }
        intent.putExtra(Keys.KEY_URL, url);
        intent.putExtra(Keys.KEY_SCREEN, screen);
        intent.putExtra(Keys.KEY_ENABLE_SCREEN, screenEnable);
        intent.putExtra(Keys.KEY_TITLE, title);
        intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, statusBarColor);
        intent.putExtra(Keys.KEY_HIDE_TITLEBAR, hideTitle);
        intent.putExtra(Keys.KEY_FULLSCREEN, fullScreen);
        intent.putExtra(Keys.KEY_ENABLE, enable);
        intent.putExtra(Keys.KEY_LOOP, loop);
        intent.putExtra(Keys.KEY_PLAY_STYLE, style);

        // Zero means no colour was chosen. The extra is left out, so onCreate reads its default of
        // 0 and builds the default toolbar.
        if (titleColor != 0) {
            intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, titleColor);
        }

        // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
        // it are removed instead of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * "portrait" or "landscape" forces that orientation. Any other value, including null, leaves
     * the current request as it is.
     */
    private String mScreen;

    /**
     * Decides whether the view shows its orientation-toggle button.
     */
    private boolean screenEnable;

    private final String TAG = "HybridVideoActivity";

    /**
     * Set by onErrorListener and cleared by onPrepared. While it is set, onResume does not restart
     * playback, onPause shows the loading overlay and completion closes the page.
     */
    private boolean playError = false;
    /**
     * True from onPrepared until the next onPause or completion. It is copied into the view with
     * setPrepared, so the play button only acts on a prepared player.
     */
    private boolean mOnPrepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that the slide-in animation replaces the default open
        // transition. finish() plays the matching exit.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);

        super.onCreate(savedInstanceState);
        StatusBarCompat.setSystemUiVisibility(this);
        Intent intent = getIntent();
        boolean hideTitle = intent.getBooleanExtra(Keys.KEY_HIDE_TITLEBAR, false);
        int titleColor = intent.getIntExtra(Keys.KEY_TITLE_BAR_COLOR, 0);
        int statusBarColor = intent.getIntExtra(Keys.KEY_STATUS_BAR_COLOR, 0);
        // Zero means no status-bar colour was passed, so the bar keeps its current style.
        if (statusBarColor != 0) {
            StatusBarCompat.setStatusBarLightMode(this, statusBarColor);
        }

        setContentView(R.layout.lib_hybrid_activity_video);
        if (titleColor == 0) {
            buildToolbar();
        } else {
            buildToolbar(titleColor);
        }
        if (hideTitle) {
            getToolbarHelper().hide();
        }

        getToolbarHelper().setBackOnClickListener(this);

        String url = intent.getStringExtra(Keys.KEY_URL);
        mScreen = intent.getStringExtra(Keys.KEY_SCREEN);
        screenEnable = intent.getBooleanExtra(Keys.KEY_ENABLE_SCREEN, false);

        fullScreen = intent.getBooleanExtra(Keys.KEY_FULLSCREEN, true);
        enable = intent.getBooleanExtra(Keys.KEY_ENABLE, true);
        loop = intent.getBooleanExtra(Keys.KEY_LOOP, false);

        videoView = (SuperVideoView) findViewById(R.id.container);
        playUrl = url;
        // Seeking stays off until onPrepared turns it back on according to enable.
        videoView.setSeekBarEnable(false);

        if (screenEnable) {
            videoView.showButtonScreen();
        } else {
            videoView.hideButtonScreen();
        }

        int orientation = getRequestedOrientation();
        // Portrait is requested only if it is not already the requested orientation. Landscape is
        // requested every time; for example, "landscape" with a portrait request switches to
        // landscape.
        if (TextUtils.equals(mScreen, "portrait") && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (TextUtils.equals(mScreen, "landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (!fullScreen) {
            setUnFullScreen();
        }

        // An empty or null URL ends setup here. No listeners, no playback and no noisy-audio
        // receiver are set up, so onDestroy finds mPauseReceiver null.
        if (TextUtils.isEmpty(playUrl)) {
            showErrorDialog("播放地址无效!", R.string.action_ok, true);
            return;
        }
        // The view's own prepared listener forwards to onPreparedListener, while the completion,
        // error and info listeners go straight to its VideoView. All of them are attached before
        // setVideoPath starts loading.
        videoView.showLoading();
        videoView.setEnable(enable);
        // Gives the view the activity so that its screen button can change the orientation.
        videoView.register(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnInfoListener(onInfoListener);
        videoView.setVideoPath(playUrl);
        videoView.startVideo();

        L.i(TAG, "onCreate");
        L.i(TAG, StringCompat.string(new String[]{"media url->", url}));
        // While this page is in front, the hardware volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio is about to move back to the
        // speaker, for example when headphones are unplugged. Any exception during registration is
        // swallowed, and playback goes on without this pause.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mPauseReceiver = new PauseReceiver(this);
            registerReceiver(mPauseReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    /**
     * Package-private, null-checked wrappers used by the listeners, onPause and pauseImpl.
     */
    void hideLoading() {
        if (videoView != null) {
            videoView.hideLoading();
        }
    }

    void showLoading() {
        if (videoView != null) {
            videoView.showLoading();
        }
    }

    @Override
    public void finish() {
        L.i(TAG, "finish");
        // The exit animation is set right after super.finish() so that it applies to the closing
        // transition.
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    /**
     * Set once playback has been stopped by onPause or by the noisy-audio receiver. onResume
     * restarts playback only while it is set, then clears it.
     */
    private boolean onPause = false;

    /**
     * Keeps a reference to the activity and forwards noisy-audio broadcasts to pauseImpl. Other
     * actions are only logged.
     */
    private class PauseReceiver extends BroadcastReceiver {
        private String TAG = "PauseReceiver";
        private HybridVideoActivity mImpl;

        public PauseReceiver(HybridVideoActivity playVideoImpl) {
            mImpl = playVideoImpl;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i(TAG, "Action ---->" + action);
            // Exceptions from pausing are printed and swallowed, so a failing player does not
            // crash inside the broadcast.
            try {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    mImpl.pauseImpl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        L.i(TAG, "onResume");
        super.onResume();

        // The first onResume after onCreate skips the restart, because onPause is still false and
        // onCreate has already started playback.
        if (videoView != null) {
            if (!playError) {
                if (onPause) {
                    videoView.onResume();
                    videoView.startVideo();
                }
            }
        }
        // Cleared every time, so a pause recorded while playError was set is dropped on this
        // resume.
        onPause = false;
    }

    @Override
    protected void onPause() {
        L.i(TAG, "onPause");
        super.onPause();
        // Reset first so the play button ignores taps until the next onPrepared. videoView.onPause
        // stops playback, so a fresh prepare must follow.
        mOnPrepared = false;
        if (videoView != null) {
            videoView.onPause();
            videoView.updateUI();
            videoView.setPrepared(mOnPrepared);

            if (playError) {
                showLoading();
            }
        }

        onPause = true;
    }

    /**
     * Same steps as onPause, but run on a noisy-audio event. mOnPrepared is left unchanged, and
     * setting onPause makes the next onResume restart playback.
     */
    private void pauseImpl() {
        if (videoView != null) {
            videoView.onPause();
            videoView.updateUI();
            videoView.setPrepared(mOnPrepared);

            if (playError) {
                showLoading();
            }
        }

        onPause = true;
    }

    private PauseReceiver mPauseReceiver;

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy");
        // Listeners are detached before the view's onDestroy so that later player callbacks are
        // not sent here. The receiver is unregistered only if registration was reached.
        super.onDestroy();
        if (videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnInfoListener(null);
            videoView.onDestroy();
        }
        if (mPauseReceiver != null) {
            unregisterReceiver(mPauseReceiver);
            mPauseReceiver = null;
        }
    }

    /**
     * Set only as the toolbar's back listener, so any click closes the page.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // onErrorListener returns false, which leaves VideoView's own error handling to run, and
        // that handling can end in this callback. playError then closes the page.
        if (playError) {
            finish();
        } else {
            mOnPrepared = false;
            if (loop) {
                // The reload goes through runOnUiThread and is skipped if the page has been
                // destroyed by then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null && !ActivityUtil.isDestroyed(HybridVideoActivity.this)) {
                            videoView.setVideoPath(playUrl);
                            videoView.startVideo();
                        }
                    }
                });
            }
        }

    }

    /**
     * Reached through SuperVideoView's wrapper listener after it has already called updateUI.
     * Clears any error, marks the player prepared and re-enables seeking according to enable.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            L.i(TAG, "onPrepared");
            playError = false;
            mOnPrepared = true;

            if (videoView != null) {
                videoView.setSeekBarEnable(enable);
                videoView.setPrepared(mOnPrepared);
            }

            // Runs updateUI again now that prepared is true. The wrapper's earlier call ran before
            // the flag was set, and this call switches the button to pause and starts the progress
            // loop.
            if (videoView != null) {
                videoView.updateUI();
            }
            videoView.hideLoading();
            L.i(TAG, StringCompat.string(new String[]{"Duration->", StringUtil.formatSeconds(mp.getDuration())}));
        }
    };  

    /**
     * Hides the overlay, hides and disables the play button, and sets playError. Returning false
     * leaves the error unhandled, so VideoView's default handling follows.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            hideLoading();
            if (videoView != null) {
                videoView.setEnable(false);
            }
            playError = true;
            return false;
        }
    };

    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Buffering start and end show and hide the loading overlay. Returning false marks the
            // info as not consumed.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoading();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    hideLoading();
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}
