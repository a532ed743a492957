// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
    /** 0 excellent, 1 good, 2 medium, 3 poor. */
    public int quality;
    public double pktLostRate;
}
