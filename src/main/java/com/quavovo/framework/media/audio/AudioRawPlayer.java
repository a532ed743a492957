/*
 * Plays one raw resource at a time through a MediaPlayer and reports its life to an
 * OnPlayListener. start() always releases the previous player first, so a new sound cuts off the
 * old one silently; only stop() reports onInterrupt. Playback is asynchronous: start() only queues
 * preparation, and the prepared callback notifies the listener and then starts the sound.
 * dispose() releases the player and drops the listener reference.
 */
package com.quavovo.framework.media.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quavovo.framework.logger.L;

/**
 * Plays short sounds from res/raw with MediaPlayer (rings, prompts). One sound at a time;
 * reports prepared, completion, error and interrupt to its {@link OnPlayListener}.
 */
public class AudioRawPlayer {
    private static final String TAG = "AudioRawPlayer";

    private final Context mContext;
    private MediaPlayer mediaPlayer;
    private OnPlayListener onPlayListener;
    /**
     * 0 means no sound is chosen, and start() then returns without playing.
     */
    private int resId;

    public AudioRawPlayer(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * The raw resource to play at the next {@link #start(int)}.
     */
    public void setDataSource(int resId) {
        this.resId = resId;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.onPlayListener = listener;
    }

    /**
     * Plays the raw resource on the given audio stream.
     */
    public void start(int streamType) {
        // Releasing first means even a start() with resId 0 silences a sound that is already
        // playing.
        release();
        if (resId == 0) {
            return;
        }
        AssetFileDescriptor afd = null;
        try {
            afd = mContext.getResources().openRawResourceFd(resId);
            mediaPlayer = new MediaPlayer();
            // setLegacyStreamType turns an AudioManager stream constant into attributes, so
            // callers keep passing stream types such as STREAM_RING.
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(streamType)
                    .build());
            // A raw resource sits inside the APK, so the descriptor plus its offset and length
            // select only that entry. MediaPlayer no longer needs the descriptor once
            // setDataSource returns, which lets finally close it.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (onPlayListener != null) {
                        onPlayListener.onPrepared();
                    }
                    // The listener hears onPrepared just before playback actually begins.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (onPlayListener != null) {
                        onPlayListener.onCompletion();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (onPlayListener != null) {
                        onPlayListener.onError(what, "raw sound error extra=" + extra);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not follow it
                    // with the completion callback.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.i(TAG, "start failed: " + e);
            release();
            if (onPlayListener != null) {
                // Setup failures reach the listener with what = 1 and the exception message, or
                // "null" when there is none.
                onPlayListener.onError(1, String.valueOf(e.getMessage()));
            }
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Stops the sound; the listener hears onInterrupt when one was playing.
     */
    public void stop() {
        // onInterrupt fires only when a player existed, so a second stop() in a row notifies no
        // one.
        if (mediaPlayer != null) {
            release();
            if (onPlayListener != null) {
                onPlayListener.onInterrupt();
            }
        }
    }

    /**
     * Releases the player.
     */
    public void dispose() {
        release();
        onPlayListener = null;
    }

    private void release() {
        if (mediaPlayer != null) {
            // The field is cleared before release so this class never touches a released player.
            // The completion listener is detached so this player stops forwarding onCompletion.
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.setOnCompletionListener(null);
                player.release();
            } catch (Exception ignored) {
            }
        }
    }
}
