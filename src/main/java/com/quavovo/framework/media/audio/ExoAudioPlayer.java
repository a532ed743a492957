/*
 * Plays a single audio source through ExoPlayer and reports progress and state to an
 * OnPlayListener. start stores the stream type and calls startInner, which releases any earlier
 * player and builds a new one. The new player gets audio attributes and speaker routing from that
 * stream type, then prepares a progressive source for the stored URL. PlayerEventListener turns
 * ExoPlayer state changes into listener calls for prepared, buffering start and end, pause,
 * completion and error. mHandler runs the 250 ms progress loop and the delayed buffering notice.
 * The flags onPrepared, state_buffering and cacheDuration are shared by the event listener, the
 * handler and the public getters, and setDataSource must come before start because startInner
 * reads mAudioFile.
 */
package com.quavovo.framework.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;

/**
 * EXOPlayer实现播放器
 */
public final class ExoAudioPlayer implements AudioPlayerFace {
    public static final String TAG = "ExoAudioPlayer";
    private String mAudioFile;
    Context mContext;
    /**
     * Set on the first STATE_READY after prepare and cleared on STATE_ENDED and in release. While
     * it is false, the position getters read 0 and seekTo does nothing.
     */
    private boolean onPrepared = false;
    /**
     * The initializer is overridden to voice call by every constructor; start(int) then sets the
     * stream actually used.
     */
    int audioStreamType = AudioManager.STREAM_MUSIC;
    private OnPlayListener onPlayListener;
    private SimpleExoPlayer mMediaPlayer;
    private AudioManager audioManager;
    private boolean start = false;
    /**
     * Shared across instances and set by the one-argument constructor; buildMediaSource passes it
     * to both data source factories.
     */
    private static String userAgent;
    /**
     * Duration captured at STATE_READY. It is reset to 0 in startInner and on error, and
     * getDuration prefers it whenever it is positive.
     */
    private long cacheDuration;

    public ExoAudioPlayer(Context cxt, String file, OnPlayListener listener) {
        this.audioStreamType = AudioManager.STREAM_VOICE_CALL;
        // Holds the application context, which lives as long as the process rather than a single
        // screen.
        this.mContext = cxt.getApplicationContext();
        this.audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mAudioFile = file;
        this.onPlayListener = listener;
        L.i(TAG, "new AudioPlayer(...)");
    }

    public ExoAudioPlayer(Context cxt) {
        this(cxt, null, null);
        L.i(TAG, "new ExoAudioPlayer()");
        userAgent = Util.getUserAgent(Lite.getContext(), Lite.appConf.getSplashTheme());
        L.i(TAG, "userAgent=",userAgent);
    }

    @Override
    public void setDataSource(String url){
        // Only stores the URL; playback uses it on the next start.
        if (!TextUtils.equals(url, this.mAudioFile)) {
            this.mAudioFile = url;
        }
        L.i(TAG, StringCompat.string("setDataSource->" , url));
    }

    /**
     * Set the callback of the player when it is playing<br/>
     * 设置正在播放时播放器的回调
     */
    @Override
    public final void setOnPlayListener(OnPlayListener listener) {
        this.onPlayListener = listener;
    }

    @Override
    public final OnPlayListener getOnPlayListener() {
        return this.onPlayListener;
    }

    @Override
    public void start(int audioStreamType2) {
        audioStreamType = audioStreamType2;

        L.i(TAG, StringCompat.string("start( audioStreamType=", audioStreamType, " )"));
        startPlay();
    }

    public void setVolume(float value) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(value);
        }
        L.i(TAG, StringCompat.string("setVolume( ", value, " )"));
    }

    @Override
    public void pause() {
        onPause();
        L.i(TAG, StringCompat.string("pause"));
    }

    @Override
    public boolean isAudioFocus() {
        L.i(TAG, StringCompat.string("isAudioFocus=", true));
        return true;
    }

    @Override
    public void pasueStart() {
        L.i(TAG, StringCompat.string("pasueStart"));
        if(mMediaPlayer != null) {
            // Resumes the existing player without rebuilding it, unlike start, and then restarts
            // the progress loop.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.setPlayWhenReady(true);
                mMediaPlayer.getPlaybackState();
                start = true;
            }
        }

        if (mHandler != null) {
            // Removing the pending message before sending it keeps a single progress loop running
            // instead of stacking a second one.
            mHandler.removeMessages(MSG_UPDATE_TIME);
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    public final void stop() {
        L.i(TAG, "stop");
        // onInterrupt fires only when a player exists, after it is stopped; the progress loop is
        // cancelled either way.
        if (mMediaPlayer != null) {
            start = false;
            endPlay();
            if (onPlayListener != null) {
                onPlayListener.onInterrupt();
            }
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    protected void onPause() {
        L.i(TAG, "onPause");
        start = false;
        // Exceptions from the player are swallowed, so a pause request does not throw from here.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
        }

        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    protected void onPlay() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.setPlayWhenReady(true);
                start = true;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public final long getDuration() {

        long duration = 0;
        // Example: after a 30 s clip reaches READY, cacheDuration is 30000, so this returns 30000
        // even when the player is gone or unprepared. A non-positive cacheDuration leaves the
        // player's own value in place.
        if (mMediaPlayer != null && onPrepared) {
            duration = mMediaPlayer.getDuration();
        }
        if (cacheDuration > 0) {
            duration = cacheDuration;
        }

        L.i(TAG, StringCompat.string("getDuration->", duration, " cache:", cacheDuration));
        return duration;
    }

    @Override
    public final long getCurrentPosition() {
        long position = 0;
        if (mMediaPlayer != null && onPrepared) {
            position = mMediaPlayer.getCurrentPosition();
        }
        L.i(TAG, StringCompat.string("getCurrentPosition=", position));
        return position;
    }

    @Override
    public boolean isRunMsec() {
        return false;
    }

    //快进，快退
    @Override
    public void seekTo(long duration) {
        L.i(TAG, StringCompat.string("seekTo( ", duration, ")"));
        //has been setDataSource
        if (mMediaPlayer != null && onPrepared) {
            // Acts only after preparation; the millisecond position is cast to int.
            mMediaPlayer.seekTo((int) duration);
        }
    }

    // -----------------------内部控制-----------------------

    private synchronized void startPlay() {
        L.i(TAG, "startPlay");
        startInner();
    }

    private synchronized void endPlay() {
        L.i(TAG, "endPlay");
        // Stops only a playing player; a paused or idle one is left as it is.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    // 结束释放资源
    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        // Unlike release, this stops playback first and leaves onPrepared and audio focus
        // untouched.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private synchronized void release() {
        L.i(TAG, "release");
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player is nulled even when release threw, so startInner builds a new one.
            mMediaPlayer = null;
            // 主动让出焦点
            if (audioStreamType != AudioManager.STREAM_VOICE_CALL) {
                audioManager.abandonAudioFocus(null);
            }
        }
        // Reset even when no player exists, so the getters report 0 until the next READY.
        onPrepared = false;
    }

    /**
     * Translates ExoPlayer events into OnPlayListener calls and keeps onPrepared, state_buffering
     * and cacheDuration in step with them.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            L.i(TAG, StringCompat.string("onPlaybackSuppressionReasonChanged->", playbackSuppressionReason));
            // Only a transient audio-focus loss pauses playback; every other suppression reason is
            // ignored.
            if (Player.PLAYBACK_SUPPRESSION_REASON_NONE == playbackSuppressionReason) {

            } else if (Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS == playbackSuppressionReason) {
               pause();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            L.i(TAG, StringCompat.string("PlayerEventListener->onPlayerStateChanged->=playWhenReady=", playWhenReady, ",playbackState=", playbackState, " ", getPlayerState(playbackState)));
            // At the end the listener first gets onPlaying with the cached duration, so a progress
            // bar reaches its end, and then onCompletion. Any pending buffering notice is also
            // cancelled.
            if (playbackState == Player.STATE_ENDED) {
                onPrepared = false;
                if (onPlayListener != null) {
                    onPlayListener.onPlaying(cacheDuration);
                }
                if (onPlayListener != null) {
                    onPlayListener.onCompletion();
                }

                cancelBuffering();
                state_buffering = false;
            } else if (playbackState == Player.STATE_READY) {
                // onPrepared fires only on the first READY after prepare; later READY states after
                // buffering or a pause skip it.
                if (!onPrepared) {
                    onPrepared = true;
                    if (onPlayListener != null) {
                        onPlayListener.onPrepared();
                    }
                }

                // cacheDuration is 0 after startInner, so the first READY stores the player's
                // value. Later READY states get the cached value back, so it stays fixed.
                cacheDuration = getDuration();

                // Sent only while state_buffering is set, which both startInner and the BUFFERING
                // state raise.
                if (onPlayListener != null && state_buffering) {
                    //info->end
                    onPlayListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
                }

                // READY with playWhenReady means playing, so the progress loop restarts. READY
                // without it means paused, so the loop stops and onPause is sent.
                if (playWhenReady) {
                    mHandler.removeMessages(MSG_UPDATE_TIME);
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                } else {
                    mHandler.removeMessages(MSG_UPDATE_TIME);
                    if (onPlayListener != null) {
                        onPlayListener.onPause();
                    }
                }
                state_buffering = false;
                cancelBuffering();
            } else if (playbackState == Player.STATE_BUFFERING) {

                // Only the first BUFFERING after a READY schedules a notice. The notice fires 1.5
                // s later only if still buffering, because READY cancels it, so brief stalls show
                // nothing.
                if (!state_buffering) {

                    setupStartBuffering();

                    state_buffering = true;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            L.i(TAG, StringCompat.string("onPlayerError->", mAudioFile));
            L.i(TAG, StringCompat.exceptionString(error ));
            // Clearing the cached duration makes getDuration fall back to the player.
            cacheDuration = 0;
             if (onPlayListener != null) {
                // The ExoPlayer error type is passed as the what code.
                onPlayListener.onError(error.type, error.getMessage());
            }

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            L.i(TAG, "onTracksChanged");
        }
    }

    /**
     * Read by the handler before it sends the delayed buffering notice, so a notice that arrives
     * after READY stays silent.
     */
    private boolean state_buffering = false;
    private final int MSG_UPDATE_TIME = 200;
    private final int MSG_END_PLAYER = 300;
    private final int MSG_SET_START_BUFFER_ING = 400;
    /**
     * Progress loop period in milliseconds.
     */
    private long mIntervalTime = 250;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * player, so every message below runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i(TAG, StringCompat.string("handleMessage>", msg.what));
            switch (msg.what) {
                case 2:
                    L.e(TAG, "convert() error: " + mAudioFile);
                    break;
                case 1:
                    startInner();
                    // 重新开始后继续刷新播放进度
                case MSG_UPDATE_TIME:
                    // The loop reposts itself every mIntervalTime ms only while playing; once
                    // playback stops, no further message is queued. Example: a 10 s clip yields
                    // about 10000 / 250 = 40 onPlaying calls.
                    if (isPlaying()) {
                        OnPlayListener listener = getOnPlayListener();
                        if (mMediaPlayer != null && listener != null) {
                            listener.onPlaying(getCurrentPosition());
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, mIntervalTime);
                    }
                    break;
                case MSG_END_PLAYER:
                    endPlay();
                    break;
                case MSG_SET_START_BUFFER_ING:
                    OnPlayListener listener = getOnPlayListener();
                    if (listener != null && state_buffering) {
                        listener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                    }
                    break;
            }
        }

    };

    private ExoDatabaseProvider databaseProvider;

    private DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(Lite.getContext());
        }
        return databaseProvider;
    }

    private MediaSource buildMediaSource(String url) {
        MediaSource source;
        // Any URL starting with http, https included, goes through the OkHttp client from
        // RetrofitCompat. Anything else, such as a local path, goes through the default factory.
        if (url.startsWith("http")) {
            Uri uri = Uri.parse(url);
            OkHttpDataSourceFactory dataSource = new OkHttpDataSourceFactory(RetrofitCompat.buildOKHttpClient(), userAgent);
            source =   new ProgressiveMediaSource.Factory(dataSource)
                    .createMediaSource(uri);
        } else {
            Uri uri = Uri.parse(url);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);
            source =   new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource( uri);
        }
        return source;
    }

    private void startInner() {
        // Each start tears down the previous player, so playback always begins on a new ExoPlayer
        // with a freshly prepared source.
        release();

        cacheDuration = 0;
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleExoPlayer.Builder(mContext).build();
        }

        // Each new player gets its own event listener.
        mMediaPlayer.addListener(new PlayerEventListener());
        // ExoPlayer handles audio focus only for media usage and refuses it for the others.
        int usage = Util.getAudioUsageForStreamType(audioStreamType);
        mMediaPlayer.setAudioAttributes(new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                        .setUsage(usage)
                        .setContentType(Util.getAudioContentTypeForStreamType(audioStreamType))
                        .build(),
                /* handleAudioFocus= */ usage == com.google.android.exoplayer2.C.USAGE_MEDIA);
        // Playback begins as soon as the source is prepared.
        mMediaPlayer.setPlayWhenReady(true);

        if (audioStreamType == AudioManager.STREAM_MUSIC) {
            // 强制使用扬声器输出
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }

        try {
            // With no URL set, the listener gets error code 1 instead of a prepare.
            if (mAudioFile != null) {

                MediaSource mediaSource = buildMediaSource(mAudioFile);
                OnPlayListener listener = getOnPlayListener();
                // The initial buffering start is reported at once here, not after the 1.5 s delay
                // used for later stalls.
                if (listener != null) {
                    //info->start
                    state_buffering = true;
                    listener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                }
                mMediaPlayer.prepare(mediaSource);

                L.i(TAG, StringCompat.string("player:url->", mAudioFile));
                L.i(TAG, StringCompat.string("player:start ok->", mAudioFile));
            } else {
                OnPlayListener listener = getOnPlayListener();
                if (listener != null) {
                    listener.onError(1, "no datasource");
                }
            }
        } catch (Exception e) {
            // Any failure while building or preparing the source is reported as error code 1 with
            // the exception text.
            e.printStackTrace();
            L.i(TAG, StringCompat.exceptionString("player:onOnError Exception", e ));
            OnPlayListener listener = getOnPlayListener();
            if (listener != null) {
                listener.onError(1, "Exception\n" + e.toString());
            }
        }
    }

    private void setupStartBuffering() {
        if (mHandler == null) {
            return;
        }
        // Replacing a pending notice restarts the 1.5 s wait.
        mHandler.removeMessages(MSG_SET_START_BUFFER_ING);
        mHandler.sendEmptyMessageDelayed(MSG_SET_START_BUFFER_ING, 1500);
    }

    private void cancelBuffering() {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_SET_START_BUFFER_ING);
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Turns an ExoPlayer state constant into a readable name for logging; unknown values give
     * "---".
     */
    public static final String getPlayerState(int state) {
        String str = null;
        switch (state) {
            case Player.STATE_IDLE:
                str = "STATE_IDLE";
                break;
            case Player.STATE_BUFFERING:
                str = "STATE_BUFFERING";
                break;
            case Player.STATE_READY:
                str = "STATE_READY";
                break;
            case Player.STATE_ENDED:
                str = "STATE_ENDED";
                break;
            default:
                str = "---";
                break;
        }
        return str;
    }
}
