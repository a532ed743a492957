// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The intents that carry a push event to the app, and their reading. */
final class PushIntents {
    static final String ACTION_MESSAGE = "com.alibaba.push2.action.MESSAGE_RECEIVED";
    static final String ACTION_NOTIFICATION = "com.alibaba.push2.action.NOTIFICATION_RECEIVED";
    static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    static final String ACTION_NO_ACTION = "com.alibaba.push2.action.NOTIFICATION_CLICKED_NO_ACTION";
    static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    static final String ACTION_IN_APP = "com.alibaba.push2.action.NOTIFICATION_RECEIVED_IN_APP";

    static final String EXTRA_MESSAGE_ID = "msgId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_SUMMARY = "summary";
    static final String EXTRA_EXT = "extraMap";
    static final String EXTRA_OPEN_TYPE = "openType";
    static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    static final String EXTRA_OPEN_URL = "openUrl";

    /** What receives the events: the receiver or the intent service of the app. */
    interface Sink {
        void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

        void onMessage(Context context, com.alibaba.sdk.android.push.notification.CPushMessage message);

        void onNotificationOpened(Context context, String title, String summary, String extraMap);

        void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

        void onNotificationRemoved(Context context, String messageId);

        void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                         int openType, String openActivity, String openUrl);
    }

    private PushIntents() {
    }

    static String toJson(Map<String, String> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, o.optString(k));
            }
        } catch (JSONException ignore) {
        }
        return map;
    }

    /** Calls the sink method that the intent's action names; false for another action. */
    static boolean dispatch(Context context, Intent intent, Sink sink) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String ext = intent.getStringExtra(EXTRA_EXT);
        switch (intent.getAction()) {
            case ACTION_MESSAGE:
                com.alibaba.sdk.android.push.notification.CPushMessage m =
                        new com.alibaba.sdk.android.push.notification.CPushMessage();
                m.setMessageId(intent.getStringExtra(EXTRA_MESSAGE_ID));
                m.setAppId(context.getPackageName());
                m.setTitle(title);
                m.setContent(summary);
                sink.onMessage(context, m);
                return true;
            case ACTION_NOTIFICATION:
                sink.onNotification(context, title, summary, toMap(ext));
                return true;
            case ACTION_OPENED:
                sink.onNotificationOpened(context, title, summary, ext);
                return true;
            case ACTION_NO_ACTION:
                sink.onNotificationClickedWithNoAction(context, title, summary, ext);
                return true;
            case ACTION_REMOVED:
                sink.onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                return true;
            case ACTION_IN_APP:
                sink.onNotificationReceivedInApp(context, title, summary, toMap(ext),
                        intent.getIntExtra(EXTRA_OPEN_TYPE, 1), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                        intent.getStringExtra(EXTRA_OPEN_URL));
                return true;
            default:
                return false;
        }
    }
}
