// Stand-in for Aliyun push (not served): a device id kept on the device, and messages/notifications
// handed to the app's own receiver, intent service and popup activity as the SDK hands them.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import org.json.JSONArray;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** Makes the one CloudPushService of the app. */
public final class PushServiceFactory {
    private static Channel sChannel;

    private PushServiceFactory() {
    }

    public static synchronized void init(Context context) {
        if (sChannel == null) {
            sChannel = new Channel(context.getApplicationContext());
        }
    }

    /** The service made by init (null before). */
    public static synchronized CloudPushService getCloudPushService() {
        return sChannel;
    }

    public static synchronized Channel channel() {
        return sChannel;
    }

    /**
     * The channel: registration gives a device id kept in the app's preferences; account, phone
     * number, tags and the on/off switch are kept there too. Callbacks come on the main looper.
     */
    public static final class Channel implements CloudPushService {
        private static final String PREFS = "alipush_standin";
        private final Context context;
        private final SharedPreferences prefs;
        private final Handler main = new Handler(Looper.getMainLooper());
        private Class<? extends AliyunMessageIntentService> intentService;
        private boolean debug;
        private int logLevel;
        private boolean registered;

        Channel(Context context) {
            this.context = context;
            this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        public boolean isReceiving() {
            return registered && prefs.getBoolean("channel_on", true);
        }

        public Class<? extends AliyunMessageIntentService> getIntentService() {
            return intentService;
        }

        private void ok(final CommonCallback cb, final String response) {
            if (cb != null) {
                main.post(() -> cb.onSuccess(response));
            }
        }

        private boolean needRegistered(final CommonCallback cb) {
            if (registered) {
                return true;
            }
            if (cb != null) {
                main.post(() -> cb.onFailed("ERR_NOT_REGISTERED", "push channel not registered"));
            }
            return false;
        }

        /**
         * Always succeeds locally: a random UUID without dashes is saved once and reused, whereas
         * the Aliyun SDK registers with its servers and can report failure through onFailed.
         */
        @Override
        public void register(Context ctx, CommonCallback callback) {
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", id).apply();
            }
            registered = true;
            ok(callback, id);
        }

        @Override
        public void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass) {
            intentService = serviceClass;
        }

        /**
         * Only stored and never read here, unlike the SDK, where it switches debug logging.
         */
        @Override
        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        @Override
        public void setLogLevel(int level) {
            logLevel = level;
        }

        @Override
        public String getDeviceId() {
            return registered ? prefs.getString("device_id", "") : "";
        }

        /**
         * Only written to local preferences, as are the phone number, tags and channel switch; the
         * SDK sends these bindings to its servers.
         */
        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (needRegistered(callback)) {
                prefs.edit().putString("account", account).apply();
                ok(callback, account);
            }
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (needRegistered(callback)) {
                prefs.edit().remove("account").apply();
                ok(callback, "");
            }
        }

        @Override
        public void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
            if (needRegistered(callback)) {
                prefs.edit().putString("phone", phoneNumber).apply();
                ok(callback, phoneNumber);
            }
        }

        @Override
        public void unbindPhoneNumber(CommonCallback callback) {
            if (needRegistered(callback)) {
                prefs.edit().remove("phone").apply();
                ok(callback, "");
            }
        }

        @Override
        public void listAliases(CommonCallback callback) {
            if (needRegistered(callback)) {
                ok(callback, String.join(",", prefs.getStringSet("aliases", new LinkedHashSet<>())));
            }
        }

        @Override
        public void listTags(int target, CommonCallback callback) {
            if (needRegistered(callback)) {
                ok(callback, String.join(",", prefs.getStringSet("tags" + target, new LinkedHashSet<>())));
            }
        }

        /**
         * The alias argument is ignored, even for ALIAS_TARGET, where the SDK binds the tags to
         * that alias.
         */
        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            if (needRegistered(callback)) {
                Set<String> set = new LinkedHashSet<>(prefs.getStringSet("tags" + target, new LinkedHashSet<>()));
                if (tags != null) {
                    java.util.Collections.addAll(set, tags);
                }
                prefs.edit().putStringSet("tags" + target, set).apply();
                ok(callback, new JSONArray(set).toString());
            }
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            if (needRegistered(callback)) {
                Set<String> set = new LinkedHashSet<>(prefs.getStringSet("tags" + target, new LinkedHashSet<>()));
                if (tags != null) {
                    set.removeAll(java.util.Arrays.asList(tags));
                }
                prefs.edit().putStringSet("tags" + target, set).apply();
                ok(callback, new JSONArray(set).toString());
            }
        }

        @Override
        public void closeDoNotDisturbMode() {
            prefs.edit().putBoolean("do_not_disturb", false).apply();
        }

        @Override
        public void clearNotifications() {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            if (needRegistered(callback)) {
                prefs.edit().putBoolean("channel_on", true).apply();
                ok(callback, "on");
            }
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            if (needRegistered(callback)) {
                prefs.edit().putBoolean("channel_on", false).apply();
                ok(callback, "off");
            }
        }
    }
}
