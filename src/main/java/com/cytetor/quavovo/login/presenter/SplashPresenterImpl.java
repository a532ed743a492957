/*
 * Splash presenter driven by two independent completions, a UI timer and a background start-up.
 * Three flags on the presenter record which of them has finished and whether home has been opened.
 * Whichever completion comes last opens home, and only once. The terms dialog comes first only
 * when the user has not agreed yet, and destroy stops the timer and drops the activity.
 */
package com.cytetor.quavovo.login.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cytetor.quavovo.R;
import com.cytetor.quavovo.appbuilder.InitTask;
import com.cytetor.quavovo.login.activity.PadLandscapeActivity;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.clean.SplashPresenter;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.sys.ActivityUtil;

/**
 * Splash flow: terms agreement (AppInterface.isAgree / acceptTermsOfService, stored under
 * Keys.KEY_APP_AGREE), then setup runs InitTask(agree) off the UI thread, and home opens once both
 * the start-up and the splash timer are done. Refusing the terms closes the app.
 */
public class SplashPresenterImpl implements SplashPresenter {
    private static final String TAG = "SplashPresenter";

    /**
     * Shortest time the splash stays up, in milliseconds.
     */
    public static final long SPLASH_TIME = 1500L;

    /**
     * Action of the phone home screen.
     */
    public static final String ACTION_HOME = "com.quavovo.main.home";

    private Activity activity;
    /**
     * Set through Lite.task.ui once InitTask returns or throws.
     */
    private boolean initDone = false;
    /**
     * Set by onRenderTimer, or at once in setup when isUiTimer is false.
     */
    private boolean timerDone = false;
    /**
     * Guards startHome so home opens at most once, whichever completion calls it.
     */
    private boolean homeStarted = false;
    /**
     * Kept only so destroy can dismiss a dialog that is still showing.
     */
    private Dialog termsDialog;

    /**
     * Held as a field so destroy can remove this same instance from the UI queue.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            onRenderTimer();
        }
    };

    public SplashPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void create(Bundle bundle) {
        TextView version = activity.findViewById(R.id.splash_version);
        if (version != null) {
            // AppConf.vName may be null; the label then shows only the app_ver_name prefix.
            version.setText(activity.getString(R.string.app_ver_name) + (AppConf.vName == null ? "" : AppConf.vName));
        }
        // A missing appInterface counts as agreed, so the splash goes straight to setup.
        if (Lite.appInterface == null || Lite.appInterface.isAgree()) {
            setup();
        } else {
            showTerms();
        }
    }

    /**
     * Asks for the terms agreement: "agree" accepts and goes on, "refuse" closes the splash.
     */
    private void showTerms() {
        // No dialog is shown on an activity that is already destroyed.
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }
        LineCancelDialog dialog = new LineCancelDialog(activity, 0);
        dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
        dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
        dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
        dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
        dialog.setAnimationEnable(true);
        dialog.setMessageGravity(Gravity.START);
        dialog.setTitleText(activity.getString(R.string.splash_terms_title));
        dialog.setContentText(activity.getString(R.string.splash_terms_content));
        // The dialog cannot be cancelled, so back or an outside touch cannot skip the choice.
        dialog.setCancelable(false);
        dialog.setColor(0xffffffff);
        // The positive button carries the refuse label; it closes the splash without running
        // start-up.
        dialog.setPositiveListener(R.string.action_dialog_refuse_v2, new OnPositiveListener() {
            @Override
            public void onClick(Dialog d) {
                d.dismiss();
                L.i(TAG, "terms refused");
                if (!ActivityUtil.isDestroyed(activity)) {
                    activity.finish();
                }
            }
        });
        // The negative button carries the agree label.
        dialog.setNegativeListener(R.string.action_dialog_agree, new OnNegativeListener() {
            @Override
            public void onClick(Dialog d) {
                d.dismiss();
                L.i(TAG, "terms accepted");
                // appInterface is non-null here because showTerms is only reached from create when
                // it exists. acceptTermsOfService must come before setup, which reads isAgree
                // again to choose InitTask's argument.
                Lite.appInterface.acceptTermsOfService();
                Lite.appInterface.onAgree();
                setup();
            }
        });
        dialog.show();
        termsDialog = dialog;
    }

    @Override
    public boolean isUiTimer() {
        // Always true, so setup always schedules the timer.
        return true;
    }

    @Override
    public void setup() {
        // Read and captured before posting, so InitTask gets the agreement as it stood when setup
        // ran.
        final boolean agree = Lite.appInterface == null || Lite.appInterface.isAgree();
        L.i(TAG, "setup->agree=", agree);
        if (isUiTimer()) {
            // Timer and start-up run side by side, so the splash lasts about the longer of
            // SPLASH_TIME and InitTask. Example: if InitTask takes 400 ms, home opens when the
            // 1500 ms timer fires. If it takes 3000 ms, the timer only sets timerDone and home
            // opens when InitTask finishes.
            Lite.task.uiTime(SPLASH_TIME, timerTask);
        } else {
            timerDone = true;
        }
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception from InitTask is logged and still counts as done, so home opens
                    // anyway.
                    new InitTask(agree).run();
                } catch (Exception e) {
                    L.e(TAG, "InitTask", e);
                }
                // Completion goes through Lite.task.ui, so the flag check happens on the UI side
                // alongside the timer's uiTime callback.
                Lite.task.ui(new Runnable() {
                    @Override
                    public void run() {
                        initDone = true;
                        if (timerDone) {
                            startHome();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRenderTimer() {
        // Mirrors the InitTask completion: whichever of the two sets its flag second finds the
        // other already set and opens home.
        timerDone = true;
        if (initDone) {
            startHome();
        }
    }

    /**
     * Opens home once: the phone home through its action, or the study-device launcher.
     */
    @Override
    public void startHome() {
        // Also returns when the activity is already destroyed.
        if (homeStarted || ActivityUtil.isDestroyed(activity)) {
            return;
        }
        homeStarted = true;
        Intent intent;
        // A study device opens PadLandscapeActivity directly. Otherwise the implicit home action
        // is limited to this package by setPackage.
        if (HomeCompat.isIsStudyDevices()) {
            intent = new Intent(activity, PadLandscapeActivity.class);
        } else {
            intent = new Intent(ACTION_HOME);
            intent.setPackage(activity.getPackageName());
        }
        Intent source = activity.getIntent();
        // Extras of the intent that launched the splash are passed on to home.
        if (source != null && source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        L.i(TAG, "startHome");
        activity.startActivity(intent);
        // The splash finishes so that back from home does not return to it.
        activity.finish();
    }

    @Override
    public void logout() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
        // Lite.task may be null; otherwise the pending timer is removed so it cannot fire after
        // activity is cleared.
        if (Lite.task != null) {
            Lite.task.uiRemove(timerTask);
        }
        // Dismissed so the dialog window does not outlive the activity.
        if (termsDialog != null && termsDialog.isShowing()) {
            termsDialog.dismiss();
        }
        termsDialog = null;
        activity = null;
    }

    @Override
    public void onConfigurationChanged() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
