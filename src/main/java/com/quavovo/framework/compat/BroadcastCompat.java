/*
 * Routes broadcast work through the app context. Registration, unregistration and the two local
 * sends use LocalBroadcastManager inside the process, while sendBroadcast goes through the system.
 */
package com.quavovo.framework.compat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

public class BroadcastCompat {

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    	L.i("BroadcastCompat", "registerReceiver->", filter.toString());
        // Receivers registered here are local only, so they do not get intents sent with
        // sendBroadcast.
        LocalBroadcastManager.getInstance(Lite.getContext()).registerReceiver(receiver, filter);
    }

    public static void sendLocalBroadcast(Intent intent) {
        L.i("BroadcastCompat", "sendLocalBroadcast->", intent.toString());
        LocalBroadcastManager.getInstance(Lite.getContext()).sendBroadcast(intent);
    }

    public static void sendLocalBroadcastSync(Intent intent) {
        L.i("BroadcastCompat", "sendLocalBroadcastSync->", intent.toString());
        // Runs the matching receivers before returning, unlike sendLocalBroadcast, which queues
        // delivery.
        LocalBroadcastManager.getInstance(Lite.getContext()).sendBroadcastSync(intent);
    }

    public static void sendBroadcast(Intent intent) {
        L.i("BroadcastCompat", "sendBroadcast->", intent.toString());
        Lite.getContext().sendBroadcast(intent);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
		// The null check guards only the log call; the receiver is passed to the manager either
		// way.
		if (receiver != null) {
			L.i("BroadcastCompat", "unregisterReceiver->", receiver.getClass().getSimpleName());
		}
        LocalBroadcastManager.getInstance(Lite.getContext()).unregisterReceiver(receiver);
    }
}
