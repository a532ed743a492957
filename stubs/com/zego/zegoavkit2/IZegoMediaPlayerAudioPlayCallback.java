// Stand-in for the ZeGo LiveRoom SDK (not served): the media kit parts the code calls.
package com.zego.zegoavkit2;

import java.nio.ByteBuffer;

public interface IZegoMediaPlayerAudioPlayCallback {
    void onPlayAudioData(ByteBuffer data, int dataLen, int sampleRate, int channels, int bitPerSample);
}
