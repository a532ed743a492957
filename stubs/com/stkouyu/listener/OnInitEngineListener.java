// Stand-in for the stkouyu speech-evaluation SDK (not served): records through AudioRecord (or takes
// fed PCM), writes the recording the settings ask for, and answers in the SDK's result form.
package com.stkouyu.listener;

public interface OnInitEngineListener {
    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed(String reason);
}
