package com.chat.kit.media.record;

/**
 * A voice recorder for chat messages.
 */
public interface AudioRecorder {

    boolean isRecording();

    void startRecord();

    /**
     * Stops the recording; cancel true drops the file.
     */
    void completeRecord(boolean cancel);

    int getCurrentRecordMaxAmplitude();

    void handleEndRecord(boolean cancel, int time);

    void destroyAudioRecorder();
}
