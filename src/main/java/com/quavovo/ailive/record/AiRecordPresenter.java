/*
 * Records the screen to a local file through a KSY screen streamer and feeds audio into that
 * recording from a media engine's record callbacks and from one built-in PCM frame. The
 * constructor names the output file, loads the PCM bytes and configures the streamer from the
 * quality level. create starts recording, and onActivityResult either cancels and deletes the file
 * or passes the capture grant to the streamer. onStarted opens the audio gate and, in mode 1,
 * wires the audio pin and mic input before registering for engine callbacks. The destroy, crash
 * and exit paths all reach destroyStreamer, which releases the streamer and audio and, if
 * recording was accepted in mode 1, creates an upload task with the duration in seconds.
 */
package com.quavovo.ailive.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytetor.live.state.LiveStateCompat;
import com.cytetor.live.state.OnLiveStateListener;
import com.cytetor.record.RecordFiles;
import com.cytetor.record.RecordSendTask;
import com.cytetor.record.UploadCompat;
import com.cytetor.record.base.LiveRecordPresenter;
import com.ksyun.media.streamer.framework.AudioBufFormat;
import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SrcPin;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.record.AIRecordFiles;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.auth.AccountCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.crash.AppCrashCompat;
import com.quavovo.framework.crash.OnAppCrashListener;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.Base64;
import com.quavovo.framework.util.file.FileUtil;

import drl.arch.record.RecordPresenter;
import drl.arch.record.kit.AudioInputBase;
import drl.arch.record.kit.KSYScreenStreamer;
import drl.arch.record.kit.OnScreenCaptureListener;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AiRecordPresenter  implements LiveRecordPresenter, OnLiveStateListener,
        OnScreenCaptureListener, OnAppCrashListener, OnAudioRecordListener {
    private String TAG = "AiRecordPresenter";
    private Activity activity;
    /**
     * Names the output file; it is used for startRecord, deletion on cancel, the debug size log
     * and createTask, and is set to null after a crash-path upload.
     */
    private AIRecordFiles mAIRecordFiles;
    private AiModule module;
    /**
     * Set only for quality levels 1 to 4 and read only by the debug log in destroyStreamer, so
     * they stay null for any other level.
     */
    private String infoFps, infoVideoResolution, infoVideoBitRate;
    private int mRecordQuality = 2;

    private final String mRecordId;
    private final long mLessionStartTime;
    /**
     * The format and buffer are created lazily by the first local audio frame and rebuilt when its
     * sample rate or channel count changes.
     */
    private AudioBufFormat mLocalAudioBufFormat;
    private ByteBuffer mLocalAudioBuffer;
    /**
     * Carries local frames into the streamer's audio filter once onStarted connects it in mode 1;
     * until then, frames are dropped.
     */
    private SrcPin<AudioBufFrame> mLocalAudioSrcPin;
    private RecordPresenter mScreenStreamer;

    /**
     * Receives mic PCM through onLocalAudioFrameMic and is connected to the streamer in onStarted
     * mode 1.
     */
    private AudioInputBase mMicAudioInputBase;
    /**
     * Decoded once in the constructor and set to null in destroyStreamer, which also ends the
     * repeating write task because that task only re-posts while this is non-null.
     */
    private byte[] pcmBytes = null;
    private boolean debug = true;
    private String teacher_id;
    private String rtmpUri = "";
    /**
     * Built when the capture request is cancelled and queued only once onAccept runs.
     */
    private Runnable mCancelTask = null;
    /**
     * Becomes true only when the capture request returns RESULT_OK.
     */
    private boolean userAcceptRecord = false;

    public AiRecordPresenter(final Activity activity, AiModule module,
                             String recordId, long startTime, String teacher_id, int mRecordQuality) {
        this.activity = activity;
        this.mRecordId = recordId;
        this.module = module;
        this.mRecordQuality = mRecordQuality;
        mLessionStartTime = startTime;
        this.teacher_id = teacher_id;
        // Turned back off in destroyStreamer.
        UploadCompat.setSendFile(true);
        // The file name is derived from the teacher id, the current account uid, the record id and
        // the start time.
        mAIRecordFiles = new AIRecordFiles(this.teacher_id, AccountCompat.getAccountUid(), recordId, startTime);
        L.i(TAG, "RecordFile:", mAIRecordFiles.getRealFileName());
        L.i(TAG, "RecordQuality->[QUALITY_LOW,QUALITY_IN,QUALITY_HIGH]=", this.mRecordQuality );
        mLocalAudioSrcPin = new SrcPin<AudioBufFrame>();
        mMicAudioInputBase = new AudioInputBase();
        pcmBytes = readPcmBytesForFile();
        // Runs last because it reads activity and mRecordQuality, which are assigned above.
        setupScreenStreamer();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }


    /**
     * Maps the quality level to frame rate, bitrate and target resolution, then creates and
     * configures the streamer; for example, level 3 gives 15 fps, 600 kbit/s, resolution 3 and the
     * label "720P".
     */
    void setupScreenStreamer() {
        // 创建推流类并设置参数
        L.i(TAG, "setupScreenStreamer +++");
        // Used when the quality is none of 1..4: 15 fps, 400 kbit/s, resolution 0
        int targetResolution = 0;
        // Despite the names, these end up holding values derived from the bitrate and are passed
        // to setVideoKBitrate, not used as pixel sizes.
        int videoWidth = 0;
        int videoHeight = 0;
        int videoFps = 15;
        int videoBitRate = 400;
        if(this.mRecordQuality == 1){
            videoFps = 5;
            infoFps = String.valueOf(videoFps);
            targetResolution = 1;
            videoBitRate = 250;
            infoVideoResolution = "480P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, "setVideoResolution->VIDEO_RESOLUTION_480P");
        }else if(mRecordQuality == 2){
            videoFps = 10;
            infoFps = String.valueOf(videoFps);
            targetResolution = 2;
            videoBitRate = 400;
            infoVideoResolution = "540P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, "setVideoResolution->VIDEO_RESOLUTION_540P");
        }else if(mRecordQuality == 3){
            videoFps = 15;
            videoBitRate = 600;
            infoFps = String.valueOf(videoFps);
            targetResolution = 3;
            infoVideoResolution = "720P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, "setVideoResolution->VIDEO_RESOLUTION_720P");
        }else if(mRecordQuality == 4){
            videoFps = 15;
            videoBitRate = 1000;
            infoFps = String.valueOf(videoFps);
            targetResolution = 4;
            infoVideoResolution = "1080P";
            infoVideoBitRate = String.valueOf(videoBitRate);
            L.i(TAG, "setVideoResolution->VIDEO_RESOLUTION_1080P");
        }
        L.i(TAG, "videoBitRate->", videoBitRate);
        mScreenStreamer = new KSYScreenStreamer(this.activity);
        mScreenStreamer.setOnScreenCaptureListener(this);
        // Each shown branch leaves videoFps at 5, 10 or 15, so this guard passes for every quality
        // level.
        if(videoFps > 0)
        {
            mScreenStreamer.setTargetFps(videoFps);
            L.i(TAG, "ScreenStreamer setTargetFps->", videoFps);
        }
        if(videoBitRate > 0)
        {
            // Derives three rates from one bitrate: 400 gives 300, 400 and 100, and 1000 gives
            // 750, 1000 and 250; videoFps is reused here only after setTargetFps has already taken
            // the real frame rate.
            videoWidth = videoBitRate*3/4;
            videoHeight = videoBitRate;
            videoFps = videoBitRate/4;
            mScreenStreamer.setVideoKBitrate(videoWidth, videoHeight, videoFps);
        }

        // Audio is encoded at 48 kbit/s as mono 16 kHz, matching the calls below.
        mScreenStreamer.setAudioKBitrate(48);
        mScreenStreamer.setTargetResolution(targetResolution);

        mScreenStreamer.setEncodeMethod(3);
        mScreenStreamer.setVideoCodecId(1);
        mScreenStreamer.setVideoEncodeScene(1);
        mScreenStreamer.setVideoEncodeProfile(3);
        mScreenStreamer.setAudioChannels(1);
        mScreenStreamer.setAudioSampleRate(16000);

        // The orientation is re-applied from the decor view in onConfigurationChanged.
        mScreenStreamer.setIsLandspace(true);

    }

    /**
     * Copies each packet into one reusable direct buffer, wraps it in an AudioBufFrame and pushes
     * it down the pin; the incoming buffer's remaining bytes must fit the capacity, which is set
     * by the first packet of the current format, or put throws BufferOverflowException.
     */
    private void onLocalAudioFrame(ByteBuffer bb, int size, int bytesPerSample,
                                   int sampleRate, int channels, double timestamp)
    {
        if (mLocalAudioBuffer == null) {
            mLocalAudioBuffer = ByteBuffer.allocateDirect(size);
            mLocalAudioBuffer.order(ByteOrder.nativeOrder());
            //构建AudioBufFormat格式
            mLocalAudioBufFormat = new AudioBufFormat(1, sampleRate, channels);
            // The format is announced before any frame so the connected sink is configured before
            // data arrives.
            mLocalAudioSrcPin.onFormatChanged(mLocalAudioBufFormat);
        } else if (mLocalAudioBufFormat.sampleRate != sampleRate ||
                mLocalAudioBufFormat.channels != channels) {
            mLocalAudioBufFormat = new AudioBufFormat(1, sampleRate, channels);
            mLocalAudioSrcPin.onFormatChanged(mLocalAudioBufFormat);
            ((Buffer) mLocalAudioBuffer).clear();
            mLocalAudioBuffer = null;

            mLocalAudioBuffer = ByteBuffer.allocateDirect(size);
        }

        ((Buffer) mLocalAudioBuffer).clear();
        // Clear, put and flip leave position 0 and limit equal to the bytes copied, so the frame
        // exposes exactly this packet.
        mLocalAudioBuffer.put(bb);
        ((Buffer) mLocalAudioBuffer).flip();
        // The millisecond timestamp is truncated from double to long.
        AudioBufFrame frame = new AudioBufFrame(mLocalAudioBufFormat, mLocalAudioBuffer, (long)timestamp);
        // Frames arriving before onStarted connects the pin are discarded.
        if (mLocalAudioSrcPin.isConnected()) {
            mLocalAudioSrcPin.onFrameAvailable(frame);
        }
    }

    /**
     * Passes the packet straight to the mic input; size and bytesPerSample are not used here.
     */
    private void onLocalAudioFrameMic(ByteBuffer bb, int size, int bytesPerSample,
                                      int sampleRate, int channels, double timestamp) {
        if (mMicAudioInputBase != null) {
            mMicAudioInputBase.onAudioPCMAvailable(bb, (long) timestamp, channels, sampleRate, 1);
        }
    }

    /**
     * Decodes the embedded Base64 text into raw PCM bytes, first with the framework decoder and,
     * if that throws, with Android's decoder; an exception from the fallback propagates out of the
     * constructor.
     */
    byte[] readPcmBytesForFile() {
        byte[] buf = null;
        try{
            buf = Base64.decodeFast("//8AAAAAAAAAAAAAAAAAAP//AAABAAAA//8AAAAA//8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAQAAAAAAAAD//wAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAQABAAAAAAD//wAAAAD//wAAAAAAAAAAAAAAAAAA//8AAP//AAABAAEAAAD/////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAAAQAAAAAAAAD//wAAAAAAAAEAAAAAAAEAAAAAAAAAAAAAAP//AAD//wAAAQAAAAAAAQD//wEAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAABAAAAAAAAAAAAAAAAAAEAAAABAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAP//AQAAAAAA//8AAAEAAAAAAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAAAAAAAAAA//8AAAAAAAD//wEAAAAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQD//wAAAQAAAP//AAAAAAAAAAAAAAAAAQD//wAAAAD//wAAAQAAAAAAAAAAAP//AAD//wAAAAAAAAEAAAAAAP//AAAAAAAA/////wAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAAAAD//wAAAAAAAAAAAAD//wAAAAD//wEAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAEAAQAAAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAEAAAAAAAAAAAABAAAA//8BAAEAAAAAAAEAAAABAAAAAQAAAAAAAAABAAAAAAAAAAEAAAAAAAAAAQABAAAA//8AAAAAAAAAAP//AAAAAAEAAAAAAAEAAAD//wEA//8AAAAAAAABAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD/////AAD//wAAAAAAAAAA//8AAP//AAD//wAAAAAAAP////8AAAAAAAAAAAAAAAABAAAAAQAAAAAAAAD//wAAAAD//wAAAAAAAAAAAAD//wAA//8AAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAAAAP//AAAAAP//AAD//wAAAAD//wEAAQAAAAAAAAAAAP//AAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wEAAAD/////AQD//wAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAABAAAAAAABAAAAAAAAAAAAAAABAAAAAAD//wAAAQABAAEAAAD/////AAD//wAAAAABAAEAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAQAAAAAAAAAAAP//AAD//wAAAQAAAP//AAAAAP//AAAAAAAAAAAAAAEAAQAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAA//8AAAAAAAABAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAA//8BAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD//wAAAAAAAAAAAAAAAAEAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAD/////AAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAD//wAAAAD/////AAAAAAAAAAAAAAAA//8BAAAAAAAAAAAAAQAAAAAA//8AAAEAAAAAAAAAAQAAAAAA//8AAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAP////8AAAAA//8BAAEAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAD//wAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAD//wAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAP//AQAAAAAAAAABAAAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQABAAAAAAAAAAAAAAAAAAEA/////wAAAAD//wEAAQAAAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAP//AQAAAAAAAAABAAAAAAAAAAAAAQABAAAAAAA=");
        }catch (Exception e){
            // Flag 0 is Android's Base64.DEFAULT.
            buf = android.util.Base64.decode("//8AAAAAAAAAAAAAAAAAAP//AAABAAAA//8AAAAA//8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAQAAAAAAAAD//wAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAQABAAAAAAD//wAAAAD//wAAAAAAAAAAAAAAAAAA//8AAP//AAABAAEAAAD/////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAAAQAAAAAAAAD//wAAAAAAAAEAAAAAAAEAAAAAAAAAAAAAAP//AAD//wAAAQAAAAAAAQD//wEAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAABAAAAAAAAAAAAAAAAAAEAAAABAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAP//AQAAAAAA//8AAAEAAAAAAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAAAAAAAAAA//8AAAAAAAD//wEAAAAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQD//wAAAQAAAP//AAAAAAAAAAAAAAAAAQD//wAAAAD//wAAAQAAAAAAAAAAAP//AAD//wAAAAAAAAEAAAAAAP//AAAAAAAA/////wAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAAAAD//wAAAAAAAAAAAAD//wAAAAD//wEAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAEAAQAAAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAEAAAAAAAAAAAABAAAA//8BAAEAAAAAAAEAAAABAAAAAQAAAAAAAAABAAAAAAAAAAEAAAAAAAAAAQABAAAA//8AAAAAAAAAAP//AAAAAAEAAAAAAAEAAAD//wEA//8AAAAAAAABAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD/////AAD//wAAAAAAAAAA//8AAP//AAD//wAAAAAAAP////8AAAAAAAAAAAAAAAABAAAAAQAAAAAAAAD//wAAAAD//wAAAAAAAAAAAAD//wAA//8AAAAA//8AAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAAAAP//AAAAAP//AAD//wAAAAD//wEAAQAAAAAAAAAAAP//AAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wEAAAD/////AQD//wAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAABAAAAAAABAAAAAAAAAAAAAAABAAAAAAD//wAAAQABAAEAAAD/////AAD//wAAAAABAAEAAAAAAP//AAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAQAAAAAAAAAAAP//AAD//wAAAQAAAP//AAAAAP//AAAAAAAAAAAAAAEAAQAAAAEAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAAAAAAAA//8AAAAAAAABAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEAAQD//wAA//8BAAAAAAAAAAAAAAABAAAAAAAAAAAA//8AAAAAAAD//wAAAAAAAAAAAAAAAAEAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQD//wAAAAABAAAAAAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAD/////AAAAAAEAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAD//wAAAAD/////AAAAAAAAAAAAAAAA//8BAAAAAAAAAAAAAQAAAAAA//8AAAEAAAAAAAAAAQAAAAAA//8AAAAAAAD//wAAAAAAAAEAAAAAAAAAAAAAAP////8AAAAA//8BAAEAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAP//AAD//wAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAEAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAD//wAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAAAAAAAAAAAAAAAAAP//AQAAAAAAAAABAAAAAAAAAAAAAAABAAAAAAAAAP//AAAAAAAA//8BAAAAAAABAAAAAAAAAAAAAAD//wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AQABAAAAAAAAAAAAAAAAAAEA/////wAAAAD//wEAAQAAAAAAAAAAAAEAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAAAAAAAAAAAAAP//AAAAAAAAAAAAAAAAAQAAAAEAAAAAAAAAAAAAAAAAAAAAAAAA//8AAP//AQAAAAAAAAABAAAAAAAAAAAAAQABAAAAAAA=", 0);
        }
        return buf;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Marks all pending uploads as cancelled, registers for crash callbacks and starts writing to
     * the file; the streamer must already exist, which the constructor guarantees.
     */
    @Override
    public void create(Bundle savedInstanceState) {
        UpLoadManager.getInstance().setAllCanceled(true);
        AppCrashCompat.swipe(this, true);
        L.i(TAG, "create");
        mScreenStreamer.startRecord(mAIRecordFiles.getRealFileName());
    }

    @Override
    public void onConfigurationChanged() {
        L.i(TAG, "onConfigurationChanged");
       // The streamer is null after a cancelled capture request or destruction.
       if(mScreenStreamer != null){
           mScreenStreamer.updateLandspace(activity.getWindow().getDecorView());
       }
    }


    @Override
    public void resume() {
        L.i(TAG, "resume");
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    /**
     * Always returns true. A cancelled request stops and releases the streamer, deletes the
     * partial file and prepares an "err100" report that runs only if onAccept later queues it.
     * RESULT_OK sets the accept flag and forwards the grant; any other code is only logged.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isOk = resultCode == Activity.RESULT_OK;
        L.i(TAG, "onActivityResult->requestCode=", requestCode, ",resultCode=", resultCode, ",isOk=", isOk);
        if(resultCode == Activity.RESULT_CANCELED){
            if(mScreenStreamer != null){
                mScreenStreamer.stopRecord();
                mScreenStreamer.release();
                mScreenStreamer = null;
                if(mAIRecordFiles != null){
                    FileUtil.delFile(mAIRecordFiles.getRealFileName());
                }

            }
            mCancelTask = new Runnable() {
                @Override
                public void run() {
                    RecordSendTask.reportRecordVideoInfo(
                            mRecordId, teacher_id, AccountCompat.getAccountUid(),
                            mLessionStartTime, "err100");
                }
            };
        }else if(resultCode == Activity.RESULT_OK){
            userAcceptRecord = true;
            if(mScreenStreamer != null){
                mScreenStreamer.onActivityResult(requestCode, resultCode, data);
            }
        }
        return true;
    }

    /**
     * Frames pass only while the streamer exists, is writing a file and onStarted has run.
     */
    private void makeInputAudioFrame(byte[] buf, int bytesPerSample,
                                     int packetChannels,
                                     int packetSampleRate,
                                     int buf_sizeInByte,
                                     long timestamp) {
        boolean canPlay = (mScreenStreamer != null);
        if (canPlay && mScreenStreamer.isFileRecording() && mRecrodStart == true) {
            onLocalAudioFrame(ByteBuffer.wrap(buf), buf_sizeInByte, bytesPerSample,
                    packetSampleRate, packetChannels, timestamp);
        }
    }

    /**
     * Uses the same gate as makeInputAudioFrame, but for the mic path.
     */
    private void makeInputAudioFrameMic(byte[] buf, int bytesPerSample,
                                        int packetChannels,
                                        int packetSampleRate,
                                        int buf_sizeInByte,
                                        long timestamp) {
        boolean canPlay = (mScreenStreamer != null);
        if (canPlay && mScreenStreamer.isFileRecording() && mRecrodStart == true) {
            onLocalAudioFrameMic(ByteBuffer.wrap(buf), buf_sizeInByte, bytesPerSample,
                    packetSampleRate, packetChannels, timestamp);
        }
    }

    //region 推流状态监听
    @Override
    public void onLiveStateChange(int state) {
        // Opens a 2.5 second window and schedules the PCM write task after 40 ms; each run
        // re-posts itself until the window closes. After destroyStreamer sets the task to null,
        // nothing is scheduled.
        L.i(TAG, "onLiveStateChange--->state=", state);
        writeAudioMaxTime =System.currentTimeMillis() + 2500;
        writeAudioFrame = true;
        if(writeAudioFrameTask != null){
            Lite.task.uiTime(writeAudioFrameInterval, writeAudioFrameTask);
        }
    }

    @Override
    public void onStarted(int status) {
        // The status is kept for destroyStreamer, where only 1 allows an upload. Status 1 also
        // wires audio, status 2 only stamps the start time, and other values do neither.
        mStartedMode = status;
        L.i(TAG, "onStarted->", status);
        mRecrodStart = true;
        // mAttach ensures the live state listener is attached once, however many times this runs.
        if(mAttach == false){
            mAttach = true;
            LiveStateCompat.attach(this);
        }
        if(status == 1)
        {
            mStartTime = System.currentTimeMillis();
            if(mScreenStreamer != null)
            {
                // Connects the local pin to the audio filter's sink so frames from
                // onLocalAudioFrame reach the encoder.
                mLocalAudioSrcPin.connect(mScreenStreamer.getAudioFilterMgt().getSinkPin());
                mScreenStreamer.connectAudioInput(mMicAudioInputBase);
            }
            // Registers this presenter so the engine's record callbacks reach onAudioRecordFrame
            // and onAudioRecordFrameMic.
            module.mediaEngine.setOnAudioRecordListener(this);

        }else if(status == 2){
            mStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onError(int what) {
        L.i(TAG, "onError --->", what);
    }
    //endregion

    private boolean destroyScreenStreamer() {
        // Stops recording, then clears the listener, releases the streamer and sets the field to
        // null on either branch. It returns isFileRecording as read after stopRecord, or false
        // when there is no streamer.
        L.i(TAG, "destroyScreenStreamer +++");
        if (mScreenStreamer != null) {
            mScreenStreamer.stopRecord();
            if(mScreenStreamer != null && mScreenStreamer.isFileRecording())
            {
                boolean screenRecording = mScreenStreamer.isFileRecording();
                mScreenStreamer.setOnScreenCaptureListener(null);
                mScreenStreamer.release();
                mScreenStreamer = null;
                return  screenRecording;
            }
            if(mScreenStreamer != null)
            {
                mScreenStreamer.setOnScreenCaptureListener(null);
                mScreenStreamer.release();
                mScreenStreamer = null;
            }
        }
        return  false;
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy");
        // Crash callbacks are unregistered first. Teardown is then posted to run later, while the
        // crash and exit paths call destroyStreamer directly with crash set to true.
        AppCrashCompat.swipe(this, false);
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                destroyStreamer(false);
            }
        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
    @Override
    public void logout() {

    }

    @Override
    public void onAppCrash() {
        L.i(TAG, "onAppCrash++");
        destroyStreamer(true);
        L.i(TAG, "onAppCrash--");
    }

    @Override
    public void onExitRecord() {
        L.i(TAG, "onExitRecord++");
        destroyStreamer(true);
        L.i(TAG, "onExitRecord--");
    }

    @Override
    public boolean isUserAccept() {

        return userAcceptRecord;
    }

    @Override
    public void onAccept() {
        // destroyStreamer requires this flag before it creates an upload task.
        mAccept = true;
        L.i(TAG, "onAccept->", "Accept=true");
        if(mCancelTask != null){
            // The cancel report is queued only if the capture request was cancelled earlier.
            Lite.task.queueTask(mCancelTask);
        }
    }

    private boolean mAccept = false;
    /**
     * Milliseconds between runs of the PCM write task.
     */
    private long writeAudioFrameInterval = 40;
    // Re-posts the prepared PCM frame every writeAudioFrameInterval ms until writeAudioMaxTime
    Runnable writeAudioFrameTask = new Runnable() {
        @Override
        public void run() {
            // Stops once the window from onLiveStateChange has passed or writing is switched off.
            if(System.currentTimeMillis() >= writeAudioMaxTime || writeAudioFrame == false)
            {
                return;
            }
            // After destroyStreamer sets pcmBytes to null, this run does not re-post, which ends
            // any loop that is already scheduled.
            if(pcmBytes != null)
            {
                // Converts nanoseconds to milliseconds: 5,000,000,000 ns gives 5000.
                long t = (System.nanoTime()/1000)/1000;
                // Describes the stored frame as 2 bytes per sample, mono, 44100 Hz and 2048 bytes
                // long.
                makeInputAudioFrame(pcmBytes, 2, 1, 44100, 2048, t);

                Lite.task.uiTime(writeAudioFrameInterval,this);
            }
        }
    };
    /**
     * Absolute end time of the write window in wall-clock milliseconds.
     */
    private long writeAudioMaxTime;
    boolean pcmTask = false;
    private boolean writeAudioFrame = false;

    /**
     * Tears down in order: stops the upload flag and PCM writes, detaches from live state,
     * computes the duration, releases the streamer and audio, and then decides between upload and
     * cleanup.
     */
    private void destroyStreamer(boolean crash) {
        L.i(TAG, "destroyStreamer++ ", crash);
        // Only used in the log: 1 is labelled RECORD_SYSTEM and any other value RECORD_VIEW.
        String strMode = mStartedMode == 1 ? "RECORD_SYSTEM" : "RECORD_VIEW";
        UploadCompat.setSendFile(false);
        L.i(TAG, "Record StartMode:", mStartedMode, " ,Mode=", strMode, ",Accept=", mAccept);
        pcmTask = false;
        pcmBytes = null;
        boolean recording = false;
        LiveStateCompat.unattach(this);
        // The duration is in whole seconds: a start 125,400 ms ago gives 125.
        long  t = (System.currentTimeMillis() - mStartTime)/1000;
        // Setting the task to null stops onLiveStateChange from scheduling further writes.
        writeAudioFrameTask = null;
        try {
            // A NullPointerException during release is printed and the result stays false.
            recording = destroyScreenStreamer();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        L.i(TAG, "destroyScreenStreamer++");

        destroyMediaData();
        if(AppConf.debug){
            String size = FileUtil.formatFileSize(new File(mAIRecordFiles.getRealFileName()).length(), FileUtil.SizeUnit.MB);
            StringBuffer log = new StringBuffer("Record Info->").append(size)
                    .append(",fps=").append(infoFps)
                    .append(",Resolution=").append(infoVideoResolution)
                    .append(",VideoBitRate=").append(infoVideoBitRate);
            L.i(TAG, log.toString());
        }


        // An upload task is created only if recording was reported, the user accepted and the mode
        // is 1. The crash path also requires a non-null file object and then sets it to null,
        // while the normal path requires a non-empty file name.
        if (recording && mAccept == true) {
                if (crash) {
                    int startMode = mStartedMode;
                    if (mAIRecordFiles != null && startMode == 1) {
                        mAIRecordFiles.createTask(t);
                        mAIRecordFiles = null;
                    }
                } else if (mStartedMode == 1) {
                    if (!TextUtils.isEmpty(mAIRecordFiles.getRealFileName())) {
                        mAIRecordFiles.createTask(t);
                        mRecordFiles = null;
                    }
                }

        } else {
            if (mRecordFiles != null) {
                if (mStartedMode == 1) {
                    FileUtil.delFile(mRecordFiles.tmpFile());
                }
                mRecordFiles = null;
            }
        }

        // Stops engine callbacks from reaching this presenter after teardown.
        if(module != null && module.mediaEngine != null)
        {
            module.mediaEngine.setOnAudioRecordListener(null);
        }


        // Drops the activity, the module and the pending cancel report.
        activity = null;
        module = null;
        mCancelTask = null;
        L.i(TAG, "destroyStreamer--");

    }

    /**
     * Stays -1 until onStarted stores a status.
     */
    private int mStartedMode = -1;
    /**
     * Disconnects and drops the local audio pin; the mic input is disconnected from the streamer
     * only if the streamer still exists.
     */
    private void destroyMediaData()
    {
        L.i(TAG, "destroyMediaData +++");
        if (mLocalAudioSrcPin != null) {
            mLocalAudioSrcPin.disconnect(false);
            mLocalAudioSrcPin = null;
        }
        if (mMicAudioInputBase != null) {
            if (mScreenStreamer != null) {
                mScreenStreamer.disconnectAudioInput(mMicAudioInputBase, true);
                mMicAudioInputBase = null;
            }
        }
    }
    private RecordFiles mRecordFiles;
    /**
     * Set in onStarted and required by both audio gates before any frame is forwarded.
     */
    private boolean mRecrodStart;
    private boolean mAttach = false;
    private long mStartTime;

    /**
     * Not read or written by the methods shown here.
     */
    private boolean mPcmTaskAttach = false;

    @Override
    public void onAudioRecordFrame(byte[] buf, int channels, int bytesPerSample, int sampleRate) {
        // Logs only while pcmTask is set, then clears it so the log appears once.
        if(pcmTask){
            L.i(TAG, "onAudioRecordFrame +++");
            pcmTask = false;
        }
        long t = (System.nanoTime()/1000)/1000;
        // Stamps each frame 600 ms after the current monotonic time in milliseconds.
        t = t + 600;
        makeInputAudioFrame(buf, bytesPerSample*2, bytesPerSample, channels, buf.length, t);
    }


    @Override
    public void onAudioRecordFrameMic(byte[] buf, int channels, int bytesPerSample, int sampleRate) {
        if(pcmTask){
            L.i(TAG, "onAudioRecordFrameMic +++");
            pcmTask = false;
        }
        long t = (System.nanoTime()/1000)/1000;
        t = t + 600;
        // Mirrors onAudioRecordFrame, with the same 600 ms offset, but feeds the mic input.
        makeInputAudioFrameMic(buf, bytesPerSample*2, bytesPerSample, channels, buf.length, t);
    }




}
