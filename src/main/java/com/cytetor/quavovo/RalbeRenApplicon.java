/*
 * Starts the application in two tiers that share the AppConf built first and the Lite services it
 * configures. Every process builds the configuration, installs Lite, prefixes the core action
 * names and starts logging, in that order. Only the main process continues to the crash handler,
 * activity tracking, analytics storage, push, connectivity watching and the optional X5 core. Any
 * other process logs its name and stops there. Later code reaches the single Application object
 * through getInstance and the check-version flag through the AppConf raw values.
 */
package com.cytetor.quavovo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.cytetor.quavovo.activitys.ErrorActivity;
import com.cytetor.quavovo.appbuilder.ActivityLifecycleListener;
import com.cytetor.quavovo.appbuilder.AppCrashImpl;
import com.cytetor.quavovo.appbuilder.AppReportEventListener;
import com.cytetor.quavovo.login.activity.PadLandscapeActivity;
import com.cytetor.quavovo.login.activity.SplashActivity;
import com.cytetor.quavovo.push.impl.AliPushKit;
import com.quavovo.analytics.dao.AlsDBHelper;
import com.quavovo.base.client.SimpleApiClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.SkyApplication;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.cache.KVTableCache;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.network.NetworkStatusReceiver;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.task.SkyPoolTask;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

import drl.arch.hybrid.cordova.smtt.PreInitCallbackImpl;

/**
 * The Application. In every process it builds the {@link AppConf} from the conf_* resources and
 * installs {@link Lite}; in the main process it also registers the activity lifecycle listener
 * and its exit receiver, the crash screen, the analytics database, push, the network receiver and
 * the X5 web engine. The rest of the start-up (InitTask) runs after the terms agreement.
 */
public class RalbeRenApplicon extends SkyApplication {
    private static final String TAG = "Application";
    /**
     * AppConf raw-value key for the flag that isCheckVersion reads and setCheckVersion writes.
     */
    private static final String KEY_CHECK_VERSION = "checkVersion";

    /**
     * Set first thing in onCreate; getInstance returns null before that.
     */
    private static RalbeRenApplicon INSTANCE;

    /**
     * Created in every process because Lite needs it as its AppInterface; init and registration as
     * lifecycle callbacks happen only in the main process.
     */
    private ActivityLifecycleListener lifecycleListener;
    /**
     * Kept as a field so the registered instance stays referenced; it is only created in the main
     * process.
     */
    private NetworkStatusReceiver networkStatusReceiver;

    public static RalbeRenApplicon getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        // The configuration must exist before Lite is built, because the builder receives it.
        AppConf appConf = buildAppConf();
        lifecycleListener = new ActivityLifecycleListener();
        // Lite is installed in every process, including the crash screen process, so L,
        // Lite.appConf and Lite.appInterface are usable everywhere.
        new Lite.Builder()
                .setApplication(this)
                .setPoolTask(new SkyPoolTask())
                .setKVCache(new KVTableCache())
                .setApiClient(new SimpleApiClient())
                .setAppInterface(lifecycleListener)
                .setAppConf(appConf)
                .setReportClass(AppReportEventListener.class)
                .apply();
        // The action names get the package prefix before any receiver is registered.
        CoreAction.init(this);
        // Logging starts only after Lite is installed.
        initLogger();

        // The crash screen runs in its own process; it only needs Lite and the config.
        if (!isMainProcess()) {
            L.i(TAG, "onCreate->process ", currentProcessName());
            return;
        }

        // The crash handler gets the launcher icon, the activity to restart (chosen from the
        // study-device flag), the error screen and the crash implementation.
        buildCrash(this, R.mipmap.ic_launcher, restartActivity(appConf), ErrorActivity.class, new AppCrashImpl());

        // Only the main process tracks activities; init runs before the listener is registered for
        // activity callbacks.
        lifecycleListener.init();
        registerActivityLifecycleCallbacks(lifecycleListener);

        // The analytics database is opened only in the main process.
        AlsDBHelper.install(this);

        // initChannelPushKit acts only when Push.checkInit passes, so it must follow the
        // Push.install done in initMainPushKit.
        initMainPushKit();
        initChannelPushKit();

        registerNetworkReceiver();
        initX5();
        L.i(TAG, "onCreate->", appConf.getBuildAppInfo());
    }

    /**
     * The activity the crash screen restarts: the phone splash, or the study-device launcher.
     */
    private static Class<? extends Activity> restartActivity(AppConf appConf) {
        return appConf.isStudyDevices() ? PadLandscapeActivity.class : SplashActivity.class;
    }

    AppConf buildAppConf() {
        // Debug mode comes from the manifest's debuggable flag, not from a build constant.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Defaults for when the package lookup throws: code 1, name null.
        int versionCode = 1;
        String versionName = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            // defaults below
        }
        // Only a non-positive code falls back to the resource. Example: if the lookup throws,
        // versionCode stays at 1, so the resource is not read. versionName stays null, so it comes
        // from conf_version_name.
        if (versionCode <= 0) {
            versionCode = getResources().getInteger(R.integer.conf_version_code);
        }
        if (TextUtils.isEmpty(versionName)) {
            versionName = getString(R.string.conf_version_name);
        }

        // Every entry except isStudyDevices is a string read from a conf_* resource; the keys,
        // RebotType included, are the names AppConf users look up.
        Map<String, Object> config = new HashMap<>();
        config.put("userAgent", getString(R.string.conf_userAgent));
        config.put("appId", getString(R.string.conf_appId));
        config.put("mi_appId", getString(R.string.conf_mi_appId));
        config.put("mi_appKey", getString(R.string.conf_mi_appKey));
        config.put("op_appKey", getString(R.string.conf_op_appKey));
        config.put("op_appSecret", getString(R.string.conf_op_appSecret));
        config.put("RebotType", getString(R.string.conf_RebotType));
        config.put("wx_appKey", getString(R.string.conf_wx_appKey));
        config.put("wx_template_id", getString(R.string.conf_wx_template_id));
        config.put("SplashTheme", getString(R.string.conf_SplashTheme));
        config.put("hybridVersion", getString(R.string.conf_hybridVersion));
        config.put("BUILD_TIME", getString(R.string.conf_BUILD_TIME));
        config.put("envMode", getString(R.string.conf_envMode));
        config.put("FLAVOR", getString(R.string.conf_FLAVOR));
        // enable() reads only Boolean values.
        config.put("isStudyDevices", Boolean.valueOf(getResources().getBoolean(R.bool.conf_isStudyDevices)));

        // The AppConf also carries the app name and the launcher icon.
        AppConf appConf = new AppConf(debug, getPackageName(), versionCode, versionName, config,
                getString(R.string.app_name), R.mipmap.ic_launcher);
        // debugWeb is stored as a raw value and not in the config map.
        appConf.saveRawValue("debugWeb", getResources().getBoolean(R.bool.conf_debugWeb));
        return appConf;
    }

    public boolean isCheckVersion() {
        // Answers true while Lite.appConf is not set; otherwise it returns the stored flag, with
        // true passed as its default.
        return Lite.appConf == null || Lite.appConf.getRawValue(KEY_CHECK_VERSION, true);
    }

    public void setCheckVersion(boolean checkVersion) {
        // A call made before Lite.appConf exists is dropped.
        if (Lite.appConf != null) {
            Lite.appConf.saveRawValue(KEY_CHECK_VERSION, checkVersion);
        }
    }

    /**
     * Installs the Aliyun push kit as the Push instance and opens its cloud channel (Aliyun asks for
     * this in Application.onCreate); registration waits for the terms agreement.
     */
    @Override
    public void initMainPushKit() {
        // Throwable is caught so that any push failure, including class loading errors, leaves the
        // rest of onCreate running.
        try {
            Push.install(AliPushKit.class);
            if (Push.checkInit()) {
                Push.getInstance().initCloudChannel(this);
            }
        } catch (Throwable e) {
            L.e(TAG, "initMainPushKit", e);
        }
    }

    /**
     * Registers push and the vendor channels, only once the user agreed to the terms (InitTask does
     * the same after a fresh agreement).
     */
    @Override
    public void initChannelPushKit() {
        try {
            // Unlike the splash, a missing appInterface counts as not agreed here, so nothing is
            // registered.
            if (Push.checkInit() && Lite.appInterface != null && Lite.appInterface.isAgree()) {
                Push.getInstance().agreeToPrivacyPolicy(this);
            }
        } catch (Throwable e) {
            L.e(TAG, "initChannelPushKit", e);
        }
    }

    private void registerNetworkReceiver() {
        networkStatusReceiver = new NetworkStatusReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // RECEIVER_EXPORTED exists from API 33, so the flag variant is used only there. A
            // registration failure is logged, and start-up goes on without the receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }
        } catch (Exception e) {
            L.e(TAG, "registerNetworkReceiver", e);
        }
    }

    /**
     * Loads the X5 core only while the remote switch app.webcore.tbs is on (HybridAppCompat picks
     * X5 only with that switch and a loaded core); otherwise the system WebView is used.
     */
    private void initX5() {
        try {
            // The switch defaults to false, so without a remote value the X5 core is never loaded.
            if (!ApolloCompat.enable("app.webcore.tbs", false)) {
                return;
            }
            // PreInitCallbackImpl receives the outcome of the X5 core load.
            QbSdk.initX5Environment(this, new PreInitCallbackImpl());
        } catch (Throwable e) {
            // Without the X5 core the system WebView is used.
            L.e(TAG, "initX5", e);
        }
    }

    private boolean isMainProcess() {
        String name = currentProcessName();
        // An empty name counts as main. Below API 28 the name is always null, so every process
        // takes the main-process path on those levels.
        return TextUtils.isEmpty(name) || TextUtils.equals(name, getPackageName());
    }

    private String currentProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return null;
    }
}
