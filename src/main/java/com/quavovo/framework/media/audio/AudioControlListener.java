/*
 * Callback contract an audio controller uses to report play end, progress, readiness, preparation,
 * info codes, errors and pause.
 */
package com.quavovo.framework.media.audio;

public interface AudioControlListener {
    void onEndPlay(Playable playable);
    void updatePlayingProgress(Playable playable, long current, long duration);
    void onAudioControllerReady(Playable playable);
    void onPrepared();
    void onInfoPlay(int code);
    void onErrorPlay(Playable playable, String msg);
    void onPause();
}
