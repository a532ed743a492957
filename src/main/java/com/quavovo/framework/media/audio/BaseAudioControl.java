/*
 * Coordinates one audio player for one playable at a time. startAudio() stops whatever is current,
 * creates a player by path, binds the subclass listener and sets state to ready; a runnable posted
 * on the main looper later calls start. Player callbacks go through BasePlayerListener, which
 * drops anything from a player that is no longer current and moves state to playing, pause or
 * stop. resetAudioController() is the single teardown path: it detaches the player, clears
 * currentAudioPlayer, and destroys it on a later main-loop turn.
 */
package com.quavovo.framework.media.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

/**
 * Plays one audio at a time. Holds the current player and playable and the controller state
 * ({@link AudioControllerState}); subclasses decide what an item is and build the player
 * listener (usually a {@link BasePlayerListener}).
 *
 * @param <T> the item type the subclass plays
 */
public abstract class BaseAudioControl<T> {
    private static final String TAG = "BaseAudioControl";

    protected Context mContext;
    protected AudioPlayerFace currentAudioPlayer;
    protected Playable currentPlayable;
    protected AudioControlListener audioControlListener;
    /**
     * Holds an AudioControllerState value. It becomes ready in startAudio and playing on
     * onPrepared or the first onPlaying, switches between playing and pause, and returns to stop
     * in resetAudioController.
     */
    protected int state = AudioControllerState.stop;
    protected int currentAudioStreamType = AudioManager.STREAM_MUSIC;
    /**
     * Saved in resetAudioController so isAudioFocus() still answers once the player is gone.
     */
    private boolean lastAudioFocus;

    /**
     * Main-looper handler, so the delayed start and the deferred destroy both run on the main
     * thread whatever thread called in.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads currentAudioPlayer when it runs, not when it was posted. It therefore starts whichever
     * player is current then, or none.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentAudioPlayer != null) {
                currentAudioPlayer.start(currentAudioStreamType);
            }
        }
    };

    public BaseAudioControl(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Binds a listener for the playable to {@link #currentAudioPlayer}.
     */
    protected abstract void setOnPlayListener(Playable playable, AudioControlListener audioControlListener);

    /**
     * @return the item playing now, or null
     */
    public abstract T getPlayingAudio();

    /**
     * Releases the player.
     */
    public abstract void dstroy();

    /**
     * Plays an item after a delay on the given audio stream.
     */
    public abstract void startPlayAudioDelay(long delayMillis, T item, AudioControlListener listener, int playMode);

    /**
     * Plays an item now on the music stream.
     */
    public void startPlayAudio(T item, AudioControlListener listener) {
        // A delay of 0 still posts through the handler, so playback begins on a later main-loop
        // turn, not inside this call.
        startPlayAudioDelay(0, item, listener, AudioManager.STREAM_MUSIC);
    }

    /**
     * Stops what is playing and prepares a new player for the playable; it starts after the
     * delay when autoStart is true.
     *
     * @param playMode the audio stream type
     * @return false when the playable has no path
     */
    protected boolean startAudio(Playable playable, AudioControlListener listener, int playMode,
                                 boolean autoStart, long delayMillis) {
        // A null playable and an empty path both fail here, before the current audio is stopped.
        // The error callback may then receive a null playable.
        String path = playable == null ? null : playable.getPath();
        if (TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onErrorPlay(playable, "empty audio path");
            }
            return false;
        }
        // The old player is torn down first. Its late callbacks then fail checkAudioPlayerValid,
        // because currentAudioPlayer no longer points at it.
        stopAudio(false);

        currentPlayable = playable;
        // The player must exist before setOnPlayListener, which binds to currentAudioPlayer.
        // Swapping these two lines would bind to null.
        currentAudioPlayer = createPlayer(path);
        currentAudioPlayer.setDataSource(path);
        setOnPlayListener(currentPlayable, listener);
        // Stored for playRunnable, which reads it when the delay expires.
        currentAudioStreamType = playMode;
        state = AudioControllerState.ready;
        if (listener != null) {
            listener.onAudioControllerReady(currentPlayable);
        }
        if (autoStart) {
            // A negative delay is clamped to 0.
            mHandler.postDelayed(playRunnable, Math.max(0, delayMillis));
        }
        return true;
    }

    /**
     * Remote audio goes to ExoPlayer (through the shared OkHttp client), the rest to MediaPlayer.
     */
    private AudioPlayerFace createPlayer(String path) {
        // A remote path with no app configuration falls back to AudioPlayer.
        if (StringCompat.isHttp(path) && Lite.appConf != null) {
            return new ExoAudioPlayer(mContext);
        }
        return new AudioPlayer(mContext);
    }

    /**
     * Drops the player of a playable that ended; the playable stays readable for the callbacks.
     */
    protected void resetAudioController(Playable playable) {
        // Cancelling the pending start keeps a delayed playRunnable from starting a player that is
        // being discarded.
        mHandler.removeCallbacks(playRunnable);
        if (currentAudioPlayer != null) {
            final AudioPlayerFace player = currentAudioPlayer;
            lastAudioFocus = player.isAudioFocus();
            // With the listener detached and the field cleared, anything this player reports
            // afterwards is ignored.
            player.setOnPlayListener(null);
            currentAudioPlayer = null;
            // Released after the player's own callback (which may be running now) returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    player.destroy();
                }
            });
        }
        // Set even when there was no current player.
        state = AudioControllerState.stop;
    }

    /**
     * Stops playback. A started player reports onInterrupt to its listener; a play that had not
     * started yet ends with onEndPlay.
     *
     * @param isTimeout true when stopped because a wait ran out (only logged)
     */
    public void stopAudio(boolean isTimeout) {
        L.i(TAG, StringCompat.string("stopAudio timeout=", isTimeout, " state=", state));
        // With no player there is nothing to stop, and only the state is made consistent.
        if (currentAudioPlayer == null) {
            state = AudioControllerState.stop;
            return;
        }
        // State stays ready until onPrepared or the first onPlaying, so this branch covers a
        // player that has not started or is still preparing. There may be no player callback yet,
        // so the controller resets and reports onEndPlay itself through its own listener field.
        if (state == AudioControllerState.ready) {
            Playable playable = currentPlayable;
            resetAudioController(playable);
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(playable);
            }
        } else {
            // In other states the player's stop is expected to send onInterrupt into
            // BasePlayerListener, which resets the controller. Comparing with the saved reference
            // shows whether that happened.
            AudioPlayerFace player = currentAudioPlayer;
            stopPlayer(player);
            if (player == currentAudioPlayer) {
                // The listener did not reset (no listener bound): do it here.
                resetAudioController(currentPlayable);
            }
        }
    }

    /**
     * The two known player classes get their own stop(). Any other AudioPlayerFace only gets
     * pause(); it stays current, so stopAudio resets it directly.
     */
    private static void stopPlayer(AudioPlayerFace player) {
        if (player instanceof AudioPlayer) {
            ((AudioPlayer) player).stop();
        } else if (player instanceof ExoAudioPlayer) {
            ((ExoAudioPlayer) player).stop();
        } else if (player != null) {
            player.pause();
        }
    }

    /**
     * @return true while an audio is about to start or playing (not paused)
     */
    public boolean isPlayingAudio() {
        // ready counts as playing, so the gap between startAudio and the real start already reads
        // as playing.
        return currentAudioPlayer != null
                && (state == AudioControllerState.playing || state == AudioControllerState.ready);
    }

    /**
     * @return true while the audio is paused
     */
    public boolean isPuaseAudio() {
        return currentAudioPlayer != null && state == AudioControllerState.pause;
    }

    public void pauseAudio() {
        // Removing the pending start means a pause during the delay keeps the player from starting
        // on its own later.
        if (currentAudioPlayer != null && isPlayingAudio()) {
            mHandler.removeCallbacks(playRunnable);
            currentAudioPlayer.pause();
            state = AudioControllerState.pause;
        }
    }

    /**
     * Resumes a paused audio.
     */
    public void pasueStart() {
        // Only valid from pause. State is set to playing at once instead of waiting for a player
        // callback.
        if (currentAudioPlayer != null && state == AudioControllerState.pause) {
            currentAudioPlayer.pasueStart();
            state = AudioControllerState.playing;
        }
    }

    public long getDuration() {
        // Both duration and position read 0 when there is no player.
        return currentAudioPlayer == null ? 0 : currentAudioPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return currentAudioPlayer == null ? 0 : currentAudioPlayer.getCurrentPosition();
    }

    public void seekTo(long msec) {
        if (currentAudioPlayer != null) {
            currentAudioPlayer.seekTo(msec);
        }
    }

    /**
     * @return true while the player is busy with a seek
     */
    public boolean isRunMsec() {
        return currentAudioPlayer != null && currentAudioPlayer.isRunMsec();
    }

    /**
     * @return the focus of the current player, or of the last one (read when it ended)
     */
    public boolean isAudioFocus() {
        return currentAudioPlayer != null ? currentAudioPlayer.isAudioFocus() : lastAudioFocus;
    }

    /**
     * Forwards one player's callbacks to the controller listener, as long as that player is
     * still the current one.
     */
    public class BasePlayerListener implements OnPlayListener {
        /**
         * The player and playable this listener was made for, fixed for its lifetime so each
         * callback can be checked against the controller's current player.
         */
        protected AudioPlayerFace listenerPlayingAudioPlayer;
        protected Playable listenerPlayingPlayable;
        /**
         * Shadows the controller's field of the same name. Callbacks here go to the listener set
         * through setAudioControlListener.
         */
        protected AudioControlListener audioControlListener;

        public BasePlayerListener(AudioPlayerFace playingAudioPlayer, Playable playingPlayable) {
            this.listenerPlayingAudioPlayer = playingAudioPlayer;
            this.listenerPlayingPlayable = playingPlayable;
        }

        public void setAudioControlListener(AudioControlListener audioControlListener) {
            this.audioControlListener = audioControlListener;
        }

        /**
         * @return true when this listener's player is still the controller's current player
         */
        protected boolean checkAudioPlayerValid() {
            // Identity comparison. After a reset or a new startAudio, currentAudioPlayer is null
            // or a different object, so every callback from a stale player is dropped.
            return listenerPlayingAudioPlayer != null && currentAudioPlayer == listenerPlayingAudioPlayer;
        }

        @Override
        public void onPrepared() {
            if (!checkAudioPlayerValid()) return;
            state = AudioControllerState.playing;
            if (audioControlListener != null) {
                audioControlListener.onPrepared();
            }
        }

        @Override
        public void onPlaying(long position) {
            if (!checkAudioPlayerValid()) return;
            // If progress arrives while the state is still ready, the first tick promotes it to
            // playing.
            if (state == AudioControllerState.ready) {
                state = AudioControllerState.playing;
            }
            if (audioControlListener != null) {
                // The duration comes from this listener's own player, which the check above
                // guarantees is current.
                audioControlListener.updatePlayingProgress(listenerPlayingPlayable, position,
                        listenerPlayingAudioPlayer.getDuration());
            }
        }

        @Override
        public void onPause() {
            if (!checkAudioPlayerValid()) return;
            state = AudioControllerState.pause;
            if (audioControlListener != null) {
                audioControlListener.onPause();
            }
        }

        @Override
        public void onCompletion() {
            if (!checkAudioPlayerValid()) return;
            // The reset runs before the callback, so inside onEndPlay the state is already stop
            // with no current player, and the listener can start the next item from there.
            resetAudioController(listenerPlayingPlayable);
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(listenerPlayingPlayable);
            }
        }

        @Override
        public void onError(int what, String msg) {
            if (!checkAudioPlayerValid()) return;
            resetAudioController(listenerPlayingPlayable);
            if (audioControlListener != null) {
                // The message joins what and msg with a colon, e.g. what 1 and "timeout" give
                // "1:timeout".
                audioControlListener.onErrorPlay(listenerPlayingPlayable, StringCompat.string(what, ":", msg));
            }
        }

        @Override
        public void onInterrupt() {
            if (!checkAudioPlayerValid()) return;
            // An interrupt ends the same way as a completion, with onEndPlay, so listeners see no
            // difference between a stop and a natural end.
            resetAudioController(listenerPlayingPlayable);
            if (audioControlListener != null) {
                audioControlListener.onEndPlay(listenerPlayingPlayable);
            }
        }

        @Override
        public void onInfo(int what) {
            if (!checkAudioPlayerValid()) return;
            if (audioControlListener != null) {
                audioControlListener.onInfoPlay(what);
            }
        }
    }
}
