// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.entity;

public class ZegoUser {
    public String userID;
    public String userName;

    @Override
    public String toString() {
        return "ZegoUser{" + userID + "," + userName + "}";
    }
}
