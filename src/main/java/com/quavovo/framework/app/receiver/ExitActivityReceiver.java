/*
 * Finishes the activity it was constructed with whenever any broadcast it is registered for
 * arrives, logging the received action first.
 */
package com.quavovo.framework.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class ExitActivityReceiver extends BroadcastReceiver {
    private Activity activity;

    public ExitActivityReceiver(Activity activity) {
        this.activity = activity;
        L.i("ExitActivityReceiver", "new...");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!=null)
            L.i("ExitActivityReceiver", StringCompat.string("onReceive", "action=", intent.getAction()));
        // The activity reference is held for the receiver's whole life and nothing here clears it,
        // so this check only matters for a receiver built with null.
        if (activity!=null) {
            activity.finish();
            L.i("ExitActivityReceiver", StringCompat.string(activity.getClass().getSimpleName(), " finish..."));
        }
    }
}
