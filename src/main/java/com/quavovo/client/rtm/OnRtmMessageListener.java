/*
 * Receives typed messages from peers, sent directly or through a channel.
 */
package com.quavovo.client.rtm;

public interface OnRtmMessageListener {
    void onRtmReceiveChannelMessage(String channelId, String peerId, int type, String message);

    void onRtmReceiveMessage(String peerId, int type, String message);
}
