// Stand-in for the stkouyu speech-evaluation SDK (not served): records through AudioRecord (or takes
// fed PCM), writes the recording the settings ask for, and answers in the SDK's result form.
package com.stkouyu.setting;

import android.app.Activity;

import com.stkouyu.listener.OnInitEngineListener;

/** Engine settings (one per process). */
public class EngineSetting {
    private static EngineSetting sInstance;

    private String engineType = "native";
    private boolean vadEnabled;
    private OnInitEngineListener onInitEngineListener;

    private EngineSetting() {
    }

    public static synchronized EngineSetting getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new EngineSetting();
        }
        return sInstance;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public boolean isVADEnabled() {
        return vadEnabled;
    }

    public void setVADEnabled(boolean vadEnabled) {
        this.vadEnabled = vadEnabled;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return onInitEngineListener;
    }

    public void setOnInitEngineListener(OnInitEngineListener onInitEngineListener) {
        this.onInitEngineListener = onInitEngineListener;
    }
}
