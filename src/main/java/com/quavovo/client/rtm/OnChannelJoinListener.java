/*
 * Callbacks for joining a channel, a user joining it, and a failed join.
 */
package com.quavovo.client.rtm;

public interface OnChannelJoinListener {
    void onChannelJoined(String channelName);

    void onChannelUserJoined(String uid, int resaon);

    void onChannelJoinFailed(String channel, int reason);
}
