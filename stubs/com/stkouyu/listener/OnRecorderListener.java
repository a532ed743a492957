// Stand-in for the stkouyu speech-evaluation SDK (not served): records through AudioRecord (or takes
// fed PCM), writes the recording the settings ask for, and answers in the SDK's result form.
package com.stkouyu.listener;

/** Callbacks of one recording, on the main looper. */
public abstract class OnRecorderListener {
    public abstract void onStart();

    /** reason: JSON {"errId","error"}. */
    public abstract void onStartRecordFail(String reason);

    public abstract void onPause();

    /** millis: time recorded so far; seconds: the same in seconds. */
    public abstract void onTick(long millis, double seconds);

    public abstract void onRecordEnd();

    /** vad: 1 while speech is heard, else 0; volume 0..100. */
    public abstract void onRecording(int vad, int volume);

    /** result: the evaluation JSON. */
    public abstract void onScore(String result);
}
