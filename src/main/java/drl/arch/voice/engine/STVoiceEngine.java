/*
 * Drives speech evaluation through the SkEgnManager engine in two modes. In microphone mode,
 * recordStart configures a RecordSetting, hands an STOnRecorderListener to the engine and
 * schedules mStopAction as a timeout. In feed mode, recordStartFeed opens a stream, then
 * recordFeed passes caller audio both to an MP3 encoder and to the engine until recordStopFeed.
 * The record flag is shared by both modes, the timeout and the audio-focus helper, which stops a
 * recording when focus is lost. initEngine sets init on success, and onDestroy releases the
 * engine, the focus and the listener.
 */
package drl.arch.voice.engine;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSONObject;
import com.chivox.aiengine.RetValue;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;
import com.quavovo.auth.AccountCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.VolumeCompat;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.framework.util.string.StringUtil;

import drl.arch.logger.TLog;
import drl.arch.voice.Config;
import drl.arch.voice.OnVoiceListener;
import drl.arch.voice.encoder.Encoder;
import drl.arch.voice.encoder.Mp3Encoder;
import drl.arch.voice.upload.AudioUpload;
import drl.arch.voice.util.SpeechTime;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VoiceEngine.install creates it. Its own mContext, recordPath, init and TAG fields hide the base
 * class fields of the same names, which is why getContext, getRecordPath, isInit and setInit are
 * overridden here.
 */
class STVoiceEngine extends VoiceEngine {
    private Context mContext;
    private OnVoiceListener onVoiceListener;
    /**
     * Listener of the latest microphone recording; recordStart disposes it before stopping one
     * still flagged. Feed recordings do not update it.
     */
    private STOnRecorderListener mSTOnRecorderListener;
    /**
     * Created on the first feed start and reused for every later feed recording; microphone mode
     * never uses it.
     */
    private Encoder mFeedEncoder;

    private OffLineAudioFocusHelper mAudioFocusHelper;
    /**
     * Set by recordStart or recordStartFeed and cleared by recordStop, recordStopFeed or a focus
     * loss. recordFeed drops data while it is false, and mStopAction stops the engine only while
     * it is true.
     */
    private AtomicBoolean record;
    private String recordPath;
    private String TAG = "STVoiceEngine";
    /**
     * Never reassigned here, so each start first stops a recording that is still flagged as
     * running.
     */
    private boolean checkStop = true;

    /**
     * This instance's identity hash as text, mixed into every recording file name along with the
     * times, a UUID and the uid.
     */
    private String serialNumber;

    public STVoiceEngine() {
        serialNumber = String.valueOf(hashCode());
        L.i(TAG, "new +++");
        record = new AtomicBoolean(false);
        // The helper keeps a reference back to this engine so that a focus loss can call
        // recordStop.
        mAudioFocusHelper = new OffLineAudioFocusHelper(this);
    }

    @Override
    public void setRecordState(boolean state) {
        record.set(state);
    }

    @Override
    public boolean isRecordState() {
        return record.get();
    }

    @Override
    public void onDestroy() {
        L.i(TAG, "onDestroy");
        // Clearing the pending-init guard lets a later initEngine start over.
        initEngineTask = false;
        if (initCallBackListener != null) {
            initCallBackListener = null;
        }
        // The engine's activity and init listeners are detached before the engine is recycled.
        SkEgnManager.getInstance(getContext()).clearActivityListener();
        SkEgnManager.getInstance(getContext()).clearInitListener();
        SkEgnManager.getInstance(getContext()).recycle();
        // With init reset, isInit no longer reports a ready engine and mStopAction returns without
        // stopping anything.
        setInit(false);
        // abandon also drops the helper's own references. The field is then null, so recordStart,
        // which calls request on it, must not be used on this instance afterwards.
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandon();
            mAudioFocusHelper = null;
        }
        if (onVoiceListener != null) {
            onVoiceListener.dispose();
            onVoiceListener = null;
        }
    }

    /**
     * Does not call the base init, so the base class's scheduled FileUtil.forceDelete of the audio
     * folder does not run here. Because the same path is checked twice, checkTask runs whenever
     * the folder exists after the first mkdir, including one just created. mkdirs runs only if
     * that mkdir failed, for example when a parent is missing.
     */
    @Override
    public void init(Context context) {
        L.i(TAG, "init +++");
        // Only the application context is kept.
        mContext = context.getApplicationContext();
        String basePath = StorageUtil.getDirectoryByDirType(StorageType.TYPE_AUDIO);
        File audioFolder = new File(basePath);
        if (!audioFolder.exists()) {
            audioFolder.mkdir();
        }
        recordPath = audioFolder.toString();

        File fileDir = new File(recordPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        } else {
            AudioUpload upload = new AudioUpload();
            upload.checkTask(recordPath);
        }
        L.i(TAG, "recordPath->", recordPath);
        L.i(TAG, "init ---");
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Hides the base class flag; the static VoiceEngine.init reads it through the overridden
     * isInit.
     */
    private boolean init;

    @Override
    public boolean isInit() {
        return init;
    }

    @Override
    public void setInit(boolean init) {
        this.init = init;
        L.i(TAG, "init-->", init);
    }

    @Override
    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Blocks a second native init while one is pending; the success callback, the failure callback
     * and the catch block clear it.
     */
    private boolean initEngineTask = false;
    /**
     * Counts attempts in the current round and is reset to 0 only on success.
     */
    private int initEngineCount = 0;

    /**
     * Returns at once if the engine is ready or an init is pending. Each attempt builds an
     * EngineSetting for getActivity(), the Activity given to setActivity, and then posts the
     * native init with the account uid and the keys from Config. The posted call runs in its own
     * Runnable, outside this try.
     */
    @Override
    public void initEngine() {
        L.i(TAG, "initEngine->initEngineTask=", initEngineTask);
        L.i(TAG, "initEngine->isInit=", isInit());
        L.i(TAG, "initEngine->initEngineCount=", initEngineCount);
        if (isInit()) {
            return;
        }
        if (!initEngineTask) {
            try {
                // Captured by both callbacks to log how long the native init took.
                final long _startTime = System.currentTimeMillis();
                initEngineTask = true;
                initEngineCount++;
                EngineSetting setting = EngineSetting.getInstance(getActivity());
                setting.setEngineType("multi");
                setting.setVADEnabled(true);
                setting.setOnInitEngineListener(new OnInitEngineListener() {
                    @Override
                    public void onStartInitEngine() {
                    }

                    @Override
                    public void onInitEngineSuccess() {
                        long _time = System.currentTimeMillis() - _startTime;
                        L.i(TAG, "onInitEngineSuccess-->onSuccess ,time=", _time);
                        // init is set before onInitSuccess runs, so the listener already sees
                        // isInit as true.
                        setInit(true);
                        if (initCallBackListener != null) {
                            initCallBackListener.onInitSuccess();
                        }
                        initEngineTask = false;
                        TLog.info(TAG, "onInitEngineSuccess", "onSuccess count=", initEngineCount);
                        initEngineCount = 0;
                    }

                    @Override
                    public void onInitEngineFailed(String reason) {
                        TLog.error(TAG, "onInitEngineFailed-->onFail-->", reason);
                        long _time = System.currentTimeMillis() - _startTime;
                        L.i(TAG, "onInitEngineFailed-->onFail", reason, " time=", _time);
                        // Worked example: the first failure has count 1 and the second count 2,
                        // and each posts a retry. The third failure has count 3 and reports
                        // onInitError, so a round makes at most three attempts.
                        if (initEngineCount < 3) {
                            // Cleared before posting so that the retried initEngine is not stopped
                            // by its own guard.
                            initEngineTask = false;
                            Lite.task.post(new Runnable() {
                                @Override
                                public void run() {
                                    initEngine();
                                }
                            });
                        } else {
                            setInit(false);
                            initEngineTask = false;
                            if (initCallBackListener != null) {
                                initCallBackListener.onInitError();
                            }
                        }
                    }
                });
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        String uid = AccountCompat.getAccountUid();
                        SkEgnManager.getInstance(STVoiceEngine.this.getContext()).initNativeEngine(Config.ST_APP_KEY, Config.ST_SECRET_KEY, uid, setting);
                    }
                });
            } catch (Exception e) {
                // Only errors from building the setting reach this catch.
                TLog.error(TAG, "initEngine-->", e.toString());
                initEngineTask = false;
                if (initCallBackListener != null) {
                    initCallBackListener.onInitError();
                }
            }
        }
        L.i(TAG, "initEngine ---");
    }

    /**
     * The previous OnVoiceListener is disposed before the new one is stored. If a recording is
     * still flagged, its recorder listener is disposed and recordStop is called, so only one
     * recording runs at a time. The file name is an MD5 of the times, a UUID, serialNumber and the
     * uid, with .mp3 added, under getRecordPath().
     */
    @Override
    public void recordStart(String coreType, String text, JSONObject param, OnVoiceListener listener) {
        L.i(TAG, "recordStart-->record=", record.get(), " text=", text);
        TLog.info(TAG, "recordStart", "coreType=", coreType, " text=", text);
        disposeListener();
        onVoiceListener = listener;
        if (checkStop && record.get()) {
            try {
                if (mSTOnRecorderListener != null) {
                    mSTOnRecorderListener.dispose();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordStop();
        }
        record.set(true);
        // Focus is requested on every start; a later loss makes the helper call recordStop.
        mAudioFocusHelper.request();
        VolumeCompat.volume(TAG, true);
        String formatCoreType = formatSTType(coreType, text);
        L.i(TAG, "recordStart-->formatCoreType=", formatCoreType);
        RecordSetting recordingSetting = new RecordSetting();
        recordingSetting.setCoreProvideType("native");
        recordingSetting.setCoreType(formatCoreType);
        recordingSetting.setRefText(text);
        recordingSetting.setVADEnabled(true);
        recordingSetting.setSeek(100);
        recordingSetting.setAudioType("mp3");
        String fileName = MD5.getStringMD5(StringCompat.string(System.currentTimeMillis(), System.nanoTime(), StringUtil.get32UUID(), serialNumber, AccountCompat.getAccountUid()));
        File recordFile = new File(getRecordPath(), StringCompat.string(fileName, ".mp3"));
        recordingSetting.setRecordName(recordFile.getName());
        recordingSetting.setRecordFilePath(getRecordPath());
        // recordStart passes 1 here where recordStartFeed passes 2, and the listener receives the
        // full file path.
        mSTOnRecorderListener = new STOnRecorderListener(TAG, 1, this, recordFile.toString(), onVoiceListener);
        SkEgnManager.getInstance(getContext()).startRecord(recordingSetting, mSTOnRecorderListener);
        // The timeout grows with the reference text: if textTime returns 5, mStopAction is
        // scheduled with a delay of 4000 (800 × 5).
        long time = SpeechTime.textTime(text);
        time = 800 * time;//设置超时时间
        L.i(TAG, "recordStart-->Time=", time);
        // A timer left over from an earlier recording is removed first, so only one timeout is
        // pending.
        Lite.task.uiRemove(mStopAction);
        Lite.task.uiTime(time, mStopAction);
    }

    /**
     * Timeout for microphone recordings. It only stops the engine and leaves record set;
     * recordStop, from the next start or from the caller, clears it. Once onDestroy has reset init
     * it does nothing.
     */
    Runnable mStopAction = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isInit()) {
                    return;
                }
                L.i(TAG, "time exit stopRecord ,recordState=", record.get());
                if (record.get()) {
                    SkEgnManager.getInstance(getContext()).stopRecord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stops the engine in either mode, clears record and cancels a pending timeout. It leaves the
     * feed encoder open; recordStopFeed closes it.
     */
    @Override
    public void recordStop() {
        L.i(TAG, "recordStop +++ state=", record.get());
        SkEgnManager.getInstance(getContext()).stopRecord();
        record.set(false);
        Lite.task.uiRemove(mStopAction);
        L.i(TAG, "recordStop --- state=", record.get());
    }

    private void createFeedEncoder() {
        if (mFeedEncoder == null) {
            mFeedEncoder = new Mp3Encoder();
        }
    }

    /**
     * Unlike recordStart, the new listener is stored only after a flagged recording is stopped, no
     * audio focus is requested and no timeout is scheduled, so the recording lasts until
     * recordStopFeed. The MP3 file is written by mFeedEncoder from the data given to recordFeed,
     * while the engine is set to expect a stream.
     */
    @Override
    public void recordStartFeed(String coreType, String text, JSONObject param, OnVoiceListener listener) {
        L.i(TAG, "recordStartFeed-->record=", record.get());
        L.i(TAG, "coreType=", coreType);
        TLog.info(TAG, "recordStartFeed", "coreType=", coreType, " text=", text);
        disposeListener();
        if (checkStop && record.get()) {
            recordStop();
        }
        onVoiceListener = listener;
        record.set(true);
        createFeedEncoder();
        VolumeCompat.volume(TAG, true);

        String fileName = StringCompat.string(makeFileName(), ".mp3");
        File recordFile = new File(getRecordPath(), fileName);
        L.i(TAG, "saveFile-->", recordFile);

        //开始编码保存录音
        mFeedEncoder.start(recordFile.toString(), 16000, 1, 16000, 32);

        String formatCoreType = formatSTType(coreType, text);
        L.i(TAG, "recordStartFeed-->formatType=", formatCoreType);
        RecordSetting recordingSetting = new RecordSetting(formatCoreType, text);
        recordingSetting.setAudioType("mp3");
        // In stream mode the engine receives audio only through the feed call in recordFeed.
        recordingSetting.setIsStream(true);
        recordingSetting.setSeek(100);
        // This listener is not kept in mSTOnRecorderListener, so recordStart cannot dispose it.
        SkEgnManager.getInstance(getContext()).startRecord(recordingSetting,
                new STOnRecorderListener(TAG, 2, this, recordFile.toString(), listener));
    }

    /**
     * Same naming scheme as recordStart: the MD5 of the current milliseconds, nanoseconds, a
     * random UUID, serialNumber and the account uid.
     */
    private String makeFileName() {
        return MD5.getStringMD5(StringCompat.string(System.currentTimeMillis(), System.nanoTime(), StringUtil.get32UUID(), serialNumber, AccountCompat.getAccountUid()));
    }

    /**
     * record is cleared first so that recordFeed calls arriving during the stop drop their data.
     * The isClose check makes repeated calls skip the flush and close. Always returns null.
     */
    @Override
    public RetValue recordStopFeed() {
        L.i(TAG, "recordStopFeed");
        record.set(false);
        SkEgnManager.getInstance(getContext()).stopRecord();
        if (mFeedEncoder != null) {
            try {
                // The encoder is flushed and closed unless it is closed already.
                if (!mFeedEncoder.isClose()) {
                    mFeedEncoder.flush();
                    mFeedEncoder.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void closeRecordFile() {
        super.closeRecordFile();
    }

    @Override
    public RetValue recordFeed(byte[] data, int size) {
        // Before recordStartFeed, or after recordStopFeed or recordStop, the data is discarded.
        if (!record.get()) {
            return null;
        }
        if (mFeedEncoder != null) {
            mFeedEncoder.encoder(data, size);
        }
        L.i2(TAG, "recordFeed++", size);
        SkEgnManager.getInstance(getContext()).feed(data);
        return null;
    }

    /**
     * Both start methods call this before taking a new listener.
     */
    private void disposeListener() {
        L.i(TAG, "disposeListener");
        if (onVoiceListener != null) {
            onVoiceListener.dispose();
            onVoiceListener = null;
        }
    }

    /**
     * Maps the caller's core type to the engine's evaluation type. The two en.pred types map to
     * para.eval and the sentence types to sent.eval. Word and unknown types pick sent.eval when
     * the text contains a space and word.eval otherwise, so "apple" gives word.eval and "thank
     * you" gives sent.eval. A null input, or a null text on those branches, throws
     * NullPointerException.
     */
    private String formatSTType(String input, String text) {
        String output;
        switch (input) {
            case "en.pred.score":
            case "en.pred.exam":
                output = "para.eval";
                break;
            case "en.word.score"://单词
                if (text.contains(" ")) {
                    output = "sent.eval";
                } else {
                    output = "word.eval";
                }
                break;
            case "en.sent.child": //儿童题型
            case "en.sent.score":
                output = "sent.eval";
                break;
            default:
                if (text.contains(" ")) {
                    output = "sent.eval";
                } else {
                    output = "word.eval";
                }
                break;
        }
        return output;
    }

    @Override
    public String getEngineCore() {
        return "STEngine";
    }

    @Override
    public String getEngineType() {
        return "ST评测引擎";
    }

    /**
     * 音频焦点管理类，失去焦点时停止录音
     */
    private class OffLineAudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        /**
         * 记录音频焦点状态
         */
        private boolean mAudioFocus;
        /**
         * Fetched at construction from Lite.getContext() and set to null by abandon.
         */
        private AudioManager audio;
        /**
         * Back reference used to stop recording on focus loss; abandon clears it.
         */
        private STVoiceEngine chiVoxEngine;

        public OffLineAudioFocusHelper(STVoiceEngine engine) {
            chiVoxEngine = engine;
            audio = (AudioManager) Lite.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * 重新获取焦点
         * AudioManager.AUDIOFOCUS_GAIN 长期占有焦点。。，
         * 对于那些未知长度的焦点占有，推荐采用此方式申请
         * AudioManager.STREAM_MUSIC 音频类型是音乐
         */
        public boolean request() {
            // Requests long-term focus on the music stream. mAudioFocus records whether it was
            // granted, but recordStart does not use the result.
            int result = audio.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            mAudioFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            return mAudioFocus;
        }

        /**
         * 取消焦点的占有
         */
        public void abandon() {
            // After abandon both references are null, so a later focus callback stops nothing.
            if (audio != null) {
                audio.abandonAudioFocus(this);
            }
            audio = null;
            chiVoxEngine = null;
        }

        /**
         * 焦点发生改变时回调此处
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            L.i(TAG, StringCompat.string("onAudioFocusChange-->", focusChange));
            switch (focusChange) {
                //长期或短暂丢失焦点，正在录音则停止录音
                case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent and transient loss both stop a running recording through recordStop,
                // which also cancels the timeout. Regaining focus only sets the flag and does not
                // restart recording.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (chiVoxEngine != null) {
                        if (chiVoxEngine.record != null && chiVoxEngine.record.get()) {
                            chiVoxEngine.recordStop();
                        }
                    }
                    break;
                //重新获得焦点
                case AudioManager.AUDIOFOCUS_GAIN:
                    mAudioFocus = true;
                    break;

            }
        }

    }

}
