// Stand-in for the Tencent IM SDK legacy TIM API (served imsdk needs Android native code and the
// vendor cloud): users sign in to the app's stand-in server with the user sig it issued, and their
// messages travel through it (see TIMManager); listeners are called on the main looper.
package com.tencent.imsdk;

/** Per-user settings: the connection and status listeners. */
public class TIMUserConfig {
    private TIMConnListener connectionListener;
    private TIMUserStatusListener userStatusListener;
    private boolean autoReportDisabled;
    private boolean readReceipt;

    public TIMUserConfig() {
    }

    public TIMUserConfig(TIMUserConfig other) {
        if (other != null) {
            connectionListener = other.connectionListener;
            userStatusListener = other.userStatusListener;
            autoReportDisabled = other.autoReportDisabled;
            readReceipt = other.readReceipt;
        }
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
        return this;
    }

    public TIMConnListener getConnectionListener() {
        return connectionListener;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }

    public TIMUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    public TIMUserConfig disableAutoReport(boolean disable) {
        autoReportDisabled = disable;
        return this;
    }

    public TIMUserConfig enableReadReceipt(boolean enable) {
        readReceipt = enable;
        return this;
    }

    public boolean isReadReceiptEnabled() {
        return readReceipt;
    }
}
