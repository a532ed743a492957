/*
 * Plays one audio source through an Android MediaPlayer while holding audio focus, and reports
 * buffering, progress, completion, errors and pauses to an OnPlayListener. Each start asks
 * AudioManager for focus, then builds a new MediaPlayer, wires its callbacks, sets the source and
 * prepares it asynchronously; playback begins in the prepared callback. A Handler runs a
 * self-repeating progress message that ends once the player stops playing, and also carries
 * error-driven stops. The inner focus listener ducks, restores volume or pauses as focus changes,
 * and it shares the mPlayOnAudioFocus flag with pause() and pasueStart().
 */
package com.quavovo.framework.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;

public final class AudioPlayer implements AudioPlayerFace {

    public static final String TAG = "AudioPlayer";

    /**
     * Application context taken in the constructor, used for the audio service and for resource
     * Uri sources.
     */
    Context mContext;
    private String mAudioFile;

    private MediaPlayer mMediaPlayer;
    private OnPlayListener onPlayListener;
    /**
     * True only from the player's prepared callback until the next release; duration, position and
     * seek read the player only while it is set.
     */
    private boolean onPrepared = false;
    /**
     * The constructor replaces this with STREAM_VOICE_CALL, and start() replaces it again; it
     * picks the focus request stream, the player stream and the speakerphone setting.
     */
    int audioStreamType = AudioManager.STREAM_MUSIC;
    private AudioManager audioManager;

    /**
     * Whether playback should begin once preparation completes; set after prepareAsync, cleared by
     * onPause and stop, so a pause during preparation leaves the prepared player silent.
     */
    private boolean start = false;
    AudioFocusHelper mAudioFocusHelper;
    /**
     * Last focus grant result; set true again on focus gain or on a loss that paused playback, and
     * cleared by pause().
     */
    private boolean mPlayOnAudioFocus = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the player, so
     * progress ticks and error-driven stops run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Posted by the error listener, so the stop runs on a later handler turn.
                case MSG_END_PLAYER:{
                    endPlay();
                }break;
                // prepare and start playback, then continue with the progress update
                case 1:{
                    startInner();
                }
                // Self-rescheduling poll: while playing it reports the position and queues itself
                // again after mIntervalTime, so a 10 s clip at 350 ms gets about 28 reports; once
                // playback stops the chain ends and must be started again by sending the message.
                case MSG_UPDATE_TIME:{
                    if(isPlaying()) {
                        OnPlayListener listener = getOnPlayListener();
                        if (mMediaPlayer != null && listener != null) {
                            listener.onPlaying(getCurrentPosition());
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, mIntervalTime);
                    }
                } break;
                // conversion failed
                case 2:
                    L.e(TAG,"convert() error: "+mAudioFile);
                    break;
            }
        }
    };

    /**
     * Message codes; the handler also treats 1 and 2, which have no named constant.
     */
    private final int MSG_UPDATE_TIME = 200;
    private final int MSG_END_PLAYER = 300;

    /**
     * True only while seekTo runs its synchronous seek call.
     */
    private boolean runMsec = false;
    /**
     * Milliseconds between progress reports.
     */
    private long mIntervalTime = 350;

    /**
     * The listener may be null; every callback site checks for it.
     */
    public AudioPlayer(Context ctx, String audiofile, OnPlayListener listener){

        audioStreamType = AudioManager.STREAM_VOICE_CALL;
        mContext = ctx.getApplicationContext();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioFile = audiofile;
        onPlayListener = listener;

        mAudioFocusHelper = new AudioFocusHelper();
        L.i(TAG,"new AudioPlayer(...)");
    }

    /**
     * Builds a player with no source or listener; setDataSource and setOnPlayListener are needed
     * before start for playback and callbacks.
     */
    public AudioPlayer(Context ctx){

        this(ctx, null , null);
        L.i(TAG,"new AudioPlayer()");
    }

    /**
     * Only stores the string; it takes effect on the next start(), which builds a new player.
     */
    @Override
    public void setDataSource(String audioFile) {
        if(!TextUtils.equals(audioFile, mAudioFile)) {
            mAudioFile = audioFile;
        }
        L.i(TAG, StringCompat.string("setDataSource->",audioFile));
    }

    @Override
    public final void setOnPlayListener(OnPlayListener l) {
        onPlayListener = l;
    }

    @Override
    public final OnPlayListener getOnPlayListener() {
        return onPlayListener;
    }

    /**
     * Keeps the stream type for this and later starts, then plays the source from its beginning if
     * focus is granted.
     */
    @Override
    public void start(int as){
        audioStreamType = as;
        L.i(TAG,StringCompat.string("start( audioStreamType=",audioStreamType," )"));
        startPlay();
    }

    /**
     * Sets both channels to the same level; the focus helper uses 1.0 and 0.2. Without a player
     * only the log runs.
     */
    public void setVolume(float leftVolume){
        if(mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, leftVolume);
        }
        L.i(TAG,StringCompat.string("setVolume( ", leftVolume, " )"));
    }

    @Override
    public void pause() {

        // Focus lost to the system is kept by the focus listener, which pauses through onPause()
        // so a later regain can still be delivered; a pause requested here releases focus.
        mAudioFocusHelper.abandonAudioFocus();
        // Cleared so isAudioFocus() reports false after a requested pause.
        mPlayOnAudioFocus = false;

        onPause();
        L.i(TAG,StringCompat.string("pause"));
    }

    /**
     * Reports the shared flag instead of asking AudioManager, so it reflects the last request,
     * gain, loss-pause or requested pause.
     */
    @Override
    public boolean isAudioFocus(){
        L.i(TAG, StringCompat.string("isAudioFocus=",mPlayOnAudioFocus));
        return mPlayOnAudioFocus;
    }

    /**
     * Resumes the existing player without rebuilding it; with focus denied or no player nothing
     * starts, yet the poll is still restarted and ends at its first tick.
     */
    @Override
    public void pasueStart() {

        L.i(TAG,StringCompat.string("pasueStart"));
        if (mAudioFocusHelper.requestAudioFocus()) {
            if (mMediaPlayer != null) {
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    start = true;
                }
            }
        }

        if(mHandler != null){
            // Removing queued ticks first keeps a single poll chain running.
            mHandler.removeMessages(MSG_UPDATE_TIME);
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    /**
     * Stops playback but keeps the player allocated; the listener gets onInterrupt only when a
     * player exists.
     */
    public final void stop() {
        L.i(TAG,"stop");
        if(mMediaPlayer != null){
            start = false;
            endPlay();
            if(onPlayListener != null){
                onPlayListener.onInterrupt();
            }
        }
        if(mHandler != null){
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    /**
     * Shared by pause() and focus loss and leaves audio focus untouched; exceptions from the
     * player are swallowed so the poll is still cancelled and the listener still told.
     */
    protected void onPause() {

        L.i(TAG,"onPause");
        start = false;
        try{
            if(mMediaPlayer!= null && mMediaPlayer.isPlaying()){
                mMediaPlayer.pause();
            }
        }catch (Exception e){}

        if(mHandler != null){
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }

        if(onPlayListener != null){
            onPlayListener.onPause();
        }
    }

    /**
     * Starts an existing, not yet playing player without requesting focus or restarting the
     * progress poll.
     */
    protected void onPlay() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                start = true;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }


    /**
     * 获取总
     * 时间长度
     */
    @Override
    public final long getDuration() {
        L.i(TAG,"getDuration");
        // Returns 0 before the prepared callback and after release.
        if(mMediaPlayer == null || !onPrepared) return 0;
        return mMediaPlayer.getDuration();
    }

    /**
     * 获取当前播放
     * 的时间点
     */
    @Override
    public final long getCurrentPosition() {
        L.i(TAG,"getCurrentPosition");
        // Same guard as getDuration; this runs on every progress tick.
        if(mMediaPlayer == null || !onPrepared) return 0;
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isRunMsec() {
        return runMsec;
    }

    @Override
    public void seekTo(long interval) {
        L.i(TAG,StringCompat.string("seekTo( ",interval,")"));
        runMsec = true;
        if(mMediaPlayer != null && onPrepared) {
            // MediaPlayer.seekTo takes int milliseconds, so the value is narrowed; a seek before
            // preparation is dropped.
            mMediaPlayer.seekTo((int)interval);
        }
        runMsec = false;
    }

    /**
     * With focus denied nothing starts and no listener callback is made.
     */
    private synchronized void startPlay() {
        L.i(TAG,"startPlay");
        if (mAudioFocusHelper.requestAudioFocus()) {
            startInner();
        }
    }

    /**
     * Stops only a playing player; a paused or just prepared one is left as is, and the player is
     * not released.
     */
    private synchronized void endPlay() {
        L.i(TAG,"endPlay");
        if (mMediaPlayer != null){
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }

    /**
     * Cancels polling, detaches the prepared and completion callbacks and releases the player; a
     * later start still works because startInner creates a new player.
     */
    @Override
    public void destroy() {

        L.i(TAG,"destroy");
        if(mHandler != null){
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            // This null-listener abandon runs only for streams other than voice call; the helper's
            // own request is abandoned below in every case.
            if(audioStreamType != AudioManager.STREAM_VOICE_CALL) {
                audioManager.abandonAudioFocus(null);
            }
        }

        if(mAudioFocusHelper != null){
            mAudioFocusHelper.abandonAudioFocus();
        }
    }

    /**
     * Afterwards mMediaPlayer is null whether or not one existed, and onPrepared is cleared.
     */
    private synchronized void release() {
        L.i(TAG,"release");
        if (mMediaPlayer != null){
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;
            if(audioStreamType != AudioManager.STREAM_VOICE_CALL) {
                audioManager.abandonAudioFocus(null);
            }
        }

        onPrepared = false;
    }

    private void startInner(){

        // release leaves mMediaPlayer null, so the check below always creates a new player for
        // each start.
        release();
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        mMediaPlayer.setAudioStreamType(audioStreamType);
        // Music goes to the speakerphone; any other stream, such as the voice-call default, turns
        // speakerphone off.
        if(audioStreamType == AudioManager.STREAM_MUSIC){
            audioManager.setSpeakerphoneOn(true);
        }else{
            audioManager.setSpeakerphoneOn(false);
        }

        // When prepareAsync finishes: marks the player prepared, reports end of buffering, starts
        // playback unless start was cleared meanwhile, then starts the progress poll before
        // telling the listener.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                final int streamType = audioStreamType;
                int volume = audioManager.getStreamVolume(streamType);
                L.i(TAG,StringCompat.string("player:onPrepared-->start:",start," Volume=",volume));

                onPrepared = true;
                if(onPlayListener != null)
                {
                    onPlayListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
                }

                if (mMediaPlayer != null && start) {
                    mMediaPlayer.start();
                }

                L.i(TAG,"player:onPrepared-->Duration:" + mMediaPlayer.getDuration());
                L.i(TAG,"player:onPrepared-->CurrentPosition:" + mMediaPlayer.getCurrentPosition());
                mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                if (onPlayListener != null) {
                    onPlayListener.onPrepared();
                }
            }
        });

        // At natural end the listener first gets a final tick at the full duration, such as 12000
        // for a 12 s clip, then endPlay runs, then onCompletion.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                L.i(TAG,"player:onCompletion");
                if (onPlayListener != null) {
                    onPlayListener.onPlaying(getDuration());
                }
                endPlay();
                if (onPlayListener != null) {
                    onPlayListener.onCompletion();
                }
            }
        });

        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener; the listener gets the what and extra codes in its message.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.i(TAG,"player:onOnError");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_END_PLAYER);
                }
                if (onPlayListener != null) {
                    onPlayListener.onError(what, String.format("OnErrorListener what:%d extra:%d", what, extra));
                }
                return true;
            }
        });
        // Every info code is forwarded unchanged and reported as handled.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                L.i(TAG,StringCompat.string("player:onInfo-->what:",what));
                if(onPlayListener != null){
                    onPlayListener.onInfo(what);
                }
                return true;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                L.i(TAG,StringCompat.string("onBufferingUpdate-->percent:",percent));
            }
        });

        mMediaPlayer.setLooping(false);
        // reset puts the player into the idle state that setDataSource requires.
        mMediaPlayer.reset();

        try {

            if(mAudioFile != null) {

                // Resource URIs need the Context-and-Uri overload; every other string, http URLs
                // included, goes to the path overload.
                if(mAudioFile.startsWith("android.resource://")){
                    mMediaPlayer.setDataSource(mContext, Uri.parse(mAudioFile));
                } else if (mAudioFile.startsWith("http")){

                    mMediaPlayer.setDataSource(mAudioFile);

                } else {
                    mMediaPlayer.setDataSource(mAudioFile);
                }

                // BUFFERING_START here and BUFFERING_END in the prepared callback bracket the
                // asynchronous preparation.
                if (onPlayListener != null) {
                    onPlayListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                }

                mMediaPlayer.prepareAsync();
                start = true;
                L.i(TAG,"player:start ok---->"+mAudioFile);
            } else {
                // Null source: the new player stays unprepared and the listener gets
                // MEDIA_ERROR_UNKNOWN with "no datasource".
                if (onPlayListener != null) {
                    onPlayListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN,"no datasource");
                }
            }
        }catch (Exception e){
            e.printStackTrace();

            L.e(TAG,"player:onOnError Exception\n" + e.toString());
            L.i(TAG,StringCompat.exceptionString(e));
            if (onPlayListener != null) {
                onPlayListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN,"Exception\n" + e.toString());
            }
        }
    }

    /**
     * Reads the HTTP status of mAudioFile in a task posted to Lite.task, then passes the code to
     * checkUrlHttpStatus through Lite.task.ui.
     */
    void startHttpGetInfo()
    {
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                int urlok = RetrofitCompat.readUrlHttpStatus(mAudioFile);
                L.i(TAG, "Url Code->" + urlok);

                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        checkUrlHttpStatus(urlok);
                    }
                });
            }
        });
    }

    /**
     * Only status 200 sets the source on the current player and starts preparation; another code
     * such as 404 reports "url code 404" as MEDIA_ERROR_UNKNOWN. Without a player it returns at
     * once.
     */
    void checkUrlHttpStatus(int urlok)
    {
        if(mMediaPlayer == null){
            return;
        }

        if(urlok == 200){

            String url = mAudioFile;
            try {

                mMediaPlayer.setDataSource(url);

                if (onPlayListener != null) {
                    onPlayListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
                }

                mMediaPlayer.prepareAsync();
                start = true;

                L.i(TAG,StringCompat.string("player:start ok->",mAudioFile));
            } catch (Exception e) {
                e.printStackTrace();

                L.i(TAG,StringCompat.exceptionString(e));
                if (onPlayListener != null) {
                    onPlayListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN,StringCompat.string("Exception\n",e.toString()));
                }

            }
        }  else {
            if (onPlayListener != null) {
                onPlayListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, StringCompat.string("url code ", urlok));
            }
        }
    }


    // Helper class for managing audio focus related functionality (ducking and pausing).
    private final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

        /**
         * The grant result is stored in the shared flag as well as returned, so isAudioFocus()
         * also sees a denial.
         */
        private boolean requestAudioFocus() {
            int result = audioManager.requestAudioFocus(this,
                    audioStreamType, AudioManager.AUDIOFOCUS_GAIN);
            mPlayOnAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            return mPlayOnAudioFocus;
        }

        /**
         * Abandons the request registered with this listener object.
         */
        private void abandonAudioFocus() {
            audioManager.abandonAudioFocus(this);
        }

        /**
         * Called by AudioManager on audio focus changes. Ducks the volume when focus is
         * lost temporarily with ducking allowed, pauses when focus is lost, and restores
         * full volume when focus is regained.
         */
        @Override
        public void onAudioFocusChange(int focusChange) {

            L.i(TAG,StringCompat.string("onAudioFocusChange-->",focusChange));

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Regaining focus while not playing does not resume playback; while playing it
                    // restores full volume after a duck.
                    if (mPlayOnAudioFocus && !isPlaying()) {
                        // We don't pause on audio focus, so this doesn't happen

                    } else if (isPlaying()) {
                        // Set the volume back to full.
                        setVolume(AudioPlayerFace.MEDIA_VOLUME_DEFAULT);
                    }
                    // Recorded as held on every gain.
                    mPlayOnAudioFocus = true;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // We can remain playing, but we need to reduce the volume.
                    setVolume(AudioPlayerFace.MEDIA_VOLUME_DUCK);
                    break;

                // Transient and permanent loss take the same path; a loss while nothing plays
                // changes no state.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Focus lost, pause playback
                    if (isPlaying()) {
                        // Marking focus as held and pausing through onPause() keeps the focus
                        // request, so the system can later report the regain.
                        mPlayOnAudioFocus = true;
                        onPause();
                    }
                    break;
            }
        }
    }
}
