/*
 * Hosts the app's main screen: onCreate draws content behind a transparent status bar, creates a
 * HomePresenter that supplies the layout and receives every lifecycle call, and registers for
 * network status changes. sendCheckPermissions is given this activity as its OnFinishListener, and
 * the resulting onCallFinish call starts a one-time dialog queue, with a version alert first and
 * then a notification alert. The startUITask flag ties that one-time start to onResume. Network
 * changes schedule an ErrorNetTask after a delay, and the back key sends the task to the
 * background instead of finishing it.
 */
package com.cytetor.quavovo.hybrid.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cytetor.live.util.LiveCompat;
import com.cytetor.record.UploadCompat;
import com.cytetor.quavovo.appbuilder.InitTask;
import com.cytetor.quavovo.appbuilder.JSBridgeProvider;
import com.cytetor.quavovo.hybrid.presenter.HomePresenter;
import com.cytetor.quavovo.queue.NotificationAlert;
import com.cytetor.quavovo.queue.VersionAlert;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.app.clean.PresenterCompat;
import com.quavovo.framework.app.clean.UserPresenter;
import com.quavovo.framework.app.dialog.DialogListManager;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.network.NetworkStatus;
import com.quavovo.framework.permission.OnFinishListener;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.task.ErrorNetTask;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.framework.util.sys.NetworkUtil;

import drl.arch.hybrid.cordova.WebSettingsCompat;
import drl.arch.hybrid.util.DeviceUtils;

import java.io.File;

public class HomeActivity extends BaseFragmentActivity implements NetworkStatus.NStatusListener, OnFinishListener {
    private String TAG = "HomeActivity";

    /**
     * Kept if already set when onCreate runs and nulled in onDestroy, which is why every other
     * callback null-checks it.
     */
    protected UserPresenter basePresenter;
    private DialogListManager mDialogPresenter;
    private ErrorNetTask errorNetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate savedInstanceState:", savedInstanceState);

        Window window = this.getWindow();
        View decorView = window.getDecorView();
        // These flags let the layout extend under the status bar, and the status bar colour is
        // then made transparent so that content shows through.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);

        L.i(TAG, "isTablet-->", DeviceUtils.isTablet(this));
        if (basePresenter == null)
            basePresenter = new HomePresenter(this);
        setContentView(basePresenter.getLayoutId());
        HybridAppManager.install();
        // A non-null bundle means the activity is being recreated from saved state, so bridge
        // registration, notification clearing, the async timer and InitTask(true) are run again
        // here.
        if (null != savedInstanceState) {
            JSBridgeProvider.registerApi();
            LiveCompat.clearNotification(this);
            HybridAppManager.getInstance().runAsyncTime();
            Lite.task.ui(new InitTask(true));
        }

        HomeCompat.setHome(true);
        buildToolbar();
        getToolbarHelper().hideBack();
        getToolbarHelper().hide();
        mDialogPresenter = new DialogListManager();

        // The presenter is created only after the layout, toolbar and dialog manager exist.
        basePresenter.create(savedInstanceState);
        NetworkStatus.getInstance().addNStatusListener(this);
        L.i(TAG, "onCreate");
        boolean dark = ActivityUtil.isDarkModeStatus(Lite.getContext());
        String deviceName = SystemUtil.getDeviceName();
        // The navigation bar is forced black only in light mode, and only on devices whose name
        // contains that manufacturer string.
        if (!dark && deviceName.indexOf("samsung") > -1)
            this.getWindow().setNavigationBarColor(Color.BLACK);

        UploadCompat.makeRecordScreenCache(40L);

        L.i("Env", Lite.appConf.getBuildAppInfo());
        L.i("userAgent", Lite.appConf.getUserAgent());

        // This activity is passed as the finish listener, so the check ends in onCallFinish.
        sendCheckPermissions(this);

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!DeviceUtils.isTablet(this)) {
            L.i(TAG, "setRequestedOrientation SCREEN_ORIENTATION_PORTRAIT");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void logoutAccount() {
        L.i(TAG, "logoutAccount");
        // User cookies are synced before the presenter handles the logout.
        WebSettingsCompat.synUserCookies();

        if (null != basePresenter)
            basePresenter.logout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
        if (null != basePresenter)
            basePresenter.pause();
        if (null != mDialogPresenter) {
            mDialogPresenter.pause();
        }
    }

    /**
     * This stays false until onCallFinish starts the dialog queue, so that start happens at most
     * once per instance. onResume also only checks the login after it is true.
     */
    boolean startUITask = false;

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume->", HomeCompat.isTodoChange());
        if (null != mDialogPresenter) {
            if (HomeCompat.isTodoChange()) {
                HomeCompat.setTodoChange(false);
                if (startUITask) {
                    AccountCompat.isLogin();
                }
            }
            mDialogPresenter.resume();
        }
        // When offline, this returns early, so push binding and the presenter's resume are skipped
        // until a later resume that has a network.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showNetwrokError(false, true);
            return;
        }

        // Push is bound only when it is initialized, not yet bound, and the stored account is
        // non-empty.
        if (Push.checkInit() && !Push.getInstance().isBindAccount()) {
            if (!TextUtils.isEmpty(AccountCompat.getAccount())) {
                Push.getInstance().bindAccount(AccountCompat.getAccount());
            }
        }

        if (null != basePresenter)
            basePresenter.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the activity stays alive behind other apps
            // rather than being finished.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.i(TAG, "onSaveInstanceState");
        Bundle save = outState;
        // The presenter writes into the bundle before super saves it, so its state is kept with
        // the rest.
        if (null != basePresenter)
            basePresenter.onSaveInstanceState(save);
        super.onSaveInstanceState(save);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onDestroy");
        PresenterCompat.destroy(basePresenter);
        // Nulling the field makes the null checks in later callbacks skip the destroyed presenter.
        basePresenter = null;
        NetworkStatus.getInstance().removeNStatusListener(this);
    }

    @Override
    public void onNetworkStatus() {
        // This debounces bursts of changes: each change removes the pending task and schedules it
        // again 2500 ms out. For example, changes at 0 ms and 1000 ms give a single run at 3500
        // ms.
        if (null != Lite.task) {
            if (null != errorNetTask)
                Lite.task.uiRemove(errorNetTask);
            else {
                errorNetTask = new ErrorNetTask(this);
            }
            Lite.task.uiTime(2500, errorNetTask);
        }
    }

    @Override
    public void clearDialogList() {
        super.clearDialogList();
        if (null != mDialogPresenter) {
            mDialogPresenter.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != mDialogPresenter) {
            mDialogPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCallFinish() {
        // The startUITask check makes repeated finish callbacks no-ops after the first.
        if (null != mDialogPresenter && !startUITask) {
            L.i(TAG, "uiModer start");

            try {
                if (HttpResponseCache.getInstalled() == null) {
                    // The size is 512 * 1024 * 1024 = 536,870,912 bytes. The cache is installed
                    // only if none exists yet, and any failure is printed while startup goes on.
                    HttpResponseCache.install(new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE)), 512 * 1024 * 1024);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            startUITask = true;
            // The version alert is queued as the first task, ahead of the notification alert,
            // before the queue starts.
            mDialogPresenter.addFirstTask(new VersionAlert(this));
            mDialogPresenter.addTask(new NotificationAlert(this));
            mDialogPresenter.startTask();
            HybridAppManager.getInstance().runAsyncTime();
            // The permission event is reported only when an account item is present.
            if (null != AccountCompat.getAccountItem()) {
                ALSCompat.reportEvent(LogEventCompat.buildLogger("permission", null, LogEventCompat.buildPermission()));
            }
        }
    }

    @Override
    protected boolean isDarkRefreshDialog() {
        return false;
    }
}
