/*
 * Contract for a focus-aware audio player: source and listener setup, start on a stream type,
 * pause and resume, seeking, position queries and teardown.
 */
package com.quavovo.framework.media.audio;

public interface AudioPlayerFace {

    /**
     * Full volume, restored when focus returns.
     */
    float MEDIA_VOLUME_DEFAULT = 1.0f;
    /**
     * Volume used while focus is lost with ducking allowed.
     */
    float MEDIA_VOLUME_DUCK = 0.2f;

    void destroy();
    void setDataSource(String audioFile);
    void setOnPlayListener(OnPlayListener l);
    OnPlayListener getOnPlayListener();
    void start(int streamtype);
    void pasueStart();
    void pause();
    boolean isAudioFocus();
    boolean isPlaying();
    long getDuration();
    long getCurrentPosition();
    boolean isRunMsec();
    void seekTo(long msec);
}
