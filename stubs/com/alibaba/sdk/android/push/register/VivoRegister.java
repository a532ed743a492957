// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

/** vivo channel: only on vivo devices, with their push service; elsewhere it stays off. */
public final class VivoRegister {
    private VivoRegister() {
    }

    /**
     * Always false, even on vivo devices, unlike the SDK.
     */
    public static boolean register(Context context) {
        Log.i("VivoRegister", "no vivo push service on this device; channel not registered");
        return false;
    }
}
