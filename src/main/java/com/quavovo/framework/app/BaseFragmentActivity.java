/*
 * Base activity that gives subclasses shared lifecycle handling: logging of each lifecycle step,
 * analytics resume and pause calls, a logout broadcast receiver that finishes the activity, day
 * and night theme switching, toolbar wiring, a single tracked dialog and toast, and a permission
 * check flow. The dialog and toast fields each hold at most one live instance, and every show
 * method dismisses the previous one first. Subclasses change the behaviour through the overridable
 * boolean hooks, which by default keep the logout receiver, night mode handling and toast clearing
 * on pause. The permission presenter is created only by sendCheckPermissions, and activity
 * results, permission results, resume, pause and destroy are forwarded to it once it exists.
 */
package com.quavovo.framework.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cytetor.core.R;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.app.action.FinishAction;
import com.quavovo.framework.app.receiver.LogoutListener;
import com.quavovo.framework.app.receiver.LogoutReceiver;
import com.quavovo.framework.compat.BroadcastCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.permission.DialogHiPresenter;
import com.quavovo.framework.permission.OnFinishListener;
import com.quavovo.framework.tips.ToastTips;
import com.quavovo.framework.toolbar.ToolbarHelper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.HiPresenter;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class BaseFragmentActivity extends FragmentActivity implements LogoutListener {
	/**
	 * True only after the logout receiver registered without throwing, so onDestroy unregisters
	 * only a receiver that was actually registered.
	 */
	private boolean mReceiverTag = false;
	private LogoutReceiver logoutReceiver = null;
	private boolean swipeBack = Boolean.TRUE;
	/**
	 * Captured once in onCreate; onConfigurationChanged compares the new night flag against it to
	 * detect a switch away from the mode the activity was created in.
	 */
	private boolean isDarkMode = false;
	private String TAG = getClass().getSimpleName();
	/**
	 * Set by the first finish call and never cleared, so later calls do nothing.
	 */
	private boolean mFinish = Boolean.FALSE;
	private boolean isFullScreen = false;
	private Dialog mDialog = null;
	private HiPresenter mHiPresenter = null;

	protected void post(Runnable runnable) {
		Lite.task.post(runnable);
	}

	private ToolbarHelper mToolbarHelper;
	private FinishAction mFinishAction;
	/**
	 * The helper must be non-null, because its back button is wired at once to a new FinishAction
	 * bound to this activity; finishToobar undoes this wiring.
	 */
	protected final void setToolbarHelper(final ToolbarHelper toolbarHelper) {
		mToolbarHelper = toolbarHelper;
		mFinishAction = new FinishAction(this);
		mToolbarHelper.setBackOnClickListener(mFinishAction);
	}

	public final ToolbarHelper getToolbarHelper() {
		return mToolbarHelper;
	}

	protected final void buildToolbar() {
		setToolbarHelper(ToolbarHelper.build(this));
	}

	protected final void buildToolbar(final int layoutId) {
		setToolbarHelper(ToolbarHelper.build(this, layoutId));
	}

	/**
	 * Safe to call repeatedly: both fields are nulled after disposal, so a second call (for
	 * example from onDestroy after a subclass already called it) skips both blocks.
	 */
	protected final void finishToobar() {
		if (mToolbarHelper != null) {
			mToolbarHelper.setBackOnClickListener(null);
			mToolbarHelper.setOkOnClickListener(null);
			mToolbarHelper.dispose();
			mToolbarHelper = null;
		}
		if (mFinishAction != null) {
			mFinishAction.dispose();
			mFinishAction = null;
		}
	}

	@Override
	public void logoutAccount() {
		L.i(TAG, "logoutAccount");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i(getClass().getSimpleName(), "onCreate");
		// If registration throws, the exception is dropped and mReceiverTag stays false, so the
		// activity keeps running without logout handling and onDestroy skips unregistering.
		if (regeterLogoutAction()) {
			try {
				logoutReceiver = new LogoutReceiver(this);
				IntentFilter intentFilter = new IntentFilter(CoreAction.getActionAccountLogout());
				BroadcastCompat.registerReceiver(logoutReceiver, intentFilter);
				mReceiverTag = true;
			} catch (Exception e) {
			}
		}
		isDarkMode = ActivityUtil.isDarkModeStatus(this);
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
		L.i(getClass().getSimpleName(), "onConfigurationChanged");
		// Only reacts on Android 10 and later when the hook allows it. The mask keeps the night
		// bits of uiMode: a value of NIGHT_YES with isDarkMode false means the system went dark
		// after this activity was created. The global default mode is set first, then a subclass
		// may consume the change by returning true from its hook; otherwise the activity either
		// asks the user through the refresh dialog or recreates at once.
		if (enableUiModeNight() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
			if (currentNightMode == Configuration.UI_MODE_NIGHT_YES && !isDarkMode) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				if (!onUiModeNightYes()) {
					if (isDarkRefreshDialog()) {
						showDarkTheme(false);
					} else {
						recreate();
					}
				}
			} else if (currentNightMode == Configuration.UI_MODE_NIGHT_NO && isDarkMode) {
				//黑夜更换到日间模式
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				if (!onUiModeNightNo()) {
					if (isDarkRefreshDialog()) {
						// The argument is inverted relative to the target mode: switching to day
						// passes true, and in showDarkTheme true selects black message text.
						showDarkTheme(true);
					} else {
						recreate();
					}
				}
			}
		}
	}

	protected boolean onUiModeNightYes() {
		return Boolean.FALSE;
	}

	protected boolean onUiModeNightNo() {
		return Boolean.FALSE;
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration configuration = null;
		try {
			configuration = new Configuration();
			configuration.setToDefaults();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			resources.updateConfiguration(configuration, metrics);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resources;
	}

	@Override
	public void finish() {
		// Guards against a double finish, for example when a logout broadcast and a back press
		// arrive together.
		if (!mFinish) {
			mFinish = Boolean.TRUE;
			super.finish();
		}
	}

	protected boolean enableUiModeNight() {
		return Boolean.TRUE;
	}

	protected boolean isDarkRefreshDialog() {
		return Boolean.FALSE;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.i(getClass().getSimpleName(), "onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();
		L.i(getClass().getSimpleName(), "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		L.i(getClass().getSimpleName(), "onRestart");
	}

	protected boolean regeterLogoutAction() {
		return Boolean.TRUE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i(getClass().getSimpleName(), "onResume");
		MobclickAgent.onResume(this);
		if (mHiPresenter != null) {
			mHiPresenter.resume();
		}
	}

	public void setUnFullScreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = Boolean.FALSE;
	}

	public void setFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isFullScreen = Boolean.TRUE;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public final void clearDialog() {
		// The dialog is dismissed and the field cleared only when it is showing and the activity
		// is alive; otherwise the reference is kept. The subclass hook runs in every case.
		if (mDialog != null && mDialog.isShowing()) {
			if (!ActivityUtil.isDestroyed(this)) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
		clearDialogList();
	}

	public void clearDialogList() {
		//此处默认实现
	}

	/**
	 * Shows a non-cancelable prompt after clearing any tracked dialog. The settings button opens
	 * Wi-Fi settings (a missing settings screen is caught and printed), then dismisses and, if
	 * exitActivity is true, finishes the activity; the ignore button appears only when
	 * showNegative is true.
	 */
	public final void showNetwrokError(final boolean exitActivity, final boolean showNegative) {
		if (!ActivityUtil.isDestroyed(this)) {
			clearDialog();
			final PromptDialog prompt = new PromptDialog(this, 0);
			prompt.setContentText(R.string.network_error_title);
			prompt.setCancelable(false);
			prompt.setPositiveListener(R.string.network_settings, new OnPositiveListener() {
				@Override
				public void onClick(final Dialog dialog) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					if (exitActivity && !ActivityUtil.isDestroyed(BaseFragmentActivity.this)) {
						finish();
					}
				}
			});
			if (showNegative) {
				prompt.setNegativeListener(R.string.network_settings_ignore, new OnPositiveListener() {
					@Override
					public void onClick(final Dialog dialog) {
						if (!ActivityUtil.isDestroyed(BaseFragmentActivity.this)) {
							dialog.dismiss();
						}
					}

				});
			}
			prompt.show();
			prompt.setupNetWorkListener();
			mDialog = prompt;
		}
	}

	/**
	 * Both buttons clear mDialog after dismissing, so clearDialog later finds nothing to dismiss;
	 * the positive button also recreates the activity to apply the new theme.
	 */
	public void showDarkTheme(final boolean night) {
		if (!ActivityUtil.isDestroyed(this)) {
			clearDialog();
			LineCancelDialog prompt = new LineCancelDialog(this);
			prompt.setPositiveRes(R.drawable.selector_line_left_blue_round);
			prompt.setPositiveTextColor(R.color.selector_color_tvid_bm);
			prompt.setNegativeRes(R.drawable.selector_line_right_red_round);
			prompt.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
			prompt.setAnimationEnable(true);
			prompt.setMessageGravity(Gravity.CENTER);
			if (night) {
				prompt.setContentTextColor(Color.BLACK);
			} else {
				prompt.setContentTextColor(Color.WHITE);
				prompt.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
			}
			prompt.setContentText(R.string.dialog_dark_refresh);
			prompt.setCancelable(false);
			prompt.setPositiveListener(R.string.dialog_dark_refresh_left, new OnPositiveListener() {
				@Override
				public void onClick(final Dialog dialog) {
					dialog.dismiss();
					recreate();
					mDialog = null;
				}
			});
			prompt.setNegativeListener(R.string.dialog_dark_refresh_right, new OnNegativeListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
					mDialog = null;
				}
			});
			prompt.show();
			mDialog = prompt;
		}
	}

	ToastTips mToast;

	/**
	 * Unlike the other overloads it builds the tip directly on the calling thread, so callers must
	 * already be on the UI thread.
	 */
	public void showToast(final String text) {
		if (!ActivityUtil.isDestroyed(this)) {
			clearToastImpl();
			mToast = ToastTips.builder(this);
			mToast.showTips(text);
		}
	}

	public void showToast(final int msg) {
		L.i(TAG, StringCompat.string("showToast-1->", getString(msg)));
		if (!ActivityUtil.isDestroyed(this)) {
			// Off the main thread the same replace-and-show sequence is posted to the UI thread,
			// so the toast field is only touched there.
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTips(msg);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseFragmentActivity.this);
						mToast.showTips(msg);
					}
				});
			}
		}
	}

	public void showToast(final String text, final int time) {
		L.i(TAG, StringCompat.string("showToast-2->", text));
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTipsTimeOut(text, time);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseFragmentActivity.this);
						mToast.showTipsTimeOut(text, time);
					}
				});
			}
		}
	}

	/**
	 * Closes and disposes the current tip before dropping it, so at most one tip is alive per
	 * activity.
	 */
	private void clearToastImpl() {
		if (mToast != null) {
			mToast.closeTips();
			mToast.dispose();
			mToast = null;
		}
	}

	public void clearToask() {
		clearToastImpl();
	}

	public void showToast(final int text, final int time) {
		L.i(TAG, StringCompat.string("showToast-3->", getString(text)));
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTipsTimeOut(text, time);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseFragmentActivity.this);
						mToast.showTipsTimeOut(text, time);
					}
				});
			}
		}
	}

	public void showErrorToast(final String error) {
		L.i(TAG, StringCompat.string("showErrorToast-4->", error));
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTips(error);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseFragmentActivity.this);
						mToast.showTips(error);
					}
				});
			}
		}
	}

	public void showErrorToast(final int error) {
		L.i(TAG, StringCompat.string("showErrorToast-5->", getString(error)));
		if (!ActivityUtil.isDestroyed(this)) {
			if (SystemUtil.isMainThread()) {
				clearToastImpl();
				mToast = ToastTips.builder(this);
				mToast.showTips(error);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearToastImpl();
						mToast = ToastTips.builder(BaseFragmentActivity.this);
						mToast.showTips(error);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.i(getClass().getSimpleName(), "onDestroy");
		// The hook is asked again here, so a subclass must return the same value as in onCreate
		// for the receiver to be unregistered.
		if (regeterLogoutAction() && mReceiverTag) {
			mReceiverTag = false;
			if (logoutReceiver != null) {
				BroadcastCompat.unregisterReceiver(logoutReceiver);
				logoutReceiver.dispose();
			}
		}
		if (mHiPresenter != null) {
			mHiPresenter.destroy();
		}
		finishToobar();
		clearToastImpl();
	}

	@Override
	protected void onPause() {
		L.i(getClass().getSimpleName(), "onPause");
		super.onPause();
		MobclickAgent.onPause(this);
		// Subclasses returning false from the hook keep a tip visible across pause; onDestroy
		// still clears it.
		if (isPauseClearToast()) {
			clearToastImpl();
		}
		if (mHiPresenter != null) {
			mHiPresenter.pause();
		}
	}

	protected boolean isPauseClearToast() {
		return Boolean.TRUE;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		L.i(TAG, "onRequestPermissionsResult->requestCode=", requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mHiPresenter != null) {
			// Exceptions from the presenter are printed and swallowed so a failing permission
			// callback does not crash the activity.
			try {
				mHiPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mHiPresenter != null) {
			mHiPresenter.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The default null makes sendCheckPermissions skip the check and call the listener
	 * immediately.
	 */
	protected List<PermissionItem> buildCheckPermissions() {
		return null;
	}

	/**
	 * With a non-empty list the presenter is created and kept in mHiPresenter so lifecycle and
	 * result callbacks reach it; the listener is called from onFinish. Each denied permission is
	 * saved in the key-value cache with its name as both key and value, when that cache exists. A
	 * null or empty list with a null listener does nothing.
	 */
	public void sendCheckPermissions(final OnFinishListener listener) {
		List<PermissionItem> list = buildCheckPermissions();
		if (list != null && !list.isEmpty()) {
			mHiPresenter = HiPermission.create(this)
					.permissions(list)
					.checkMutiPermission(new PermissionCallback() {
						OnFinishListener onFinishListener = listener;

						@Override
						public void onClose() {
							L.i(TAG, "sendCheckPermissions->onClose");
						}

						@Override
						public void onFinish() {
							L.i(TAG, "sendCheckPermissions->onFinish");
							if (onFinishListener != null) {
								onFinishListener.onCallFinish();
							}
						}

						@Override
						public void onDeny(String permission, int position) {
							L.i(TAG, "sendCheckPermissions->onDeny");
							if (Lite.kvCache != null) {
								Lite.kvCache.save(permission, permission);
							}
						}

						@Override
						public void onGuarantee(String permission, int position) {
							L.i(TAG, "sendCheckPermissions->onGuarantee");
						}
					}, this, DialogHiPresenter.class);
		} else {
			if (listener != null) {
				L.i(TAG, "sendCheckPermissions->List.isEmpty");
				listener.onCallFinish();
			}
		}
	}
}
