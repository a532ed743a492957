/*
 * Broadcast receiver that, for any broadcast it receives, posts a task to Lite.task. The task runs
 * the NetworkStatus listeners through updateNStatus.
 */
package com.quavovo.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavovo.framework.Lite;

/**
 * 网络状态监听
 */
public class NetworkStatusReceiver extends BroadcastReceiver {

    public NetworkStatusReceiver() {
        super();
    }

    final Runnable UPDATE_TASK = new Runnable() {
        @Override
        public void run() {
            NetworkStatus.getInstance().updateNStatus();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before Lite.app and Lite.task are set are dropped, so no listener
        // hears of them.
        if (Lite.app != null && Lite.task != null) {
            Lite.task.post(UPDATE_TASK);
        }
    }
}
