package com.quavovo.ailive.hybrid.listener;

import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;

/**
 * Microphone data from the media engine: the captured sound level and, while audio frames are
 * enabled, the pre-processed PCM frames (16 kHz mono, 16 bit).
 */
public interface OnAudioFrameListener {
    /**
     * 采集音量
     */
    void onSoundLevel(ZegoSoundLevelInfo info);

    /**
     * 一帧PCM数据
     */
    void onAudioFrame(byte[] data);
}
