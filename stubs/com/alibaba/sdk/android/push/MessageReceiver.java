// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/** The app's receiver of push events (declared in its manifest for the push actions). */
public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushIntents.dispatch(context, intent, new PushIntents.Sink() {
            @Override
            public void onNotification(Context c, String title, String summary, Map<String, String> extraMap) {
                MessageReceiver.this.onNotification(c, title, summary, extraMap);
            }

            @Override
            public void onMessage(Context c, CPushMessage message) {
                MessageReceiver.this.onMessage(c, message);
            }

            @Override
            public void onNotificationOpened(Context c, String title, String summary, String extraMap) {
                MessageReceiver.this.onNotificationOpened(c, title, summary, extraMap);
            }

            @Override
            public void onNotificationClickedWithNoAction(Context c, String title, String summary, String extraMap) {
                MessageReceiver.this.onNotificationClickedWithNoAction(c, title, summary, extraMap);
            }

            @Override
            public void onNotificationRemoved(Context c, String messageId) {
                MessageReceiver.this.onNotificationRemoved(c, messageId);
            }

            @Override
            public void onNotificationReceivedInApp(Context c, String title, String summary, Map<String, String> extraMap,
                                                    int openType, String openActivity, String openUrl) {
                MessageReceiver.this.onNotificationReceivedInApp(c, title, summary, extraMap, openType, openActivity, openUrl);
            }
        });
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);
}
