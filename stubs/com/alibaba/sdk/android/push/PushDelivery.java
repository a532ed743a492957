// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.Map;

/**
 * Where the stand-in's pushes come in (the SDK gets them from its cloud channel). Each event goes
 * to the intent service set with setPushIntentService, or else is broadcast to the app's
 * MessageReceiver, as the SDK does. Nothing arrives while the channel is off or not registered.
 */
public final class PushDelivery {
    private PushDelivery() {
    }

    public static boolean message(Context context, String messageId, String title, String content) {
        Intent i = new Intent(PushIntents.ACTION_MESSAGE);
        i.putExtra(PushIntents.EXTRA_MESSAGE_ID, messageId);
        i.putExtra(PushIntents.EXTRA_TITLE, title);
        i.putExtra(PushIntents.EXTRA_SUMMARY, content);
        return send(context, i);
    }

    public static boolean notification(Context context, String title, String summary, Map<String, String> extras) {
        Intent i = new Intent(PushIntents.ACTION_NOTIFICATION);
        i.putExtra(PushIntents.EXTRA_TITLE, title);
        i.putExtra(PushIntents.EXTRA_SUMMARY, summary);
        i.putExtra(PushIntents.EXTRA_EXT, PushIntents.toJson(extras));
        return send(context, i);
    }

    public static boolean notificationOpened(Context context, String title, String summary, Map<String, String> extras) {
        Intent i = new Intent(PushIntents.ACTION_OPENED);
        i.putExtra(PushIntents.EXTRA_TITLE, title);
        i.putExtra(PushIntents.EXTRA_SUMMARY, summary);
        i.putExtra(PushIntents.EXTRA_EXT, PushIntents.toJson(extras));
        return send(context, i);
    }

    public static boolean notificationRemoved(Context context, String messageId) {
        Intent i = new Intent(PushIntents.ACTION_REMOVED);
        i.putExtra(PushIntents.EXTRA_MESSAGE_ID, messageId);
        return send(context, i);
    }

    /** A vendor-channel notification clicked: opens the popup activity with it. */
    public static void popupOpened(Context context, Class<? extends AndroidPopupActivity> activity,
                                   String title, String summary, Map<String, String> extras) {
        Intent i = new Intent(context, activity);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(PushIntents.EXTRA_TITLE, title);
        i.putExtra(PushIntents.EXTRA_SUMMARY, summary);
        i.putExtra(PushIntents.EXTRA_EXT, PushIntents.toJson(extras));
        context.startActivity(i);
    }

    private static boolean send(Context context, Intent intent) {
        PushServiceFactory.Channel channel = PushServiceFactory.channel();
        if (channel == null || !channel.isReceiving()) {
            return false;
        }
        Class<?> service = channel.getIntentService();
        if (service != null) {
            intent.setComponent(new ComponentName(context, service));
            context.startService(intent);
        } else {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        return true;
    }
}
