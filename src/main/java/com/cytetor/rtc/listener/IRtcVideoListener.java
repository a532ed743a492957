package com.cytetor.rtc.listener;

/**
 * Video changes of the remote side of an RTC session.
 */
public interface IRtcVideoListener {

    /**
     * The remote user switched to audio only (true) or back to video (false).
     */
    void onRemoteToAudioOnly(int uid, boolean audioOnly);
}
