// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.entity;

import java.nio.ByteBuffer;

/** One frame of PCM audio. */
public class ZegoAudioFrame {
    public int frameType;
    public int samples;
    public int bytesPerSample;
    public int channels;
    public int sampleRate;
    public double timeStamp;
    public int configLen;
    public int bufLen;
    public ByteBuffer buffer;
}
