/*
 * `AppCompatActivity` base for screens. It requests a window with no title and registers the
 * logout broadcast receiver in `onCreate`, then unregisters it in `onDestroy`. At most one network
 * dialog is tracked in `mDialog` and one `ToastTips` in `mToast`. Each new dialog or tip first
 * closes the one before, and `onPause` closes the current tip. Only the font scale of the
 * resources is reset to default, while the rest of the configuration is kept.
 */
package com.quavovo.framework.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cytetor.core.R;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.app.receiver.LogoutListener;
import com.quavovo.framework.app.receiver.LogoutReceiver;
import com.quavovo.framework.compat.BroadcastCompat;
import com.quavovo.framework.tips.ToastTips;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.sys.ActivityUtil;

public class BaseAppCompatActivity extends AppCompatActivity implements LogoutListener {
    protected void post(Runnable runnable) {
        Lite.task.post(runnable);
    }

    private ToolbarHelper mToolbarHelper;

    /**
     * The helper must be non-null. Unlike the plain-activity base, the back button only calls
     * `finish`, with no hook before it.
     */
    protected final void setToolbarHelper(ToolbarHelper helper) {
        mToolbarHelper = helper;
        mToolbarHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected final ToolbarHelper getToolbarHelper() {
        return mToolbarHelper;
    }

    protected final void buildToolbar() {
        setToolbarHelper(ToolbarHelper.build(this));
    }

    protected final void buildToolbar(int titleRstId) {
        setToolbarHelper(ToolbarHelper.build(this, titleRstId));
    }

    /**
     * 用于登出的广播接受器
     */
    private boolean mReceiverTag = false;
    /**
     * Set in `onCreate`. `mReceiverTag` becomes true only after registration succeeds, and
     * `onDestroy` unregisters only then.
     */
    BroadcastReceiver logoutReceiver = null;
    /**
     * Only stored and returned here; defaults to true.
     */
    private boolean swipeBack = true;
    private boolean isFullScreen = false;

    /**
     * 登出账号方法
     */
    public void logoutAccount() {
        finish();
    }

    protected boolean regeterLogoutAction() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request runs here, before any `setContentView` a subclass makes in its own
        // `onCreate`, which is where Android requires window features to be set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (regeterLogoutAction()) {
            /**
             * 做登出账号处理
             */
            try {
                // Registration happens each time `onCreate` runs, which the lifecycle does once
                // per instance. A thrown exception leaves `mReceiverTag` false.
                logoutReceiver = new LogoutReceiver(this);
                IntentFilter filter = new IntentFilter(CoreAction.getActionAccountLogout());
                BroadcastCompat.registerReceiver(logoutReceiver, filter);
                mReceiverTag = true;
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 设置非全屏
     */
    @SuppressWarnings("deprecation")
    public void setUnFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isFullScreen = false;
    }

    @SuppressWarnings("deprecation")
    public void setFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isFullScreen = true;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isSwipeBack() {
        return swipeBack;
    }

    public void setSwipeBack(boolean swipeBack) {
        this.swipeBack = swipeBack;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            // Only the font scale of the live configuration is reset to its default in place.
            Configuration config = res.getConfiguration();
            if (config == null) {
                config = new Configuration();
            }
            Configuration defaults = new Configuration();
            defaults.setToDefaults();
            // `setToDefaults` makes `fontScale` 1, so a user scale of 1.3 becomes 1.0. Locale and
            // the other fields of the live configuration stay as they were.
            config.fontScale = defaults.fontScale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 注销广播元素
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (regeterLogoutAction()) {
            // The tag is cleared before unregistering, so a repeated `onDestroy` does nothing.
            if (mReceiverTag) {
                mReceiverTag = false;
                if (logoutReceiver != null) {
                    BroadcastCompat.unregisterReceiver(logoutReceiver);
                    logoutReceiver = null;
                }
            }
        }
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    //取消dialog.
    public final void clearDialog() {
        // Only a showing dialog is dismissed and its reference dropped. A dialog already closed by
        // its own button keeps its reference until the next `mDialog` assignment. On a destroyed
        // activity it returns early and leaves the reference set.
        if (mDialog != null && mDialog.isShowing()) {
            if (ActivityUtil.isDestroyed(this)) return;
            mDialog.dismiss();
            mDialog = null;
        }
    }
    /**
     * Holds the last network dialog shown, so repeat calls replace it instead of stacking several.
     */
    private Dialog mDialog = null;

    /**
     * 跳到系统的网络设置界面
     */
    public final void showNetwrokError(final boolean exit) {
        if (ActivityUtil.isDestroyed(this)) return;
        // Any earlier network dialog is closed before the new one is built.
        clearDialog();
        PromptDialog dialog = new PromptDialog(this, 0);
        dialog.setContentText(R.string.network_error_title);
        dialog.setCancelable(false);
        dialog.setPositiveListener(R.string.network_settings,
                new OnPositiveListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        Intent wifiSettingsIntent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                        try {
                            // If no Wi-Fi settings screen can be started, the error is printed and
                            // the dialog is still dismissed.
                            startActivity(wifiSettingsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        if (exit) {
                            finish();
                        }
                    }
                });
        dialog.show();
        // Recorded after `show` so `clearDialog` can close this dialog on the next call.
        mDialog = dialog;
    }

    //@iscontainsignores是否显示忽略按钮。
    public final void showNetwrokError(final boolean exit, final boolean iscontainsignores) {
        if (ActivityUtil.isDestroyed(this)) return;
        clearDialog();
        PromptDialog dialog = new PromptDialog(this, 0);
        dialog.setContentText(R.string.network_error_title);
        dialog.setCancelable(false);
        dialog.setPositiveListener(
                R.string.network_settings,
                new OnPositiveListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        Intent wifiSettingsIntent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                        // As in the single-argument version, a missing settings screen is caught.
                        try {
                            startActivity(wifiSettingsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        if (exit) {
                            finish();
                        }
                    }
                });
        // The optional ignore button only dismisses the dialog. It leaves the activity open even
        // when `exit` is true.
        if (iscontainsignores) {
            dialog.setNegativeListener(R.string.network_settings_ignore,
                    new OnPositiveListener() {

                        /**
                         * @see OnPositiveListener#onClick(Dialog)
                         */
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
        dialog.show();
        // Only this overload calls `setupNetWorkListener`, and it does so after `show`.
        dialog.setupNetWorkListener();
        mDialog = dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Closes any tip still on screen when the activity leaves the foreground.
        clearToastImpl();
    }

    /**
     * The one tip currently shown. Each show method closes it before building a fresh `ToastTips`.
     */
    ToastTips mToast;

    public void showToast(String message) {
        if (ActivityUtil.isDestroyed(this)) return;
        // This overload runs on the calling thread, unlike the overloads that take a duration.
        clearToastImpl();
        mToast = ToastTips.builder(this);
        mToast.showTips(message);
    }

    public void showToast(int messageId) {
        if (ActivityUtil.isDestroyed(this)) return;
        clearToastImpl();
        mToast = ToastTips.builder(this);
        mToast.showTips(messageId);
    }

    public void showToast(final String message, final int duration) {
        if (ActivityUtil.isDestroyed(this)) return;
        // Off the main thread, closing and rebuilding run together in one UI runnable, so the old
        // tip is always closed before the new one appears. `duration` goes to `showTipsTimeOut` as
        // is.
        if (SystemUtil.isMainThread()) {
            clearToastImpl();
            mToast = ToastTips.builder(this);
            mToast.showTipsTimeOut(message, duration);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearToastImpl();
                    mToast = ToastTips.builder(BaseAppCompatActivity.this);
                    mToast.showTipsTimeOut(message, duration);
                }
            });

        }
    }

    //清空吐司展现
    private void clearToastImpl() {
        // The reference is kept after closing. The next show replaces it.
        if (mToast != null) {
            mToast.closeTips();
        }
    }

    public void showToast(final int messageId, final int duration) {
        if (ActivityUtil.isDestroyed(this)) return;
        if (SystemUtil.isMainThread()) {
            clearToastImpl();
            mToast = ToastTips.builder(this);
            mToast.showTipsTimeOut(messageId, duration);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearToastImpl();
                    mToast = ToastTips.builder(BaseAppCompatActivity.this);
                    mToast.showTipsTimeOut(messageId, duration);
                }
            });
        }
    }

    /**
     * Same tip as `showToast(String)`, but always built and shown on the UI thread.
     */
    public void showErrorToast(final String message) {
        if (ActivityUtil.isDestroyed(this)) return;
        if (SystemUtil.isMainThread()) {
            clearToastImpl();
            mToast = ToastTips.builder(this);
            mToast.showTips(message);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearToastImpl();
                    mToast = ToastTips.builder(BaseAppCompatActivity.this);
                    mToast.showTips(message);
                }
            });
        }
    }

    /**
     * Resource-id form of `showErrorToast`, also moved to the UI thread when called from
     * elsewhere.
     */
    public void showErrorToast(final int messageId) {
        if (ActivityUtil.isDestroyed(this)) return;
        if (SystemUtil.isMainThread()) {
            clearToastImpl();
            mToast = ToastTips.builder(this);
            mToast.showTips(messageId);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearToastImpl();
                    mToast = ToastTips.builder(BaseAppCompatActivity.this);
                    mToast.showTips(messageId);
                }
            });
        }
    }
}
