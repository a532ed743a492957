/*
 * Records microphone audio into an AAC-encoded MPEG-4 file in temporary storage, with all
 * MediaRecorder work done one step at a time on a dedicated background looper. The public methods
 * only queue numbered messages to RecordHandler, which calls the private on* methods on that
 * thread. Results go back to IAudioRecordCallback through a main-looper handler. The shared
 * isRecording flag decides whether start or completion acts, and cancelRecord, set at completion,
 * decides whether the file is deleted. The expected order is startRecord, then completeRecord or
 * handleEndRecord, with destroyAudioRecorder last.
 */
package com.chat.kit.media.record.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.chat.kit.media.record.AudioRecorder;
import com.chat.kit.media.record.IAudioRecordCallback;
import com.chat.kit.media.record.RecordType;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.file.FileUtil;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录音管理
 */
public class AudioRecorderImpl implements AudioRecorder {
    /**日志标志**/
    private String TAG = "AudioRecorderImpl";
    /**上下文**/
    private Context context;
    /**录音类型**/
    private RecordType recordType;
    /**最大录音时长**/
    private int maxDuration;
    /**回调**/
    private IAudioRecordCallback cb;
    /**音频文件 **/
    private File audioFile;
    private int networkClass = 0;

    /**
     * startTime is taken when a recording begins; timeInterval is the milliseconds from then until
     * onStopRecord, and it becomes the reported record time.
     */
    private long startTime, timeInterval;
    /**
     * Set true only after prepare and start both succeed, and cleared on stop and at the end of
     * record handling; it is atomic because isRecording() may be read from any thread while the
     * record thread writes it.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Written only in onCompleteRecord and never reset, so a later handleEndRecord sees the cancel
     * flag of the last completion.
     */
    private AtomicBoolean cancelRecord = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so every callback method runs on the main thread.
     */
    private Handler mEventHandler = new Handler(Looper.getMainLooper());

    private AudioManager audioManager;
    private MediaRecorder mRecorder = null;

    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so all recorder calls run in the order they were queued.
     */
    private RecordHandler mHandler;

    /**
     * The type argument is not stored; recordType is fixed to AAC, and a non-positive maxDuration,
     * e.g. 0 or -5, becomes 120.
     */
    public AudioRecorderImpl(Context context, RecordType type, int maxDuration, IAudioRecordCallback callback){
        this.context = context.getApplicationContext();
        recordType = RecordType.AAC;
        if(maxDuration<=0){
            this.maxDuration = 2*60;
        }else{
            this.maxDuration = maxDuration;
        }
        cb = callback;

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        handlerThread = new HandlerThread("audio_recorder");
        handlerThread.start();
        mHandler = new RecordHandler(handlerThread.getLooper());
    }

    @Override
    public boolean isRecording() {
        return isRecording.get();
    }

    // Handler messages: 1 = start record, 2 = complete record, 3 = handle end of record
    @Override
    public void startRecord() {
        // Dropping any start still queued means repeated calls leave only one start pending.
        mHandler.removeMessages(1);
        mHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void completeRecord(boolean cancel) {
        Message msg = mHandler.obtainMessage(2);
        // The flag travels boxed as a Boolean in obj and is unboxed in RecordHandler.
        msg.obj = cancel;
        msg.sendToTarget();
    }

    @Override
    public int getCurrentRecordMaxAmplitude() {
        return 0;
    }


    @Override
    public void handleEndRecord(boolean cancel, int time) {
        Message msg = mHandler.obtainMessage(3);
        msg.obj = cancel;
        // arg1 carries the caller's time, which onHandleEndRecord passes to onRecordSuccess.
        msg.arg1 = time;
        msg.sendToTarget();
    }

    @Override
    public void destroyAudioRecorder() {
        // Pending starts and stops are discarded, a running recording is stopped and released, and
        // quitting the looper then ends the record thread; the instance cannot record afterwards.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // The stop is posted after the clear so it is not removed; quitSafely still runs
            // messages already due, including this one, before the looper ends.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRecording.get()) {
                        onStopRecord();
                        audioManager.abandonAudioFocus(null);
                    }
                }
            });
        }
        if (handlerThread != null) {
            handlerThread.getLooper().quitSafely();
        }
    }

    /**
     * 开始录音
     */
    private void onStartRecord() {
        // Focus is requested before the state check, so it is requested even when this start is
        // rejected.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (isRecording.get()) {
            L.i(TAG, "AudioRecordManager startRecord false, as current state is isRecording");
            callBackRecordState(1);
            return;
        }

        // The name is the current time in milliseconds followed by the record type's file suffix.
        String mFileName = StringCompat.string(String.valueOf(System.currentTimeMillis()), recordType.getFileSuffix());
        String audioPath = StorageUtil.getWritePath(mFileName, StorageType.TYPE_TEMP);
        audioFile = new File(audioPath);

        mRecorder = new MediaRecorder();

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The output format must be set before the audio encoder, as MediaRecorder requires.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(audioFile.toString());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Taken before prepare, so the measured duration includes prepare time.
        startTime = System.currentTimeMillis();

        // On prepare or start failure the recorder is released, focus abandoned and a fail callback
        // sent; isRecording stays false, so a later complete does nothing.
        try {
            mRecorder.prepare();
            mRecorder.start();
            isRecording.set(true);
        } catch (Exception e) {
            L.e(TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            audioManager.abandonAudioFocus(null);
            callBackRecordState(1);
        }
    }

    private void onStopRecord() {
        if (null == audioFile) {
            return;
        }
        timeInterval = System.currentTimeMillis() - startTime;
        try {
            // Stop is called only past one second, e.g. 800 ms skips stop and only releases, while
            // 1500 ms stops then releases.
            if (timeInterval > 1000) {
                mRecorder.stop();
            }
            mRecorder.release();
            mRecorder = null;

            isRecording.set(false);
        } catch (Exception e) {
            // If stop or release throws, the exception is only logged and this method does not
            // clear isRecording.
            L.e(TAG, "release() failed");
        }
    }

    private void onCompleteRecord(boolean cancel) {
        // Does nothing when no recording is running, for example after a failed start.
        if (isRecording.get()) {
            cancelRecord.set(cancel);
            audioManager.abandonAudioFocus(null);

            try {
                onStopRecord();
                // Passes isEnd true with the measured interval, unlike the handleEndRecord path,
                // which uses the caller's time.
                onHandleEndRecord(true, (int)timeInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel is checked first (delete, cancel callback), then a non-normal end (delete, fail),
     * then the file must exist with length above zero for success, otherwise fail; isRecording is
     * cleared in every branch.
     */
    private void onHandleEndRecord(boolean isEnd, final int time) {
        if (cancelRecord.get()) {
            FileUtil.delFile(audioFile.getAbsolutePath());
            callBackRecordState(5);
        } else if(!isEnd) {
            FileUtil.delFile(audioFile.getAbsolutePath());
            callBackRecordState(1);
        } else {
            if (audioFile == null || !audioFile.exists() || audioFile.length() <= 0) {
                callBackRecordState(1);
            } else {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onRecordSuccess(audioFile, time, recordType);
                    }
                });
            }
        }
        isRecording.set(false);
    }

    // Record states: 1 = fail, 2 = ready, 3 = start, 5 = cancel
    private void callBackRecordState(final int state) {
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 3:
                        cb.onRecordStart(audioFile, recordType);
                        break;
                    case 2:
                        cb.onRecordReady();
                        break;
                    case 5:
                        cb.onRecordCancel();
                        break;
                    case 1:
                        cb.onRecordFail();
                        break;
                }
            }
        });
    }

    /**
     * Runs on handlerThread.
     */
    private class RecordHandler extends Handler {
        public RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onStartRecord();
                    break;
                case 2:
                    final boolean cancel = (Boolean)msg.obj;
                    onCompleteRecord(cancel);
                    break;
                case 3:
                    final boolean cancel2 = (Boolean)msg.obj;
                    final int time = msg.arg1;
                    // A cancelled recording has not ended normally.
                    onHandleEndRecord(!cancel2, time);
                    break;
                default:
                    break;
            }
        }
    }

}
