package com.quavovo.ailive.hybrid.listener;

/**
 * PCM for the lesson recorder. Both methods are called with the values in the order
 * (data, sampleRate, channels, bytesPerSample); the engine passes the bit depth of the mix in the
 * last place of onAudioRecordFrame.
 */
public interface OnAudioRecordListener {
    /**
     * 混音后的音频（房间内所有声音）
     */
    void onAudioRecordFrame(byte[] data, int sampleRate, int channels, int bitDepth);

    /**
     * 麦克风采集的音频
     */
    void onAudioRecordFrameMic(byte[] data, int sampleRate, int channels, int bytesPerSample);
}
