/*
 * Bridges a recorder's callbacks to an OnVoiceListener and stops recording after silence. Scores
 * and start failures are wrapped in an STEvalResult and posted through Lite.task to the listener,
 * with an empty token and this object's TAG as the engine name. onScore, onRecordEnd and
 * onStartRecordFail each mark the engine as no longer recording. From onStart, a watchdog runnable
 * runs every SPEAK_TIME_OUT ms and stops the engine once no speech has been seen for longer than
 * that. dispose and onScore remove the pending watchdog.
 */
package drl.arch.voice.engine;

import com.stkouyu.listener.OnRecorderListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;

import drl.arch.logger.TLog;
import drl.arch.voice.OnVoiceListener;
import drl.arch.voice.basic.VoiceEvent;
import drl.arch.voice.result.STEvalResult;

public class STOnRecorderListener extends OnRecorderListener implements Disposable {
    private String TAG;
    private final int mSpeakType;
    private VoiceEngine mVoiceEngine;
    private String mRecordFile;
    private OnVoiceListener mOnVoiceListener;

    private long mSpeakTime;
    /**
     * Serves both as the watchdog's polling period and as the silence limit.
     */
    private final long SPEAK_TIME_OUT = 2000;
    private boolean mDispose = false;

    public STOnRecorderListener(String TAG, int speakType, VoiceEngine mVoiceEngine, String recordFile,
                                OnVoiceListener onVoiceListener) {
        this.TAG = TAG;
        this.mSpeakType = speakType;
        this.mVoiceEngine = mVoiceEngine;
        this.mRecordFile = recordFile;
        this.mOnVoiceListener = onVoiceListener;

        this.mSpeakTime = System.currentTimeMillis();
    }

    @Override
    public void dispose() {
        mDispose = true;
        Lite.task.uiRemove(mStopAction);
    }

    @Override
    public void onStart() {
        L.i(TAG, "onStart");
        // Sets the last-speech time one second ahead as extra grace. If recording starts at t=0
        // with no speech, the check at 2000 ms sees an interval of 1000 and reschedules, and the
        // check at 4000 ms sees 3000 and stops.
        mSpeakTime = System.currentTimeMillis() + 1000;
        Lite.task.uiTime(SPEAK_TIME_OUT, mStopAction);
    }
    @Override
    public void onStartRecordFail(String s) {
        L.i(TAG, "onStartRecordFail-->", s);

        mVoiceEngine.setRecordState(false);
        if (mOnVoiceListener != null) {
            final STEvalResult evalResult = new STEvalResult();
            evalResult.setText(s);

            // Delivery is posted through Lite.task rather than made from inside this recorder
            // callback.
            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    mOnVoiceListener.onError("", evalResult, TAG);
                }
            });
        }
        TLog.error("STVoiceEngine", "onStartRecordFail", s);
    }

    @Override
    public void onPause() {
        L.i(TAG, "onPause");
    }
    @Override
    public void onTick(long l, double v) {
        L.i(TAG, "onTick-->", l, " ", v);
    }
    @Override
    public void onRecordEnd() {
        L.i(TAG, "onRecordEnd");
        mVoiceEngine.setRecordState(false);
    }

    @Override
    public void onRecording(int i, int i1) {
        L.i(TAG, "onRecording-->", i, " ", i1);
        if(i == 1) { // 检测到说话，刷新说话时间
            mSpeakTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onScore(String s) {
        L.i(TAG, "onScore-->", s);
        mVoiceEngine.setRecordState(false);
        if (mOnVoiceListener != null) {
            L.i(TAG, "onScore--> call OnVoiceListener");

            final STEvalResult evalResult = new STEvalResult();
            evalResult.setText(s);
            evalResult.setRecFilePath(mRecordFile);

            Lite.task.post(new Runnable() {
                @Override
                public void run() {
                    mOnVoiceListener.onEvalResult("", evalResult, TAG);
                }
            });
        } else {
            L.i(TAG, "onScore--> call NULL");
        }
        // A score ends the session, so the pending watchdog is cancelled.
        Lite.task.uiRemove(mStopAction);
    }

    private Runnable mStopAction = new Runnable() {
        @Override
        public void run() {
            // Guards a run that was already queued when dispose was called.
            if(mDispose){
                return;
            }
            long interval = System.currentTimeMillis() - mSpeakTime;
            if ( interval > SPEAK_TIME_OUT) {
                L.i(TAG, "vad status check speak time out interval=", interval," stopping");
                try {
                    // Stops only while the engine still reports recording; onScore and onRecordEnd
                    // call setRecordState(false). Speak types other than the two handled here are
                    // never stopped.
                    if(mVoiceEngine.isRecordState()) {
                        if (mSpeakType == VoiceEvent.VOICE_TYPE_RECORD) {
                            mVoiceEngine.recordStop();
                        } else if (mSpeakType == VoiceEvent.VOICE_TYPE_RECORD_FEED) {
                            mVoiceEngine.recordStopFeed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Speech was seen recently, so this runnable checks again after another
                // SPEAK_TIME_OUT.
                Lite.task.uiTime(SPEAK_TIME_OUT, this);
            }
        }
    };
}
