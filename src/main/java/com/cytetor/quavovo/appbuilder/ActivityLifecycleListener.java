/*
 * Tracks activity lifecycles so the app knows its foreground state and its current screen. A
 * counter of started-but-not-stopped activities sets the background flag. The last resumed
 * activity is the anchor for restart dialogs, restarts and getCurrentActivity, and a list of
 * created activities lets closeAllActivity finish them all. init registers a RestartReceiver for
 * the exit, exit-dialog and close-app broadcasts, and that receiver is given this instance.
 * Destroy callbacks also push an analytics job at most once per interval after the user has
 * agreed, and the AppInterface methods keep the agreement and upload logs.
 */
package com.cytetor.quavovo.appbuilder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.cytetor.core.R;
import com.cytetor.live.util.LiveCompat;
import com.cytetor.rtc.logger.LogClientImpl;
import com.quavovo.analytics.Analytics;
import com.quavovo.auth.logger.LogFileClient;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppInterface;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.BroadcastCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks, AppInterface {
    private String TAG = "Lifecycle";

    /**
     * Most recently resumed activity; it is not cleared on pause, only when the started count
     * falls to zero.
     */
    private Activity resumedActivity;

    private boolean appGoBackGround = false;

    private RestartReceiver mRestartReceiver;

    /**
     * Number of activities that are started and not yet stopped; zero means the app is in the
     * background.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);

    /**
     * Simple class names of activities that may open a live session when resumed.
     */
    List<String> whiteList = new ArrayList<>();

    /**
     * Strong references to every created activity, kept until onActivityDestroyed removes them.
     */
    private List<Activity> activityList = new ArrayList<>();

    /**
     * Time of the last analytics push, set at construction, so the first push waits a full
     * interval after this object is created.
     */
    private long reportTime = System.currentTimeMillis();

    public ActivityLifecycleListener() {
        whiteList.add("HybridWebActivity");
        whiteList.add("HomeActivity");
        whiteList.add("HybridHorizontalActivity");
    }

    /**
     * Must be called once for the exit and close broadcasts to reach this listener; the receiver
     * is kept in a field.
     */
    public void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CoreAction.getActionActivityExit());
        filter.addAction(CoreAction.getActionActivityExitDialog());
        filter.addAction(CoreAction.getActionCloseApp());
        BroadcastCompat.registerReceiver(mRestartReceiver = new RestartReceiver(this), filter);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity != null) {
            activityList.add(activity);
        }
        L.i(TAG, new String[]{"ActivityCreated-->", activity.getClass().getSimpleName()});
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: with no visible screens the count goes from 0 to 1 here, and that clears the
        // background flag.
        atomicInteger.incrementAndGet();
        int count = atomicInteger.get();

        if (count > 0) {
            setAppGoBackGround(false);
        }

        String msg = StringCompat.string("Started->Count:", String.valueOf(count), ", backgrounder=", Boolean.toString(appGoBackGround));
        L.i(TAG, msg);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean liveGo = false;
        String simpleName = activity.getClass().getSimpleName();
        // Only whitelisted screens read the intent; KEY_LIVE_GO defaults to true, so a missing
        // extra still opens the session.
        if (whiteList.contains(simpleName)) {
            Intent mIntent = activity.getIntent();
            liveGo = mIntent.getBooleanExtra(Keys.KEY_LIVE_GO, true);
            if (liveGo) {
                LiveCompat.openSession(activity);
            }
        }
        String msg = StringCompat.formatLog(simpleName, "Activity");
        L.i(TAG, StringCompat.string("Resumed->", msg, ",liveGoEnable=", liveGo));
        resumedActivity = activity;
        // On study devices the home flag is set while an activity is resumed and cleared again in
        // onActivityPaused.
        if (HomeCompat.isIsStudyDevices()) {
            HomeCompat.setHome(true);
            L.e(TAG, "接听开始");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String msg = StringCompat.formatLog(activity.getClass().getSimpleName(), "Activity");
        L.i(TAG, StringCompat.string("Paused->", msg));
        if (HomeCompat.isIsStudyDevices()) {
            HomeCompat.setHome(false);
            L.e(TAG, "挂断");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: with two started activities, stopping one leaves 1 and the app stays in the
        // foreground; stopping the last leaves 0, which marks the app as backgrounded and drops
        // the resumed activity.
        atomicInteger.decrementAndGet();
        int count = atomicInteger.get();

        if (count == 0) {
            setAppGoBackGround(true);
            resumedActivity = null;
        } else if (count > 0) {
            setAppGoBackGround(false);
        }

        String msg = StringCompat.formatLog(activity.getClass().getSimpleName(), "Activity");
        L.i(TAG, StringCompat.string("Stopped->", msg));
        String msg1 = StringCompat.string("Stopped->Count:", String.valueOf(count), ", backgrounder=", Boolean.toString(appGoBackGround));
        L.i(TAG, msg1);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing an activity that is not in the list changes nothing, so size is unchanged.
        activityList.remove(activity);
        int size = activityList.size();
        String msg = StringCompat.formatLog(activity.getClass().getSimpleName(), "Activity");
        L.i(TAG, "Destroyed->", msg, " Size=", size, " List=", StringCompat.string(activityList));

        // Pushes only after agreement and only when the interval has passed; reportTime moves only
        // when a push happens, so frequent destroys inside the window push nothing.
        if (isAgree()) {
            long buildAfter = System.currentTimeMillis();
            if (isFiveMinutesApart(reportTime, buildAfter)) {
                reportTime = buildAfter;
                //定时执行
                Analytics.getInstance().pushJobService();
            }
        }
    }

    /**
     * The threshold is 3 * 60 * 1000 = 180000 ms, which is three minutes; the abs makes the order
     * of the two arguments irrelevant.
     */
    boolean isFiveMinutesApart(long buildBefore, long buildAfter) {
        long difference = Math.abs(buildAfter - buildBefore);
        return difference >= 3 * 60 * 1000;
    }

    public boolean isAppGoBackGround() {
        return appGoBackGround;
    }

    public void setAppGoBackGround(boolean appGoBackGround) {
        this.appGoBackGround = appGoBackGround;
    }

    /**
     * The list is copied and cleared before finishing, so the removals that onActivityDestroyed
     * makes during finish do not touch the list being iterated.
     */
    void closeAllActivity() {
        L.i(TAG, "closeAllActivity");
        List<Activity> list = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            if (ActivityUtil.isDestroyed(activity)) {
                //ignore
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Restarts through the crash library from the resumed activity; if that activity is reported
     * destroyed, it kills the process instead.
     */
    void restartApplication() {
        final Activity act = this.resumedActivity;
        if (ActivityUtil.isDestroyed(act)) {
            killApplication();
        } else {
            CustomActivityOnCrash.restartApplication(act, CustomActivityOnCrash.getConfig());
        }
    }

    /**
     * The exit runs as a task posted to Lite.task, not on the caller's stack.
     */
    void killApplication() {
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    L.i(TAG, "killApplication");
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {
                    // ignore
                }
            }
        });
    }

    /**
     * Shows a non-cancelable prompt on the resumed activity whose only button restarts the app;
     * nothing is shown if that activity is reported destroyed.
     */
    void showDialogRestart() {
        final Activity activity = resumedActivity;
        L.i(TAG, "showDialogRestart->", ActivityUtil.isDestroyed(activity));
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }
        PromptDialog promptDialog = new PromptDialog(activity, 0);
        promptDialog.setContentText(R.string.app_start_tips);
        promptDialog.setCancelable(false);
        promptDialog.setPositiveListener(R.string.action_restart, new OnPositiveListener() {
            @Override
            public void onClick(Dialog dialogInterface) {
                dialogInterface.dismiss();
                CaocConfig config = CustomActivityOnCrash.getConfig();
                CustomActivityOnCrash.restartApplication(activity, config);
            }
        });

        // Checked again because the activity can be destroyed while the dialog is built.
        if (!ActivityUtil.isDestroyed(activity)) {
            promptDialog.show();
        }
    }

    /**
     * Never returns null; with no resumed activity the reference wraps null.
     */
    @Override
    public WeakReference<Activity> getCurrentActivity() {
        return resumedActivity != null ? new WeakReference<Activity>(resumedActivity)
                : new WeakReference<Activity>(null);
    }

    /**
     * Installs the log client on demand when it has not been installed, then starts an
     * asynchronous log upload.
     */
    @Override
    public void uploadLoggerAsync() {
        L.i(TAG, "uploadLoggerAsync");
        if (LogFileClient.getInstance() == null) {
            LogFileClient.install(LogClientImpl.class);
        }
        LogFileClient logger = LogFileClient.getInstance();
        logger.updateAsync();
    }

    @Override
    public boolean isBackgroundRunning() {
        return appGoBackGround;
    }

    @Override
    public void onAgree() {

    }

    /**
     * Agreement counts as given when the key-value cache holds a non-empty agree value; otherwise
     * the answer comes from SystemUtil.
     */
    @Override
    public boolean isAgree() {
        if (!(Lite.kvCache == null || TextUtils.isEmpty(Lite.kvCache.read(Keys.KEY_APP_AGREE)))) {
            return true;
        }

        return SystemUtil.isAgree();
    }

    /**
     * Stores the MD5 of the current time; isAgree only checks that this value is non-empty, so its
     * content does not matter. SystemUtil records the agreement as well.
     */
    @Override
    public void acceptTermsOfService() {
        String mString = String.valueOf(System.currentTimeMillis());
        String md5string = MD5.getStringMD5(mString);
        Lite.kvCache.save(Keys.KEY_APP_AGREE, md5string);

        SystemUtil.acceptTermsOfService();
    }
}
