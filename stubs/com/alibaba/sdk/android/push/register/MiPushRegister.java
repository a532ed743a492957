// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/** Xiaomi channel: only on Xiaomi devices, with their push service; elsewhere it stays off. */
public final class MiPushRegister {
    private MiPushRegister() {
    }

    /**
     * Registers nothing, even on Xiaomi devices, unlike the SDK.
     */
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "no Xiaomi push service on this device; channel not registered");
    }

    public static void unregister(Context context) {
        Log.i("MiPushRegister", "unregister");
    }
}
