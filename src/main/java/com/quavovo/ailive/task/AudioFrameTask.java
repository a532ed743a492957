/*
 * Built once per microphone frame. It holds the two listeners, the audio format and the bytes, and
 * delivers them when run on whatever thread executes it. The evaluation listener gets only the
 * bytes, while the recorder also gets the sample rate, channel count and bytes per sample.
 */
package com.quavovo.ailive.task;

import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;

/**
 * Hands one microphone frame to the evaluation listener and the recorder on the thread it runs
 * on. Either listener may be null; a null frame is skipped.
 */
public class AudioFrameTask implements Runnable {
    private OnAudioFrameListener frameListener;
    private OnAudioRecordListener recordListener;
    /**
     * The format values are passed only to the recorder, unchanged.
     */
    private final int sampleRate;
    private final int channels;
    private final int bytesPerSample;
    private byte[] bytes;

    public AudioFrameTask(OnAudioFrameListener frameListener, OnAudioRecordListener recordListener,
                          int sampleRate, int channels, int bytesPerSample, byte[] bytes) {
        this.frameListener = frameListener;
        this.recordListener = recordListener;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bytesPerSample = bytesPerSample;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        // An empty array is skipped just like a null one, so neither listener sees a zero-length
        // frame.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (frameListener != null) {
            // Both listeners receive the same array object, frame listener first, so a change one
            // makes to the bytes is seen by the other.
            frameListener.onAudioFrame(bytes);
        }
        if (recordListener != null) {
            recordListener.onAudioRecordFrameMic(bytes, sampleRate, channels, bytesPerSample);
        }
        // One frame per task; the references are dropped once delivered.
        frameListener = null;
        recordListener = null;
        // With bytes null, running the task again returns at the first check and delivers nothing.
        bytes = null;
    }
}
