package com.quavovo.ailive.player;

/**
 * Start and end of play on one media player; playIndex is the index of the player that plays.
 */
public interface OnPlayerListener {
    /**
     * 开始播放
     */
    void onPlayerStart(int playIndex);

    /**
     * 播放结束
     */
    void onPlayerEnd(int playIndex);
}
