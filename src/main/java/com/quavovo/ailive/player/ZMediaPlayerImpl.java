/*
 * Plays one URI at a time on a Zego media player that is created lazily, and reports start and end
 * to the listener. The constructor registers the instance with ViewState as a state presenter:
 * pause and resume are forwarded to the engine player when one exists, and destroy unregisters it.
 * The playing flag is driven by engine callbacks, not by playUri, so it becomes true only once
 * onPlayStart arrives. dispose tears the engine player down and nulls it, so a later playUri
 * builds a fresh one.
 */
package com.quavovo.ailive.player;

import android.graphics.Bitmap;
import android.view.View;

import com.quavovo.ailive.state.ViewState;
import com.quavovo.framework.logger.L;
import com.zego.zegoavkit2.IZegoMediaPlayerAudioPlayCallback;
import com.zego.zegoavkit2.ZegoMediaPlayer;

public class ZMediaPlayerImpl extends ZMediaPlayer {
    private ZegoMediaPlayer player = null;
    private boolean playing = false;
    private String playUri;

    public ZMediaPlayerImpl(int resIndex) {
        super(resIndex);
        ViewState.getInstance().addStatePresenter(this);
    }

    /**
     * Does anything only while no player exists. The audio callback set before this point is
     * handed over here; the overridden setter covers callbacks set afterward.
     */
    private void buildPlayer() {
        if (player == null) {
            int playIndex = getPlayIndex();
            player = new ZegoMediaPlayer();
            player.init(0, playIndex);
            player.setPlayerType(0);
            player.setViewMode(2);
            player.setVolume(100);
            player.setPlayVolume(100);
            player.setProcessInterval(1000L);
            // Engine events for this index come back to the callback methods below, which update
            // playing and notify onPlayerListener.
            player.setEventWithIndexCallback(this);
            //设置音频的回调
            player.setAudioPlayCallback(iZegoMediaPlayerAudioPlayCallback);
        }
    }

    @Override
    public void setIZegoMediaPlayerAudioPlayCallback(IZegoMediaPlayerAudioPlayCallback callback) {
        super.setIZegoMediaPlayerAudioPlayCallback(callback);
        if (player != null) {
            player.setAudioPlayCallback(iZegoMediaPlayerAudioPlayCallback);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void playUri(String resId, String resUri, View view) {
        L.i(TAG, "playUri->playId=", resId, " uri=", resUri);
        buildPlayer();
        playUri = resUri;
        // When a start has already been reported, the current media is stopped before the new URI
        // is started on the given view.
        if (isPlaying()) {
            this.player.stop();
        }
        this.player.setView(view);
        this.player.start(playUri, false);
    }

    @Override
    public void stopPlayback() {
        L.i(TAG, "stopPlayback");
        if (player != null) {
            player.stop();
        }
        // Cleared here as well, without waiting for onPlayStop, so isPlaying turns false at once.
        playing = false;
    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void destroy() {
        ViewState.getInstance().removeStatePresenter(this);
    }

    @Override
    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    /*
    播放回调
     */
    @Override
    public void onPlayStart(int playerIndex) {
        // The only place playing turns true, so isPlaying stays false between playUri and this
        // callback.
        playing = true;
        if (onPlayerListener != null) {
            onPlayerListener.onPlayerStart(playerIndex);
        }
    }


    @Override
    public void onPlayPause(int i) {
    }

    @Override
    public void onPlayStop(int i) {
        playing = false;
    }

    @Override
    public void onPlayResume(int i) {
    }

    @Override
    public void onPlayError(int code, int playerIndex) {
        L.i(TAG, "onPlayError->code=", code, " playerIndex=", playerIndex);
    }

    @Override
    public void onVideoBegin(int playerIndex) {
        L.i(TAG, "onVideoBegin->playerIndex=", playerIndex);
    }

    @Override
    public void onAudioBegin(int i) {

    }

    @Override
    public void onPlayEnd(int playerIndex) {
        // Reaching the end also clears the flag and tells the listener which index finished.
        playing = false;
        if (onPlayerListener != null) {
            onPlayerListener.onPlayerEnd(playerIndex);
        }
    }

    @Override
    public void onBufferBegin(int code) {
        L.i(TAG, "onBufferBegin->code=", code);
    }

    @Override
    public void onBufferEnd(int code) {
        L.i(TAG, "onBufferEnd->code=", code);
    }


    @Override
    public void onSeekComplete(int i, long l, int i1) {

    }

    @Override
    public void onSnapshot(Bitmap bitmap, int i) {

    }

    @Override
    public void onLoadComplete(int index) {
        L.i(TAG, "onLoadComplete->index=", index);
    }

    @Override
    public void onProcessInterval(long l, int i) {

    }

    @Override
    public void onReadEOF(int index) {
        L.i(TAG, "onReadEOF->index=", index);
    }

    @Override
    public void dispose() {
        if (player != null) {
            if (isPlaying()) {
                player.stop();
            }
            // Both callbacks are detached before uninit so no engine event reaches this object
            // after release. Nulling player lets buildPlayer create a new one.
            player.setEventWithIndexCallback(null);
            //设置音频的回调
            player.setAudioPlayCallback(null);
            player.uninit();
            player = null;
        }
        // Runs last, after the engine player no longer holds the callbacks being cleared.
        super.dispose();
    }
}
