/*
 * Turns push SDK callbacks into app actions, based on the "msg" field of a notification's extras.
 * When a notification arrives, msg "6" can start a client check. When one is opened, msg "1" to
 * "5" pick a home tab, and msg "7" opens the page named by "key"; every parsed payload is then
 * passed to PushReportCompat.report. Pass-through messages go to the shared Push instance, but
 * only after it has been initialized. AliPushKit.agreeToPrivacyPolicy registers this class as the
 * SDK's intent service; the remaining callbacks only log.
 */
package com.cytetor.quavovo.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.cytetor.quavovo.appbuilder.ClientCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.HomeCompat;

import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

import java.util.Map;

public class AppMessageIntentService extends AliyunMessageIntentService {
    /**
     * 推送通知的回调方法
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        L.i(Push.TAG, "AppMessageIntentService->onNotification->title=", title, ",summary=", summary, ",ext=", extraMap);
        // The SDK may pass a null extras map; in that case only the log line above runs.
        if (extraMap!=null){
            String msg=extraMap.get("msg");
            if (TextUtils.equals(msg,"6")){
                // The client check only runs when ApolloCompat reports the "rtm_push_login" switch
                // as enabled. AliPushKit.onMessage applies the same gate to its matching command.
                if (ApolloCompat.enable("rtm_push_login",false)) {
                    ClientCompat.checkClient(true);
                }
            }
        }
    }

    /**
     * 消息推送的回调方法
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        L.i(Push.TAG, "AppMessageIntentService->onMessage->title=", cPushMessage.getTitle(), ",content=", cPushMessage.getContent());
        // Messages that arrive before Push is initialized are dropped, not queued, so
        // Push.getInstance() is only reached once checkInit passes.
        if (Push.checkInit()) {
            Push.getInstance().onMessage(cPushMessage.getTitle(), cPushMessage.getContent());
        }
    }

    /**
     * 通知打开的回调方法
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        L.i(Push.TAG, "AppMessageIntentService->onNotificationOpened->title=", title, ",summary=", summary, ",extra=", extraMap);
        if (!TextUtils.isEmpty(extraMap)) {
            // In this callback the extras arrive as a JSON string rather than a map. If parsing
            // yields null, both the navigation and the report are skipped.
            JSONObject json = JSON.parseObject(extraMap);
            if (json != null) {
                String msg = json.getString("msg");
                if (TextUtils.equals(msg, "1")) {
                    // The tab index is msg minus one: msg "3" reaches setHomeIndex(2). An unknown
                    // or missing msg changes no tab, but the payload is still reported below.
                    HomeCompat.setHomeIndex(0);
                } else if (TextUtils.equals(msg, "2")) {
                    HomeCompat.setHomeIndex(1);
                } else if (TextUtils.equals(msg, "3")) {
                    HomeCompat.setHomeIndex(2);
                } else if (TextUtils.equals(msg, "4")) {
                    HomeCompat.setHomeIndex(3);
                } else if (TextUtils.equals(msg, "5")) {
                    HomeCompat.setHomeIndex(4);
                } else if (TextUtils.equals(msg, "6")) {
                    // handled in onNotification
                } else if (TextUtils.equals(msg, "7")) {//h5 url
                    // For msg "7", the page address is carried separately under "key". An empty or
                    // missing key opens nothing.
                    String key = json.getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        // The app-wide context is used here, not the callback's context, which is
                        // why the intent below needs FLAG_ACTIVITY_NEW_TASK.
                        Context applicationContext = Lite.getContext();
                        Intent intent;
                        // Devices for which HomeCompat.isIsStudyDevices is true get the horizontal
                        // hybrid screen; all other devices get the standard web screen.
                        if (HomeCompat.isIsStudyDevices()) {
                            intent = HybridHorizontalActivity.buildIntent(applicationContext, key, HybridHorizontalActivity.class);
                        } else {
                            intent = HybridWebActivity.buildIntent(applicationContext, key, HybridWebActivity.class);
                        }
                        // NEW_TASK is required by Android when an activity is started from a
                        // non-activity context. CLEAR_TOP reuses an existing instance of that
                        // screen by finishing the activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        applicationContext.startActivity(intent);
                    }
                }
                // The report runs for every payload that parsed, whatever its msg value, and it
                // receives the raw string, not the parsed object.
                PushReportCompat.report(extraMap);
            }
        }
    }

    /**
     * 通知点击但无跳转动作时的回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        L.i(Push.TAG, "AppMessageIntentService->onNotificationClickedWithNoAction->title=", title, ",summary=", summary + ",extra=", extraMap);
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        L.i(Push.TAG, "AppMessageIntentService->onNotificationRemoved->", messageId);
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        L.i(Push.TAG, "AppMessageIntentService->onNotificationReceivedInApp->title=", title, ",summary=", summary, ",extra=", extraMap,
                ",openType=", openType, ",openActivity=", openActivity, ",openUrl=", openUrl);
    }
}
