/*
 * Callbacks for joining a channel and for a remote user joining.
 */
package com.cytetor.rtc.listener;

/**
 * Channel events of an RTC engine.
 */
public interface SimpleRtcChannelListener {

    void onRtcJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRtcUserJoined(int uid, int elapsed);
}
