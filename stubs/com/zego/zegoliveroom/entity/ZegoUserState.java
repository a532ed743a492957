// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.entity;

public class ZegoUserState {
    public String userID;
    public String userName;
    /** 1 added, 2 removed. */
    public int updateFlag;
    /** 1 anchor, 2 audience. */
    public int roomRole;

    @Override
    public String toString() {
        return "ZegoUserState{" + userID + "," + userName + ",flag=" + updateFlag + ",role=" + roomRole + "}";
    }
}
