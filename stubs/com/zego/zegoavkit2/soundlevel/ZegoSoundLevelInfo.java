// Stand-in for the ZeGo LiveRoom SDK (not served): the media kit parts the code calls.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelInfo {
    public String streamID;
    /** 0..100 */
    public float soundLevel;
}
