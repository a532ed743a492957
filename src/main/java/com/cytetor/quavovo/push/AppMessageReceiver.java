/*
 * Logs each push callback under Push.TAG and takes no action. All app behaviour for these events
 * lives in AppMessageIntentService, so changing this receiver only changes logging.
 */
package com.cytetor.quavovo.push;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;

import java.util.Map;

public class AppMessageReceiver extends MessageReceiver {

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        L.i(Push.TAG, "AppMessageReceiver->Receive notification, title: ", title, ", summary: ", summary, ", extraMap: ", extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Unlike the intent service, this log includes the SDK message id, which helps match a
        // delivery with later callbacks.
        L.i(Push.TAG, "AppMessageReceiver->onMessage, messageId: ", cPushMessage.getMessageId(),
                ", title: ", cPushMessage.getTitle(),
                ", content:", cPushMessage.getContent());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        L.i(Push.TAG, "AppMessageReceiver->onNotificationOpened, title: ", title, ", summary: ", summary, ", extraMap:", extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        L.i(Push.TAG, "AppMessageReceiver->onNotificationClickedWithNoAction, title: ", title, ", summary: ", summary, ", extraMap:", extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        L.i(Push.TAG, "AppMessageReceiver->onNotificationReceivedInApp, title: ", title, ", summary: ", summary, ", extraMap:", extraMap
                , ", openType:", openType, ", openActivity:", openActivity, ", openUrl:", openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        // The messageId argument is not logged here, so removals cannot be told apart in this
        // receiver's output.
        L.i(Push.TAG, "AppMessageReceiver->onNotificationRemoved");
    }
}
