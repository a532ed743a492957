package com.quavovo.ailive.engine.listener;

/**
 * Video state of the remote (teacher) stream and the local (student) preview, reported by the
 * media engine once the first video size is known.
 */
public interface OnPlayStateListener {
    /**
     * 远端流播放状态
     */
    void onRemotePlayStateUpdate(boolean isPlaying);

    /**
     * 本地预览状态
     */
    void onLocalPlayStateUpdate(boolean isPlaying);
}
