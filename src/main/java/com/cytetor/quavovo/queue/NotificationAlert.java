/*
 * Runs a queued dialog task that prompts the user when app notifications are disabled. runTask
 * reads NotificationManagerCompat, sets the isWait and hasShowTask flags, then calls endTask.
 * showUI either shows the prompt or ends the UI task at once. A refusal stores the current
 * BUILD_TIME under "NOTIFICATION_HIDE", so the prompt stays hidden only until the build changes.
 * The agree button opens settings and stores nothing. dispose also dismisses a dialog that is
 * still showing.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.cytetor.quavovo.R;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.dialog.DialogWrapper;
import com.quavovo.framework.compat.SettingsCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.lang.ref.WeakReference;

public class NotificationAlert extends DialogWrapper {

    private WeakReference<Activity> uiActivity = null;
    /**
     * True when notifications are enabled or the user refused in this build. In both cases no
     * dialog is shown.
     */
    private boolean isOpened = true;
    /**
     * Cleared by runTask, so isWait reports whether the check has finished.
     */
    private boolean wait = true;
    /**
     * Only ever set to false in this class, so isShowUI reports false.
     */
    private boolean show = false;
    private boolean hasShowTask = false;

    public NotificationAlert(Activity activity){
        uiActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void runTask() {
        final Context context = Lite.getContext();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        isOpened = areNotificationsEnabled;
        hasShowTask = !isOpened;
        wait = false;
        log(StringCompat.string("NotificationsEnabled:", areNotificationsEnabled));
        if(isOpened){
            // Clearing the saved refusal means that if notifications are turned off later, the
            // user is asked again.
            Lite.kvCache.del("NOTIFICATION_HIDE");
        }else{
            // The saved value must equal the current BUILD_TIME to suppress the prompt. For
            // example, a refusal saved under build A, read while running build B, does not match,
            // so the key is deleted and the dialog shows again.
            if(TextUtils.equals(Lite.kvCache.read("NOTIFICATION_HIDE", null), Lite.appConf.conf("BUILD_TIME"))){
                isOpened = true;
                hasShowTask = false;
            }else{
                Lite.kvCache.del("NOTIFICATION_HIDE");
            }
        }

        // The flags are final before endTask, so the queue reads the settled values.
        getUiModerManager().endTask(this);
    }

    @Override
    public boolean isWait() {
        return wait;
    }

    Dialog mDialog = null;

    @Override
    public void dispose() {
        super.dispose();
        // Dismissing here keeps the dialog from staying attached after its task is disposed.
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if(uiActivity != null){
            uiActivity.clear();
        }
        uiActivity = null;
    }

    @Override
    public void showUI() {
        // Stops a second copy of the dialog while one is still on screen.
        if(mDialog != null && mDialog.isShowing())
            return;
        final Activity activity = uiActivity.get();
        // When the host is destroyed, this returns without calling endUITask.
        if(ActivityUtil.isDestroyed(activity))
            return;
        if(!isOpened){
            LineCancelDialog dialog = new LineCancelDialog(activity);

            dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
            dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
            dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
            dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            dialog.setAnimationEnable(true);
            dialog.setTitleVisibility(View.INVISIBLE);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setContentText(activity.getString(R.string.notification_open_settings));
            // Not cancelable, so only the two buttons below end the UI task.
            dialog.setCancelable(false);

            dialog.setColor(0xffffffff);
            // The positive slot carries the refuse label, and only this button records the
            // refusal.
            dialog.setPositiveListener(R.string.action_dialog_refuse_v2, new OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    getUiModerManager().endUITask(NotificationAlert.this);
                    if(Lite.kvCache != null)
                        Lite.kvCache.save("NOTIFICATION_HIDE", Lite.appConf.conf("BUILD_TIME"));
                }
            });

            dialog.setNegativeListener(R.string.action_dialog_agree, new OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {
                    // Nothing is saved on agree, so if notifications are still off at the next
                    // check, the prompt shows again.
                    SettingsCompat.openSettings(Lite.getContext());
                    dialog.dismiss();
                    getUiModerManager().endUITask(NotificationAlert.this);
                }
            });

            dialog.show();
            mDialog = dialog;
        }else{
            // Notifications are on or already refused, so the flags are reset and the UI phase
            // ends at once.
            show = false;
            wait = false;
            hasShowTask = false;
            getUiModerManager().endUITask(this);
        }
    }

    @Override
    public void hideUI() {

    }

    @Override
    public boolean isShowUI() {
        return show;
    }

    @Override
    public boolean hasShowTask() {
        return hasShowTask;
    }
}
