/*
 * Forwards any received broadcast to a LogoutListener, moving onto the UI thread through
 * Lite.task.ui before calling it; dispose drops the listener so later broadcasts do nothing.
 */
package com.quavovo.framework.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;

public class LogoutReceiver extends BroadcastReceiver implements Disposable {
    LogoutListener logoutListener;
    public LogoutReceiver(LogoutListener logoutListener){
        this.logoutListener = logoutListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable, not in onReceive, because dispose may clear the
                // listener between posting and running.
                if(null!=logoutListener){
                    logoutListener.logoutAccount();
                }
            }
        });
    }

    @Override
    public void dispose() {
        logoutListener = null;
    }
}
