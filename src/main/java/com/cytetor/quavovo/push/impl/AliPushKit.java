/*
 * A Push implementation on top of the push SDK. initCloudChannel runs first: it creates the
 * notification channel and initializes the SDK. agreeToPrivacyPolicy then registers the device,
 * the vendor channels and AppMessageIntentService, and once registration succeeds it binds tags
 * for the current environment. bindAccount links the logged-in account, and when that succeeds it
 * opens the push channel. Three flags are shared across the methods: enable gates most operations,
 * mAgreeToPrivacyPolicy chooses the device id source, and mbindAccount gates the channel switches.
 * onMessage runs commands sent under the "cmd" title.
 */
package com.cytetor.quavovo.push.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.appbuilder.ClientCompat;
import com.cytetor.quavovo.push.AppMessageIntentService;
import com.ta.utdid2.device.UTDevice;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.StringCompat;

import drl.arch.hybrid.HybridAppCompat;
import drl.arch.hybrid.cordova.JSCallback;

import java.util.Arrays;

public class AliPushKit extends Push {
    /**
     * getDeviceId, agreeToPrivacyPolicy, isBindAccount and onMessage do not check this flag; every
     * other public operation returns early when it is false.
     */
    private boolean enable = true;
    /**
     * Set to true only by the bindAccount success callback. It is cleared when binding fails or
     * unbindAccount runs, and turnOpenPushChannel and turnClosePushChannel do nothing while it is
     * false.
     */
    private boolean mbindAccount = false;
    /**
     * Set at the start of agreeToPrivacyPolicy so repeat calls return early, and cleared again if
     * registration fails so a later call can retry.
     */
    private boolean mAgreeToPrivacyPolicy=false;

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public final String getDeviceId() {
        // Returns "" when consent was given but the SDK service is null.
        String deviceId = "";
        if(mAgreeToPrivacyPolicy){
            CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            if (cloudPushService != null) {
                deviceId = cloudPushService.getDeviceId();
            }
        }else {
            // Before consent, the id comes from UTDevice instead of the push service, so the value
            // can differ before and after consent.
            deviceId = UTDevice.getUtdid(Lite.getContext());
        }
        return deviceId;
    }

    @Override
    public boolean isBindAccount() {
        return mbindAccount;
    }

    @Override
    public void bindAccount(String account) {
        L.i(Push.TAG, "bindAccount+");
        if (!enable) {
            return;
        }
        if (TextUtils.isEmpty(account)) {
            return;
        }
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService != null) {
            L.d(Push.TAG, StringCompat.string("bindAccount:", account));
            // Binding is asynchronous, so isBindAccount stays false until the success callback
            // runs.
            cloudPushService.bindAccount(account, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    mbindAccount = true;
                    L.d(Push.TAG, StringCompat.string("bindAccount-->onSuccess:", s));
                    // Called from the callback because turnOpenPushChannel returns early until
                    // mbindAccount is true.
                    turnOpenPushChannel();
                }

                @Override
                public void onFailed(String s, String s1) {
                    mbindAccount = false;
                }
            });
            L.d(Push.TAG, StringCompat.string("bindPhoneNumber:", account));
            // The same account string is also bound as a phone number. The list calls only log
            // their results through PushCallback.
            cloudPushService.bindPhoneNumber(account, new PushCallback("bindPhoneNumber"));
            cloudPushService.listAliases(new PushCallback("listAliases"));
            cloudPushService.listTags(1, new PushCallback("listTags"));
            Log.d(TAG, "ID:" + getDeviceId());
            // Do-not-disturb mode is switched off on every bind.
            cloudPushService.closeDoNotDisturbMode();
        }
    }

    @Override
    public void unbindAccount() {
        L.i(Push.TAG, "unbindAccount");
        if (!enable) {
            return;
        }
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService != null) {
            cloudPushService.unbindAccount(new PushCallback("unbindAccount"));
            cloudPushService.unbindPhoneNumber(new PushCallback("unbindPhoneNumber"));
            // The flag is cleared at once, without waiting for the unbind callbacks.
            mbindAccount=false;
        }
    }

    @Override
    public void clearNotifications() {
        if (!enable) {
            return;
        }
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService != null) {
            cloudPushService.clearNotifications();
        }
    }

    @Override
    public void agreeToPrivacyPolicy(Context mContext) {
        if(mAgreeToPrivacyPolicy){
            return;
        }
        mAgreeToPrivacyPolicy=true;
        L.i(Push.TAG, "agreeToPrivacyPolicy");
        // Relies on initCloudChannel having already run PushServiceFactory.init.
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        //注册推送服务
        cloudPushService.register(mContext, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // The flag is already true here; the failure path below is what resets it.
                mAgreeToPrivacyPolicy=true;
                L.i(Push.TAG, "init CloudChannel Success");
                bindTagImpl();
            }

            @Override
            public void onFailed(String s, String s1) {
                mAgreeToPrivacyPolicy=false;
                L.i(Push.TAG, "init cloudChannel failed -- errorCode:", s, " -- errorMessage:", s1);
            }
        });
        //厂商推送注册
        cloudPushService.setPushIntentService(AppMessageIntentService.class);
        // The vendor registrations use credentials from Lite.appConf and run right away, without
        // waiting for the register callback.
        MiPushRegister.register(mContext, Lite.appConf.getMiAppId(), Lite.appConf.getMiAppKey());
        HuaWeiRegister.register(Lite.app);
        OppoRegister.register(mContext, Lite.appConf.getOpAppKey(), Lite.appConf.getOpAppSecret());
        VivoRegister.register(mContext);

        String deviceId;
        try {
            // With the flag now true, getDeviceId asks the push service. Before registration
            // finishes that may give "", and then the UTDevice id is used instead.
            deviceId = this.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        JSCallback.setDeviceId(TextUtils.isEmpty(deviceId) ? UTDevice.getUtdid(Lite.app):deviceId);
    }

    @Override
    public void initCloudChannel(Context mContext) {
        L.i(Push.TAG, "initCloudChannel");
        if (!enable) {
            return;
        }
        // The channel is created before SDK init, so it exists even if init throws; init errors
        // are ignored.
        createNotificationChannel();
        try {
            //初始化推送服务
            PushServiceFactory.init(mContext);
            CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
            cloudPushService.setDebug(false);
            cloudPushService.setLogLevel(-1);
        } catch (Exception e) {
        }
    }

    private void bindTagImpl() {
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        String string = "android_pro";
        String string2 = "android_test";
        // A production environment binds "android" and "android_pro" and unbinds "android_test". A
        // test or any non-production environment binds "android" and "android_test" and unbinds
        // "android_pro", so a device keeps only one environment tag.
        if (EnvMode.isEnvTest() || !EnvMode.isEnvProduction()) {
            string2 = "android_pro";
            string = "android_test";
        }

        String[] strings = new String[]{"android", string};

        // string3 is never reassigned, which lets the anonymous callbacks below read it.
        String[] string3 = new String[]{string2};
        cloudPushService.bindTag(1, strings, null, new CommonCallback() {
            public void onSuccess(String o) {
                L.i(Push.TAG, "bindTagImpl-onSuccess->", o);
            }

            public void onFailed(String s, String s1) {
                L.i(Push.TAG, "bindTagImpl-onFailed->", s, ",s1=", s1);
            }
        });
        cloudPushService.unbindTag(1, string3, null, new CommonCallback() {
            public void onSuccess(String s) {
                L.i(Push.TAG, "clear unbindTag-onSuccess->", s, ",array=", Arrays.toString(string3));
            }

            public void onFailed(String s, String s1) {
                L.i(Push.TAG, "clear unbindTag-onFailed->", s, ",s1=", s1, ",array=", Arrays.toString(string3));
            }
        });
    }

    @Override
    public void turnOpenPushChannel() {
        if (!enable) {
            return;
        }
        // The channel is only switched for a bound account. Calls made before bind success are
        // dropped, not deferred.
        if (!isBindAccount()) {
            return;
        }
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService != null) {
            cloudPushService.turnOnPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    L.d(Push.TAG, StringCompat.string("turnOpenPushChannel-->onSuccess:", s));
                }

                @Override
                public void onFailed(String s, String s1) {
                    L.d(Push.TAG, StringCompat.string("turnOpenPushChannel-->onSuccess:", s));
                }
            });
        }
    }

    @Override
    public void turnClosePushChannel() {
        if (!enable) {
            return;
        }
        // Like opening, closing is skipped entirely while no account is bound.
        if (!isBindAccount()) {
            return;
        }
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        if (cloudPushService != null) {
            cloudPushService.turnOffPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    L.d(Push.TAG, StringCompat.string("turnClosePushChannel-->onSuccess:", s));
                }

                @Override
                public void onFailed(String s, String s1) {
                    L.d(Push.TAG, StringCompat.string("turnClosePushChannel-->onSuccess:", s));
                }
            });
        }
    }

    /**
     * 处理标题为 "cmd" 的指令消息
     */
    @Override
    public void onMessage(String title, String content) {
        L.i(Push.TAG, "onMessage->title=", title, ",content=", content, ",saveHybrid=", HybridAppCompat.isSaveHybrid());
        // Other titles are only logged. No command runs while LiveCompat.isAliveUISession is true,
        // and contents are matched as exact strings.
        if (TextUtils.equals(title, "cmd")) {
            if (!LiveCompat.isAliveUISession()) {
                if (TextUtils.equals(content, "cfcd575e8a265e08")) {
                    if (!HybridAppCompat.isSaveHybrid()) {
                        // The exit commands and the hybrid run are skipped while
                        // HybridAppCompat.isSaveHybrid is true. The config refresh and the client
                        // check do not depend on it.
                        CoreAction.sendActivityExit();
                    }
                } else if (TextUtils.equals(content, "258d67b31adf7822")) {
                    if (!HybridAppCompat.isSaveHybrid()) {
                        // In the background the app exits directly; in the foreground the user is
                        // shown an exit dialog instead.
                        if (Lite.appInterface.isBackgroundRunning()) {
                            CoreAction.sendActivityExit();
                        } else {
                            CoreAction.sendActivityExitDialog();
                        }
                    }
                } else if (TextUtils.equals(content, "e41a2d998fe38f16")) {
                    ConfigManager.getInstance().startAsyn();
                } else if (TextUtils.equals(content, "ce2af83c42215dc7")) {
                    if (!HybridAppCompat.isSaveHybrid()) {
                        HybridAppManager.getInstance().runAsync();
                    }
                }else if (TextUtils.equals(content, "2a95fd5aaac76aca")) {
                    // The same gated client check that AppMessageIntentService runs for msg "6".
                    if (ApolloCompat.enable("rtm_push_login",false)) {
                        ClientCompat.checkClient(true);
                    }
                }
            }
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Context context = Lite.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once. Android keeps most settings of an existing channel, so
        // later edits below will not reach devices that already have channel "1".
        if (notificationManager.getNotificationChannel("1") == null) {
            String channelName = Lite.appConf.getAppName();
            String channelDescription=context.getString(R.string.push_channel);
            NotificationChannel notificationChannel = new NotificationChannel("1", channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            //设置提示灯颜色
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Durations are in milliseconds and alternate off and on, starting with a 100 ms wait
            // before the first vibration.
            notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            //设置锁屏是否在通知上显示，显示什么内容
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setBypassDnd(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
