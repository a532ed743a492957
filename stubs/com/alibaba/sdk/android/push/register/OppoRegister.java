// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/** OPPO channel: only on OPPO devices, with their push service; elsewhere it stays off. */
public final class OppoRegister {
    private OppoRegister() {
    }

    /**
     * Always false, even on OPPO devices, unlike the SDK.
     */
    public static boolean register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "no OPPO push service on this device; channel not registered");
        return false;
    }
}
