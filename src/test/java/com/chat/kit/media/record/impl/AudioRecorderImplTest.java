/*
 * Drives one AudioRecorderImpl through two AAC recordings under Robolectric and checks what its
 * callback hears at each end. The Microphone shadow makes a started MediaRecorder leave bytes in
 * its output file. The callback appends each end event to results, and each step polls that list
 * with AppRun.waitFor for up to 5000 ms, because the recorder reports asynchronously. The first
 * recording's file is ended twice more by hand before a second recording is started and cancelled.
 */
package com.chat.kit.media.record.impl;

import static org.junit.Assert.*;

import android.media.MediaRecorder;

import com.chat.kit.media.record.IAudioRecordCallback;
import com.chat.kit.media.record.RecordType;
import com.cytetor.quavovo.AppRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRecorderImplTest.Microphone.class)
public class AudioRecorderImplTest {

    /** The host's microphone: a started recorder writes sound data to its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            // Writing to the path the recorder was given makes the file non-empty, which the
            // length check after the first completion needs.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                // Wrapping the IOException in a runtime exception lets it leave start(), whose
                // signature declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Holds end events in arrival order: a File for onRecordSuccess, and the strings "fail" and
     * "cancel" for the other two. Ready and start add nothing, so the list's size counts ends
     * only.
     */
    private final List<Object> results = new ArrayList<>();

    private final IAudioRecordCallback callback = new IAudioRecordCallback() {
        public void onRecordReady() {
        }

        public void onRecordStart(File audioFile, RecordType recordType) {
        }

        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
            results.add(audioFile);
        }

        public void onRecordFail() {
            results.add("fail");
        }

        public void onRecordCancel() {
            results.add("cancel");
        }
    };

    @Test
    public void recordsAndCancels() {
        AudioRecorderImpl recorder = new AudioRecorderImpl(RuntimeEnvironment.getApplication(),
                RecordType.AAC, 60, callback);
        recorder.startRecord();
        assertTrue(AppRun.waitFor(5000, recorder::isRecording));
        recorder.completeRecord(false);
        assertTrue(AppRun.waitFor(5000, () -> results.size() == 1));
        File audio = (File) results.get(0);
        assertTrue(audio.getName().endsWith(".m4a") && audio.length() > 0);
        // Ended again by hand: a normal end reports the file, a cancelled one deletes it.
        recorder.handleEndRecord(false, 1500);
        assertTrue(AppRun.waitFor(5000, () -> results.size() == 2));
        assertEquals(audio, results.get(1));
        // Ending with the cancel flag reaches onRecordFail, not onRecordCancel, and the file from
        // the first recording is gone afterwards.
        recorder.handleEndRecord(true, 0);
        assertTrue(AppRun.waitFor(5000, () -> results.size() == 3));
        assertEquals("fail", results.get(2));
        assertFalse(audio.exists());

        recorder.startRecord();
        assertTrue(AppRun.waitFor(5000, recorder::isRecording));
        // Cancelling a recording that is still running is what reaches onRecordCancel, as the
        // fourth entry.
        recorder.completeRecord(true);
        assertTrue(AppRun.waitFor(5000, () -> results.size() == 4));
        assertEquals("cancel", results.get(3));
        recorder.destroyAudioRecorder();
    }
}
