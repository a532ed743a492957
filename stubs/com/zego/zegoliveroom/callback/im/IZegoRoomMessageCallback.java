// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.callback.im;

public interface IZegoRoomMessageCallback {
    void onSendRoomMessage(int errorCode, String roomID, long messageID);
}
