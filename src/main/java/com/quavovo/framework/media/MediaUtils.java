/*
 * Records microphone audio into a file. Callers set the format, directory and name, then call
 * record(), and end the take with one of the two stop methods, which either keep or delete the
 * file. recording and mediaRecorder are the shared state. record() sets recording only after
 * start() succeeds, and release() clears both, so every exit (failure, stop, discard) leaves the
 * object ready for another record().
 */
package com.quavovo.framework.media;

import android.media.MediaRecorder;

import com.quavovo.framework.logger.L;

import java.io.File;

/**
 * Records the microphone into a file with MediaRecorder.
 */
public class MediaUtils {
    private static final String TAG = "MediaUtils";
    /**
     * AAC in an MPEG-4 container (.m4a).
     */
    public static final int TYPE_AAC = 0;
    /**
     * AMR narrow band (.amr).
     */
    public static final int TYPE_AMR = 1;

    private MediaRecorder mediaRecorder;
    private MediaRecorder.OnInfoListener onInfoListener;
    /**
     * Any value other than TYPE_AMR selects the AAC branch in record(), so an unknown type records
     * AAC.
     */
    private int recorderType = TYPE_AAC;
    private File targetDir;
    private String targetName;
    /**
     * Rebuilt from targetDir and targetName at every record(), so a name changed during a take
     * only applies to the next one.
     */
    private File targetFile;
    private boolean recording = false;

    public void setRecorderType(int type) {
        this.recorderType = type;
    }

    public void setTargetDir(File dir) {
        this.targetDir = dir;
    }

    public void setTargetName(String name) {
        this.targetName = name;
    }

    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * @return the path of the recording file
     */
    public String getTargetFilePath() {
        // Before the first record() the path comes from the current dir and name, and nothing is
        // created. Later calls return the last recorded file even if the name has changed since.
        if (targetFile == null) {
            targetFile = new File(targetDir, targetName);
        }
        return targetFile.getAbsolutePath();
    }

    /**
     * Starts recording into the target file; on failure nothing is left recording.
     */
    public void record() {
        // A second record() during a take is ignored, so no second recorder is opened on the
        // microphone.
        if (recording) {
            return;
        }
        targetFile = new File(targetDir, targetName);
        // With a null targetDir the File resolves targetName against the working directory, and no
        // directory is created.
        if (targetDir != null && !targetDir.exists()) {
            targetDir.mkdirs();
        }
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (recorderType == TYPE_AMR) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioSamplingRate(44100);
                mediaRecorder.setAudioEncodingBitRate(96000);
            }
            mediaRecorder.setOutputFile(targetFile.getAbsolutePath());
            if (onInfoListener != null) {
                mediaRecorder.setOnInfoListener(onInfoListener);
            }
            // MediaRecorder needs source, format, encoder and output set before prepare(), and
            // prepare() before start(). Reordering these calls makes the recorder throw.
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            L.i(TAG, "record failed: " + e);
            // Any throw during setup lands here, so a partly configured recorder is freed and
            // recording stays false.
            release();
        }
    }

    /**
     * Stops recording and keeps the file.
     */
    public void stopRecordSave() {
        stop();
    }

    /**
     * Stops recording and deletes the file.
     */
    public void stopRecordUnSave() {
        stop();
        // The delete runs after stop() has released the recorder, so nothing is still writing to
        // the file.
        if (targetFile != null && targetFile.exists()) {
            targetFile.delete();
        }
    }

    private void stop() {
        // MediaRecorder.stop() is only valid after a successful start(), which the recording flag
        // tracks. release() below runs either way.
        if (mediaRecorder != null && recording) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                // stop() throws when nothing was recorded yet.
                L.i(TAG, "stop failed: " + e);
            }
        }
        release();
    }

    private void release() {
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
