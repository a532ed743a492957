// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.entity;

/** Format and source mask of the recorded-audio callback. */
public class ZegoAudioRecordConfig {
    public int sampleRate;
    public int channels;
    public int mask;
}
