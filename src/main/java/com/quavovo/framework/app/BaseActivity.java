/*
 * Base `Activity` for screens. It registers a logout broadcast receiver in `onCreate` and
 * unregisters it in `onDestroy`, with `mReceiverTag` marking a live registration. Started
 * activities inherit this screen's title extra, and resume and pause are reported to
 * `MobclickAgent`. It also provides toolbar wiring, full-screen toggling, network and error
 * dialogs, and toast helpers. These helpers do nothing once the activity is destroyed and move
 * work to the UI thread when called from another thread.
 */
package com.quavovo.framework.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cytetor.core.R;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.app.receiver.LogoutListener;
import com.quavovo.framework.app.receiver.LogoutReceiver;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.BroadcastCompat;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.framework.view.ToastHelper;

public class BaseActivity extends Activity implements LogoutListener {
    /**
     * 用于登出的广播接受器
     */
    BroadcastReceiver logoutReceiver = null;
    /**
     * Becomes true only after registration succeeds. If registration throws, it stays false and
     * `onDestroy` skips unregistering.
     */
    private boolean mReceiverTag = false;

    /**
     * Tracks only changes made through `setFullScreen` and `setUnFullScreen`, not window flags set
     * elsewhere.
     */
    private boolean isFullScreen = false;

    /**
     * Created lazily by `showLoadToast` and reused by later calls.
     */
    ToastHelper mToastHelper;

    /**
     * Only stored and returned here; defaults to true.
     */
    private boolean swipeBack = true;

    protected void post(Runnable runnable) {
        Lite.task.post(runnable);
    }

    protected void postQueue(Runnable runnable) {
        Lite.task.queueTask(runnable);
    }

    private ToolbarHelper mToolbarHelper;

    /**
     * The helper must be non-null, because its back listener is set at once. The back button runs
     * `onToolBarBack` before `finish`, so subclasses act while the activity is still alive.
     */
    protected final void setToolbarHelper(ToolbarHelper helper) {
        mToolbarHelper = helper;
        mToolbarHelper.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolBarBack();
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

    protected void onToolBarBack() {
    }

    /**
     * 登出账号方法
     */
    public void logoutAccount() {
        finish();
    }

    /**
     * Subclasses return false to skip the logout receiver. The answer should be the same in
     * `onCreate` and `onDestroy`, since both consult it.
     */
    protected boolean regeterLogoutAction() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (regeterLogoutAction()) {
            try {
                // The check keeps a second `onCreate` pass on this instance from registering
                // another receiver.
                if (!mReceiverTag) {
                    logoutReceiver = new LogoutReceiver(this);
                    IntentFilter filter = new IntentFilter(CoreAction.getActionAccountLogout());
                    BroadcastCompat.registerReceiver(logoutReceiver, filter);
                    mReceiverTag = true;
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public boolean isSwipeBack() {
        return swipeBack;
    }

    public void setSwipeBack(boolean swipeBack) {
        this.swipeBack = swipeBack;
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
        // `FLAG_FULLSCREEN` is OR-ed into the current attributes, keeping other flags.
        // `FLAG_LAYOUT_NO_LIMITS` lets the window extend beyond the screen edges.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isFullScreen = true;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    public Resources getResources() {
        // On every fetch, the whole resource configuration, font scale included, is replaced by
        // `Configuration` defaults. If that fails, the trace is printed and the resources are
        // returned unchanged.
        Resources resources = super.getResources();
        try {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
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
    public void startActivity(Intent intent) {
        // A started screen without its own title gets this screen's title. For example, if A was
        // opened with title "Settings" and starts B with no title, B receives "Settings". Null or
        // empty titles are not copied.
        if (!intent.hasExtra(Keys.KEY_TITLE)) {
            String preTitle = getIntent().getStringExtra(Keys.KEY_TITLE);
            if (!TextUtils.isEmpty(preTitle)) {
                intent.putExtra(Keys.KEY_TITLE, preTitle);
            }
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same title carry-over as `startActivity`, applied to launches that expect a result.
        if (!intent.hasExtra(Keys.KEY_TITLE)) {
            String preTitle = getIntent().getStringExtra(Keys.KEY_TITLE);
            if (!TextUtils.isEmpty(preTitle)) {
                intent.putExtra(Keys.KEY_TITLE, preTitle);
            }
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with `MobclickAgent.onPause` in `onPause` so the analytics session covers only
        // the visible period.
        MobclickAgent.onResume(this);
    }

    /**
     * 跳到系统的网络设置界面
     */
    public final Dialog showNetwrokError(final boolean exit, final Activity activity) {
        // Returns null when the given activity is destroyed. The dialog belongs to the passed
        // activity, so `exit` finishes that activity, not necessarily this one.
        if (ActivityUtil.isDestroyed(activity)) return null;
        PromptDialog dialog = new PromptDialog(activity, 0);
        dialog.setContentText(R.string.network_error_title);
        // The dialog cannot be cancelled, so the user must press the settings button to close it.
        dialog.setCancelable(false);
        dialog.setPositiveListener(R.string.network_settings, new OnPositiveListener() {

            @Override
            public void onClick(Dialog dialog) {
                Intent wifiSettingsIntent = new Intent(
                        Settings.ACTION_WIFI_SETTINGS);
                // If no Wi-Fi settings screen can be started, the error is printed and the dialog
                // is still dismissed.
                try {
                    activity.startActivity(wifiSettingsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                if (exit) {
                    activity.finish();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 跳到系统的网络设置界面
     */
    public final Dialog showNetwrokError(final boolean exit) {
        return showNetwrokError(exit, this);
    }

    public final void showErrorDialog(String message,
                                      int positiveStr, final boolean exit) {
        // `positiveStr` is a string resource id. When `exit` is set, `finish` runs before the
        // dialog is dismissed.
        if (ActivityUtil.isDestroyed(this)) return;
        PromptDialog dialog = new PromptDialog(this, 0);
        dialog.setContentText(message);
        dialog.setCancelable(false);
        dialog.setPositiveListener(positiveStr, new OnPositiveListener() {

            @Override
            public void onClick(Dialog arg0) {
                if (exit) {
                    finish();
                }
                arg0.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected boolean isCompatible(int apiLevel) {
        return android.os.Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with `ClassCastException`
     * where the result is assigned.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected void showToast(String message) {
        if (ActivityUtil.isDestroyed(this)) return;
        // Unlike `showErrorToast`, this does not switch threads, so it is meant to be called on
        // the UI thread.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resId) {
        if (ActivityUtil.isDestroyed(this)) return;
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showErrorToast(final String message) {
        if (ActivityUtil.isDestroyed(this)) return;
        // Off the main thread the toast is reposted with `runOnUiThread`. The destroyed check
        // happens only at call time, not when the runnable runs.
        if (SystemUtil.isMainThread()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * `message` is a string resource id resolved with `getString`. `duration` is handed to
     * `ToastHelper.showText` as is.
     */
    protected void showLoadToast(final int message, final int duration) {
        if (ActivityUtil.isDestroyed(this)) return;
        if (mToastHelper == null) {
            mToastHelper = new ToastHelper(this);
        }
        if (SystemUtil.isMainThread()) {
            mToastHelper.showText(getString(message), duration);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mToastHelper.showText(getString(message), duration);
                }
            });
        }

    }

    /**
     * `duration` goes straight to `Toast.makeText`, so it takes `Toast.LENGTH_SHORT` or
     * `Toast.LENGTH_LONG`.
     */
    protected void showToast(final String message, final int duration) {
        if (ActivityUtil.isDestroyed(this)) return;
        if (SystemUtil.isMainThread()) {
            Toast.makeText(this, message, duration).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, message, duration).show();
                }
            });
        }
    }
}
