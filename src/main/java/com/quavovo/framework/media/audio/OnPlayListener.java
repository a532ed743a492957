package com.quavovo.framework.media.audio;

/**
 * Implement this interface, the related callback method will be called at the appropriate time of the provider,
 * that your player can deal with the appropriate control<br/>
 * 实现该接口，相关回调方法会在提供者的合适时机进行调用，你的播放器可以
 * 对应的方法进行相应的控制
 */
public interface OnPlayListener {

    /**
     * Called when the audio gets prepared<br/>
     * 在播放器可以播放时调用
     */
    void onPrepared();
    /**
     * Called when playing in order to adjust the progress , so you can adjust
     * the progress of you seekbar<br/>
     * 播放时调用
     */
    void onPlaying(long duration);
    //暂停回调，需要切换icon
    void onPause();
    /**
     * Called when finished to adjust the progress , so you can adjust the
     * progress of you seekbar<br/>
     * 播放完成时调用
     */
    void onCompletion();

    /**
     * what is an ExoPlaybackException type, or 1 for failures before prepare.
     */
    void onError(int what, String msg);
    /**
     *主动停止播放（如切换播放时）回调
     */
    void onInterrupt();

    /**
     * Takes MediaPlayer MEDIA_INFO_BUFFERING_START or _END codes.
     */
    void onInfo(int what);
}
