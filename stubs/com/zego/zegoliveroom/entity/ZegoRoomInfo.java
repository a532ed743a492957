// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.entity;

public class ZegoRoomInfo {
    public String roomID;
    public String roomSessionID;
}
