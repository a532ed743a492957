// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push;

import android.content.Context;

/** The push channel of the app; the instance comes from PushServiceFactory. */
public interface CloudPushService {
    int DEVICE_TARGET = 1;
    int ACCOUNT_TARGET = 2;
    int ALIAS_TARGET = 3;

    void register(Context context, CommonCallback callback);

    void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass);

    void setDebug(boolean debug);

    void setLogLevel(int level);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    void bindPhoneNumber(String phoneNumber, CommonCallback callback);

    void unbindPhoneNumber(CommonCallback callback);

    void listAliases(CommonCallback callback);

    void listTags(int target, CommonCallback callback);

    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    void unbindTag(int target, String[] tags, String alias, CommonCallback callback);

    void closeDoNotDisturbMode();

    void clearNotifications();

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);
}
