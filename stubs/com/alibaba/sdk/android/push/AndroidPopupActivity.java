// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * The activity a vendor-channel (popup) notification opens. It reads the notification from its
 * intent and hands it to onSysNoticeOpened.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent != null && intent.hasExtra(PushIntents.EXTRA_EXT)) {
            onSysNoticeOpened(intent.getStringExtra(PushIntents.EXTRA_TITLE),
                    intent.getStringExtra(PushIntents.EXTRA_SUMMARY),
                    PushIntents.toMap(intent.getStringExtra(PushIntents.EXTRA_EXT)));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
