package com.chat.kit.media.record;

import java.io.File;

/**
 * Results of a voice recording, called on the main thread.
 */
public interface IAudioRecordCallback {

    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();
}
