/*
 * Maps each incoming action string to calls on the ActivityLifecycleListener it was built with,
 * and holds no other state. Action names are read from CoreAction on every receive, so they carry
 * the package prefix that CoreAction.init applied. Any action that matches none of the three is
 * ignored.
 */
package com.cytetor.quavovo.appbuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.logger.L;

/**
 * Local-broadcast receiver of the app-wide exit actions of {@link CoreAction}, registered by
 * {@link ActivityLifecycleListener#init()}:
 * exit closes every activity, exit-dialog offers a restart (or restarts at once when no activity
 * is in front), close-app closes every activity and ends the process.
 */
public class RestartReceiver extends BroadcastReceiver {
    private static final String TAG = "RestartReceiver";

    /**
     * May be null, in which case every broadcast is ignored.
     */
    private final ActivityLifecycleListener listener;

    public RestartReceiver(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        L.i(TAG, "onReceive->", action);
        // A null intent yields a null action and is ignored like an empty one.
        if (listener == null || TextUtils.isEmpty(action)) {
            return;
        }
        if (TextUtils.equals(action, CoreAction.getActionActivityExit())) {
            listener.closeAllActivity();
        } else if (TextUtils.equals(action, CoreAction.getActionActivityExitDialog())) {
            if (listener.isBackgroundRunning()) {
                listener.restartApplication();
            } else {
                listener.showDialogRestart();
            }
        } else if (TextUtils.equals(action, CoreAction.getActionCloseApp())) {
            // All activities are closed before the process is killed.
            listener.closeAllActivity();
            listener.killApplication();
        }
    }
}
