// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
