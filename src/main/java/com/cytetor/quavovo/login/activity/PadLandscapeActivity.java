/*
 * Opens a hybrid web page as the app's entry screen after running app-wide setup on each creation.
 * onCreate registers listeners and starts initialisation. It records in the key-value cache which
 * landscape mode applies and builds an option map, either from intent extras or from fixed
 * notification-list defaults. An asynchronous login then calls startPage whether it succeeds or
 * fails. startPage swaps in the login page when sign-in is wanted and nobody is logged in.
 * startPageImpl turns the map into extras, starts the page, schedules permission and alert
 * dialogs, and finishes this activity.
 */
package com.cytetor.quavovo.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.cytetor.quavovo.appbuilder.AppAccountListener;
import com.cytetor.quavovo.appbuilder.InitTask;
import com.cytetor.quavovo.appbuilder.JSBridgeProvider;
import com.cytetor.quavovo.queue.BatteryAlert;
import com.cytetor.quavovo.queue.NotificationAlert;
import com.cytetor.quavovo.queue.SysWinAlert;
import com.cytetor.quavovo.queue.VersionAlert;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.analytics.Analytics;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.AccountManager;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.CoreKit;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.app.dialog.DialogListManager;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.StatusBarCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.dao.v2.DownLoadTable;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.permission.DialogHiPresenter;
import com.quavovo.framework.permission.OnFinishListener;
import com.quavovo.framework.permission.OnFinishListenerByPermission;
import com.quavovo.framework.permission.PermissionCompat;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.task.ResultCallback;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import drl.arch.hybrid.HybridAppCompat;
import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridHorizontalMiniActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.HiPresenter;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * The only field is static, so it is shared by every instance of this class and of any subclass.
 */
public class PadLandscapeActivity extends BaseFragmentActivity {

    /**
     * Holds the delayed login-page launch. While it is non-null, startPageImpl schedules no second
     * one, and onDestroy resets it to null.
     */
    private static Runnable loginRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setupBangsFullScreen(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeightPx = dm.heightPixels;
        float density = dm.density;
        // The int cast truncates the height in dp: 1080 px at density 1.5 gives 720, and 1000 px
        // at 1.5 gives 666 (666.67 cut down).
        int screenHeightDp = (int) (screenHeightPx / density);
        // These metrics are only logged under the class name; nothing else here reads them.
        Log.i(
                getClass().getSimpleName(),
                "宽高：" + screenWidth + "x" + screenHeightPx + "," + "密度：" + density + "," + "屏幕密度dp:" + dm.densityDpi + ",屏幕高度(dp）：" + screenHeightDp);


        // An AppAccountListener is added only when getAccountListener reports zero or less, so a
        // relaunch that sees a positive value adds none.
        if (AccountManager.getInstance().getAccountListener() <= 0) {
            AccountManager.getInstance().addAccountListener(new AppAccountListener());
        }

        if (!AppConf.appInit) {
            // Any non-empty stored agreement value counts as agreed; a missing or empty one counts
            // as not agreed. The result is handed to the asynchronous InitTask.
            boolean isAgreeEd = !TextUtils.isEmpty(Lite.kvCache.read(Keys.KEY_APP_AGREE));
            // 异步初始化
            Lite.task.post(new InitTask(isAgreeEd));
        }

        // hybrid configure
        HybridAppCompat.init();
        JSBridgeProvider.registerApi();

        // Installs the hybrid app manager before its asynchronous run. startPageImpl later checks
        // its H5 app map to decide whether the login page must wait.
        HybridAppManager.install();
        HybridAppManager.getInstance().runAsync();
        // hybrid configure

        Analytics.install();
        // DB init
        DownLoadTable.updateAccount();

        ConfigManager.getInstance().startAsyn();

        if (Push.checkInit()) {
            Push.getInstance().agreeToPrivacyPolicy(getApplicationContext());
        }

        // The cache values depend on the runtime simple name, not the declared class. This class
        // writes "landscape" and an empty type; a class named PadLandscapeMiniActivity writes an
        // empty screen and "mini"; any other name writes both empty.
        String name = getClass().getSimpleName();
        if (name.equals("PadLandscapeActivity")) {
            Lite.kvCache.save(Keys.KEY_H5_SCREEN, "landscape");
        } else {
            Lite.kvCache.save(Keys.KEY_H5_SCREEN, "");
        }
        if (name.equals("PadLandscapeMiniActivity")) {
            Lite.kvCache.save(Keys.KEY_H5_LANDSCAPE_TYPE, "mini");
        } else {
            Lite.kvCache.save(Keys.KEY_H5_LANDSCAPE_TYPE, "");
        }

        // Both branches below put the same eighteen keys, so later lookups always find each key,
        // although values copied from the intent may be null.
        HashMap<String, Object> hMap = new HashMap<String, Object>();
        String appid = null;
        String pageBack = null;
        Intent intentInfo = getIntent();
        appid = intentInfo.getStringExtra(Keys.KEY_H5_APPID);
        pageBack = intentInfo.getStringExtra(Keys.KEY_PAGE_BACK);
        // 如果appid为空，默认打开消息列表
        if (appid == null || appid.isEmpty()) {
            // With no app id, a fixed notification-list page opens in portrait with sign-in
            // required. Only the URL differs between the test environment and the others.
            String url;
            if (EnvMode.isEnvTest()) {
                url = "http://dev-h5.portal.example/notification/index.html#/";
            } else {
                url = "https://h5.portal.example/notification/index.html#/";
            }

            hMap.put(Keys.KEY_H5_APPID, "10000000");
            hMap.put(Keys.KEY_PAGE_BACK, "true");
            hMap.put(Keys.KEY_H5_INDEX, "index.html");
            hMap.put(Keys.KEY_H5_PATH, "notification");
            hMap.put(Keys.KEY_H5_PARAMETER, "#/");
            hMap.put(Keys.KEY_SWIPE_BACK, "true");
            hMap.put(Keys.KEY_DISABLE_BACK, "false");
            hMap.put(Keys.KEY_HIDE_TITLEBAR, "true");
            hMap.put(Keys.KEY_ANIM, "bottom_to_top");
            hMap.put(Keys.KEY_CAN_GOBACK, "true");
            hMap.put(Keys.KEY_ENABLE_SCREEN, "true");
            hMap.put(Keys.KEY_STATUS_BAR_COLOR, "#ffffff");
            hMap.put(Keys.KEY_TITLE_BAR_COLOR, "#ffffff");
            hMap.put(Keys.KEY_FULLSCREEN, "true");
            hMap.put(Keys.KEY_URL, url);
            hMap.put(Keys.KEY_TITLE, "消息列表");
            hMap.put(Keys.KEY_SCREEN, "portrait");
            hMap.put(Keys.KEY_SIGN_IN, "true");
        } else {
            // Only page-back gets a default ("true" when missing or empty). Every other option is
            // copied as the intent gives it, null included.
            hMap.put(Keys.KEY_H5_APPID, appid);
            if (pageBack == null || pageBack.isEmpty()) {
                pageBack = "true";
            }
            hMap.put(Keys.KEY_PAGE_BACK, pageBack);
            hMap.put(Keys.KEY_H5_INDEX, intentInfo.getStringExtra(Keys.KEY_H5_INDEX));
            hMap.put(Keys.KEY_H5_PATH, intentInfo.getStringExtra(Keys.KEY_H5_PATH));
            hMap.put(Keys.KEY_H5_PARAMETER, intentInfo.getStringExtra(Keys.KEY_H5_PARAMETER));
            hMap.put(Keys.KEY_SWIPE_BACK, intentInfo.getStringExtra(Keys.KEY_SWIPE_BACK));
            hMap.put(Keys.KEY_DISABLE_BACK, intentInfo.getStringExtra(Keys.KEY_DISABLE_BACK));
            hMap.put(Keys.KEY_HIDE_TITLEBAR, intentInfo.getStringExtra(Keys.KEY_HIDE_TITLEBAR));
            hMap.put(Keys.KEY_ANIM, intentInfo.getStringExtra(Keys.KEY_ANIM));
            hMap.put(Keys.KEY_CAN_GOBACK, intentInfo.getStringExtra(Keys.KEY_CAN_GOBACK));
            hMap.put(Keys.KEY_ENABLE_SCREEN, intentInfo.getStringExtra(Keys.KEY_ENABLE_SCREEN));
            hMap.put(Keys.KEY_STATUS_BAR_COLOR, intentInfo.getStringExtra(Keys.KEY_STATUS_BAR_COLOR));
            hMap.put(Keys.KEY_TITLE_BAR_COLOR, intentInfo.getStringExtra(Keys.KEY_TITLE_BAR_COLOR));
            hMap.put(Keys.KEY_FULLSCREEN, intentInfo.getStringExtra(Keys.KEY_FULLSCREEN));
            hMap.put(Keys.KEY_URL, intentInfo.getStringExtra(Keys.KEY_URL));
            hMap.put(Keys.KEY_TITLE, intentInfo.getStringExtra(Keys.KEY_TITLE));
            hMap.put(Keys.KEY_SCREEN, intentInfo.getStringExtra(Keys.KEY_SCREEN));
            hMap.put(Keys.KEY_SIGN_IN, intentInfo.getStringExtra(Keys.KEY_SIGN_IN));
        }

        // 菜单即使未登录也可以查看
        AccountManager.getInstance().loginAsync(
                new ResultCallback() {
                    // Both callbacks open the same page, so a failed login still shows it.
                    // startPage then decides whether the login page replaces it.
                    @Override
                    public void onSuccess() {
                        L.i("LANCHER 登录成功", "");
                        try {
                            // Exceptions from startPage are caught and logged on this success
                            // path; the onFailure path has no such catch.
                            startPage(hMap);
                        } catch (Exception e) {
                            L.i("LANCHER ERROR", e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        L.i("LANCHER 登录失败", message);
                        startPage(hMap);
                    }
                });
    }

    /**
     * Chooses the page: the login page when sign-in is wanted and no user is logged in, otherwise
     * the activity that matches this class's runtime name. The map passed in is changed in place.
     */
    public void startPage(HashMap map) {
        // parseBoolean ignores case and treats anything else as false, including a missing value
        // (String.valueOf gives "null"). For example, "TRUE" gives true and "yes" gives false.
        Boolean signIn = Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_SIGN_IN)));
        L.i("LANCHER debug", signIn);
        // 此处应该判断用户是否已登录，是否要登录页等
        if (signIn && !isLogin()) {
            // Overwrites the cache values written in onCreate, so the login page is recorded as
            // mini landscape whatever class started it.
            Lite.kvCache.save(Keys.KEY_H5_LANDSCAPE_TYPE, "mini");
            Lite.kvCache.save(Keys.KEY_H5_SCREEN, "landscape");
            String url;
            if (EnvMode.isEnvTest()) {
                url = "http://dev-h5.portal.example/login/index.html#/LearningMachinePassword";
            } else {
                url = "https://h5.portal.example/login/index.html#/LearningMachinePassword";
            }
            // Only these keys are replaced; swipe-back, animation, colours and the sign-in flag
            // keep the values onCreate put. Page-back and go-back are stored as Boolean false,
            // which startPageImpl turns back into false through their text.
            map.put(Keys.KEY_H5_APPID, "10000000");
            map.put(Keys.KEY_H5_INDEX, "index.html");
            map.put(Keys.KEY_H5_PATH, "login");
            map.put(Keys.KEY_H5_PARAMETER, "#/LearningMachinePassword");
            map.put(Keys.KEY_HIDE_TITLEBAR, "true");
            map.put(Keys.KEY_ENABLE_SCREEN, "true");
            map.put(Keys.KEY_FULLSCREEN, "true");
            map.put(Keys.KEY_PAGE_BACK, false);
            map.put(Keys.KEY_CAN_GOBACK, false);
            map.put(Keys.KEY_TITLE, "登录");
            map.put(Keys.KEY_SCREEN, "landscape");
            map.put(Keys.KEY_URL, url);
            startPageImpl(map, HybridHorizontalActivity.class);
        } else {
            L.i("LANCHER HybridHorizontalMiniActivity", getClass().getSimpleName());

            Class<?> hybridClass = null;
            // This class maps to the horizontal hybrid activity, a class named
            // PadLandscapeMiniActivity to the mini one, and one named PadPortraitActivity to the
            // web activity. Any other name leaves hybridClass null.
            switch (getClass().getSimpleName()) {
                case "PadLandscapeActivity":
                    hybridClass = HybridHorizontalActivity.class;
                    break;
                case "PadLandscapeMiniActivity":
                    hybridClass = HybridHorizontalMiniActivity.class;
                    break;
                case "PadPortraitActivity":
                    hybridClass = HybridWebActivity.class;
                    break;
                default:
                    break;
            }

            startPageImpl(map, hybridClass);
        }
    }

    /**
     * 是否已登录
     */
    private boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    /**
     * Turns the option map into intent extras, starts the target (the login page possibly after a
     * delay), schedules the dialogs and finishes this activity. An exception anywhere is caught at
     * the end, and in that case finish is not reached.
     */
    void startPageImpl(final HashMap map, final Class<?> cls) {
        L.i("LANCHER", "startPageImpl", map.get("H5appid"), cls.toString());
        try {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), cls);
            // A launch intent may leave extras out: a missing flag is false, a missing text null
            // and a missing colour is not passed on.
            intent.putExtra(Keys.KEY_PAGE_BACK, Boolean.parseBoolean(map.get(Keys.KEY_PAGE_BACK).toString()));
            intent.putExtra(Keys.KEY_H5_APPID, map.get(Keys.KEY_H5_APPID).toString());
            intent.putExtra(Keys.KEY_H5_INDEX, (String) map.get(Keys.KEY_H5_INDEX));
            intent.putExtra(Keys.KEY_H5_PATH, (String) map.get(Keys.KEY_H5_PATH));
            intent.putExtra(Keys.KEY_H5_PARAMETER, (String) map.get(Keys.KEY_H5_PARAMETER));
            // String.valueOf lets a Boolean from the login branch and a string from onCreate parse
            // alike: both Boolean.FALSE and "false" give false.
            intent.putExtra(Keys.KEY_SWIPE_BACK, Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_SWIPE_BACK))));
            intent.putExtra(Keys.KEY_DISABLE_BACK, Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_DISABLE_BACK))));
            intent.putExtra(Keys.KEY_HIDE_TITLEBAR, Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_HIDE_TITLEBAR))));
            intent.putExtra(Keys.KEY_ANIM, (String) map.get(Keys.KEY_ANIM));
            intent.putExtra(Keys.KEY_CAN_GOBACK, Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_CAN_GOBACK))));
            intent.putExtra(Keys.KEY_ENABLE_SCREEN, Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_ENABLE_SCREEN))));
            // Colour strings become ARGB ints: "#ffffff" parses to 0xFFFFFFFF, which is -1 as an
            // int. A string Color.parseColor cannot read throws and ends in the catch at the
            // bottom.
            if (map.get(Keys.KEY_STATUS_BAR_COLOR) != null) {
                intent.putExtra(Keys.KEY_STATUS_BAR_COLOR, Color.parseColor(map.get(Keys.KEY_STATUS_BAR_COLOR).toString()));
            }
            if (map.get(Keys.KEY_TITLE_BAR_COLOR) != null) {
                intent.putExtra(Keys.KEY_TITLE_BAR_COLOR, Color.parseColor(map.get(Keys.KEY_TITLE_BAR_COLOR).toString()));
            }
            intent.putExtra(Keys.KEY_FULLSCREEN, Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_FULLSCREEN))));
            intent.putExtra(Keys.KEY_URL, (String) map.get(Keys.KEY_URL));
            intent.putExtra(Keys.KEY_TITLE, (String) map.get(Keys.KEY_TITLE));
            // Maps built in onCreate always contain both keys, even with null values, so these
            // extras are always put. A null sign-in value becomes false.
            if (map.containsKey(Keys.KEY_SCREEN)) {
                intent.putExtra(Keys.KEY_SCREEN, (String) map.get(Keys.KEY_SCREEN));
            }
            if (map.containsKey(Keys.KEY_SIGN_IN)) {
                intent.putExtra(Keys.KEY_SIGN_IN, Boolean.parseBoolean(String.valueOf(map.get(Keys.KEY_SIGN_IN))));
            }
            // setFlags replaces any earlier flags. With single-top, a target already at the top of
            // the task receives this intent instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            String title = (String) map.get(Keys.KEY_TITLE);
            if (title == null) {
                title = "";
            }
            // A page with the login title that startPage sets is delayed while the hybrid app map
            // is still empty. Any other page starts at once, and so does the login page once the
            // map has entries.
            if ("登录".equals(title) && HybridAppManager.getInstance().getH5AppMap().isEmpty()) {
                L.i("LANCHER", "等待外置包加载...");
                // A pending delayed launch blocks another one. The runnable keeps this activity
                // and the intent built above so it can start the page later.
                if (loginRun == null) {
                    final Activity activity = this;
                    loginRun = new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(intent);
                        }
                    };
                    // 外置包尚未加载，延迟启动登录页
                    Lite.task.uiTime(1 * 1000, loginRun);
                }
            } else {
                L.i("LANCHER", "外置包加载完毕，无需等待..");
                startActivity(intent);
            }

            L.i("LANCHER", "lancher start");

            // 启动应用后，才弹框
            if (cls != null) {
                // The delayed block works on whichever activity Lite reports as current when it
                // runs, which need not be this one.
                Lite.task.uiTime(
                        3 * 1000,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The manager is created and resumed now but gets its tasks only
                                // in onCallFinish, once the permission step is over.
                                DialogListManager mDialogPresenter = new DialogListManager();
                                mDialogPresenter.resume();

                                WeakReference<Activity> weakReferenceActivity = Lite.appInterface.getCurrentActivity();
                                Activity mActivity = null;
                                if (weakReferenceActivity != null) {
                                    mActivity = weakReferenceActivity.get();
                                }
                                // With no current activity, nothing below runs: no permission
                                // check, no cache install and no alerts.
                                if (mActivity == null) {
                                    return;
                                }

                                L.i("LANCHER", "开始检查APP升级");

                                // An empty or null list sends control straight to onCallFinish in
                                // the else branch below.
                                List<PermissionItem> permissionItems = PermissionCompat.check(Lite.getContext()
                                                .getApplicationContext(),
                                        "语音录音、发音测评",
                                        "缓存图片、音视频课件，节约流量，提高访问速度",
                                        "获取手机状态",
                                        "智能外教视频通话、课程录像");

                                final Activity finalTypeActivity = mActivity;
                                // Shared by both paths: it is called directly when no permission
                                // needs asking, or from the permission dialog's onFinish.
                                OnFinishListener mOnFinishListener = new OnFinishListener() {
                                    @Override
                                    public void onCallFinish() {
                                        L.i("LANCHER", "onCallFinish");
                                        try {
                                            // The HTTP response cache is installed only when none
                                            // is installed yet. 512L * 1024 * 1024 is 536,870,912
                                            // bytes (512 MiB). A failure is only printed, and the
                                            // alerts are still queued.
                                            if (HttpResponseCache.getInstalled() == null) {
                                                HttpResponseCache.install(
                                                        new File(
                                                                StorageUtil.getDirectoryByDirType(
                                                                        StorageType.TYPE_HCACHE)),
                                                        512L * 1024 * 1024);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Alerts are queued in this order (notification, battery,
                                        // system window, version) before startTask is called.
                                        mDialogPresenter.addTask(
                                                new NotificationAlert(finalTypeActivity));
                                        mDialogPresenter.addTask(new BatteryAlert(finalTypeActivity));
                                        mDialogPresenter.addTask(new SysWinAlert(finalTypeActivity));
                                        mDialogPresenter.addTask(new VersionAlert(finalTypeActivity));
                                        mDialogPresenter.startTask();

                                        // 权限更新通知服务端
                                        if (AccountCompat.getAccountItem() != null) {
                                            // The permission event is reported only when
                                            // AccountCompat returns an account item.
                                            ALSCompat.reportEvent(
                                                    LogEventCompat.buildLogger(
                                                            "permission",
                                                            null,
                                                            LogEventCompat.buildPermission()));
                                        }
                                    }
                                };

                                if (permissionItems != null && !permissionItems.isEmpty()) {
                                    // The presenter is created with DialogHiPresenter as its
                                    // dialog class, and its callbacks feed onDeny and onFinish
                                    // below.
                                    final HiPresenter mHiPresenter =
                                            HiPermission.create(mActivity)
                                                    .permissions(permissionItems)
                                                    .checkMutiPermission(
                                                            new PermissionCallback() {
                                                                @Override
                                                                public void onClose() {
                                                                    L.i("LANCHER", "sendCheckPermissions->onClose");
                                                                }

                                                                @Override
                                                                public void onFinish() {
                                                                    L.i("LANCHER", "sendCheckPermissions->onFinish");

                                                                    if (mOnFinishListener != null) {
                                                                        mOnFinishListener.onCallFinish();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onDeny(String permission, int position) {
                                                                    L.i("LANCHER", "sendCheckPermissions->onDeny");

                                                                    if (Lite.kvCache != null) {
                                                                        // A denied permission is stored under its own name
                                                                        // as both key and value, so a later cache read of
                                                                        // that name is non-empty.
                                                                        Lite.kvCache.save(permission, permission);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onGuarantee(String permission, int position) {
                                                                    L.i(
                                                                            "LANCHER",
                                                                            "sendCheckPermissions->onGuarantee");
                                                                }
                                                            },
                                                            mActivity,
                                                            DialogHiPresenter.class);

                                    // A static hook: request results reach this presenter only
                                    // when the hook is invoked, and each run of this block
                                    // replaces the previous hook.
                                    CoreKit.onFinishListenerByPermission =
                                            new OnFinishListenerByPermission() {
                                                @Override
                                                public void onCallFinishByPermission(
                                                        int requestCode,
                                                        String[] permissions,
                                                        int[] grantResults) {
                                                    if (mHiPresenter != null) {
                                                        try {
                                                            // Presenter exceptions are printed and swallowed, so
                                                            // the request code is still logged afterwards.
                                                            mHiPresenter.onRequestPermissionsResult(
                                                                    requestCode,
                                                                    permissions,
                                                                    grantResults);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        L.i("LANCHER Permission", requestCode);
                                                    }
                                                }
                                            };
                                } else {
                                    L.i("LANCHER", "基础权限通过调用升级");
                                    mOnFinishListener.onCallFinish();
                                }
                                L.i("LANCHER", "开始检查APP权限");
                            }
                        });
            }

            // Reached after the page is started or scheduled, so this launcher closes at once;
            // back in onKeyDown closes it too.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            L.i("LANCHER ERROR", e.getMessage());
        }
    }

    /**
     * This override and the other lifecycle overrides below, except onDestroy, only call the base
     * class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field lets a later instance schedule its own delayed login launch.
        if (loginRun != null) {
            loginRun = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and reports the key as handled, so the base back handling
        // never runs; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }
}
