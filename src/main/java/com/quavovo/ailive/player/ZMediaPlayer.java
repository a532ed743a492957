/*
 * Base for a media player bound to one player index. It keeps the index given at construction, an
 * optional start and end listener, and an audio callback that subclasses hand to the engine
 * player. Playback itself is left abstract, and dispose only drops the two callbacks.
 */
package com.quavovo.ailive.player;

import android.view.View;

import com.quavovo.framework.app.clean.StatePresenter;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.zego.zegoavkit2.IZegoMediaPlayerAudioPlayCallback;
import com.zego.zegoavkit2.IZegoMediaPlayerWithIndexCallback;

public abstract class ZMediaPlayer implements IZegoMediaPlayerWithIndexCallback, Disposable, StatePresenter {
    public final String TAG = "ZMediaPlayer";
    /**
     * Fixed at construction; subclasses read it through getPlayIndex when they create the engine
     * player.
     */
    private int playIndex;
    protected OnPlayerListener onPlayerListener;
    protected IZegoMediaPlayerAudioPlayCallback iZegoMediaPlayerAudioPlayCallback;

    public ZMediaPlayer(int resIndex) {
        playIndex = resIndex;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    public void setIZegoMediaPlayerAudioPlayCallback(IZegoMediaPlayerAudioPlayCallback callback) {
        iZegoMediaPlayerAudioPlayCallback = callback;
    }

    public abstract boolean isPlaying();

    public abstract void playUri(String resId, String resUri, View view);

    public abstract void stopPlayback();

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        // Clearing both references stops later events from reaching the old owners.
        // ZMediaPlayerImpl releases its engine player first and calls this last.
        onPlayerListener = null;
        iZegoMediaPlayerAudioPlayCallback = null;
    }
}
