package com.quavovo.framework.crash;

/**
 * Told when the app crashes, so work in progress (e.g. a recording) can be closed.
 */
public interface OnAppCrashListener {
    /**
     * The crash screen is about to show.
     */
    void onAppCrash();

    /**
     * The app is leaving after the crash; stop recording.
     */
    void onExitRecord();
}
