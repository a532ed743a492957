// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users sign in to the app's stand-in server with the user sig it issued, and their
// messages travel through it (see TIMManager); listeners are called on the main looper.
package com.tencent.imsdk;

/** The app id the SDK runs for, and its logging. */
public class TIMSdkConfig {
    private final int sdkAppId;
    private boolean logPrint = true;
    private int logLevel;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        logPrint = enable;
        return this;
    }

    public boolean isLogPrintEnabled() {
        return logPrint;
    }

    public TIMSdkConfig setLogLevel(int level) {
        logLevel = level;
        return this;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
