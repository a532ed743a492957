// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

/** Huawei channel: only on Huawei devices, with their push service; elsewhere it stays off. */
public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    /**
     * Always false, even on Huawei devices, where the SDK registers.
     */
    public static boolean register(Application application) {
        Log.i("HuaWeiRegister", "no Huawei push service on this device; channel not registered");
        return false;
    }
}
