/*
 * Callbacks for a call: a peer accepts or ends it, an error occurs, or the call is rejected or
 * closed.
 */
package com.quavovo.client.rtm;

public interface OnCallRouteListener {
    void onInviteAcceptedByPeer(String channelName, String account);
    void onInviteEndByPeer(String channelName, String account);
    void onCallError(String channelName, String callType);

    void rejectCall(String channelName, String account);
    void closeCall(String channelName, String account);
}
