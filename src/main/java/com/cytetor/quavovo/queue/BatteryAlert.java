/*
 * Runs a queued dialog task that asks the user to exempt the app from battery optimizations.
 * runTask checks the power manager, sets the flags the queue reads through isWait and hasShowTask,
 * then calls endTask. showUI then either shows the prompt or ends the UI task at once. Whichever
 * button the user presses, a persistent "BATTERY_HIDE" entry in kvCache is saved, and later runs
 * skip the prompt for good. The Activity is held through a WeakReference, so a pending task does
 * not keep it reachable.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.cytetor.quavovo.R;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.dialog.DialogWrapper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.lang.ref.WeakReference;

public class BatteryAlert extends DialogWrapper {

    /**
     * The Activity that hosts the dialog. get() can return null once it is collected, and dispose
     * sets the field to null.
     */
    private WeakReference<Activity> uiActivity = null;
    /**
     * Any non-empty value stored under this key means the user has already answered the prompt.
     */
    final String SAVE_KEY = "BATTERY_HIDE";
    /**
     * True when the exemption is already granted or the user has already answered. In both cases
     * showUI shows nothing.
     */
    private boolean isOpened = true;
    /**
     * Starts true and is cleared by runTask, so isWait reports whether the check has finished.
     */
    private boolean wait = true;
    /**
     * This class only ever assigns false here, so isShowUI reports false.
     */
    private boolean show = false;
    private boolean hasShowTask = false;

    public BatteryAlert(Activity activity){
        uiActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void runTask() {
        final Context context = Lite.getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // For example, when the app is already exempt, isOpened becomes true and hasShowTask
        // false, and the cache lookup below is skipped.
        boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        isOpened= isIgnoring;
        hasShowTask=!isOpened;
        wait = false;
        log(StringCompat.string("IGNORE_BATTERY_OPTIMIZATION:", isOpened));
        if(!isOpened){
            // Not exempt with no saved answer shows the dialog. Not exempt with a saved answer
            // counts as opened, so the user is not asked again.
            if(TextUtils.isEmpty(Lite.kvCache.read(SAVE_KEY, null))){
                isOpened= false;
                hasShowTask= true;
            }else{
                isOpened = true;
                hasShowTask=false;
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
            LineCancelDialog dialog = new LineCancelDialog(activity, 0);
            dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
            dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
            dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
            dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
            dialog.setAnimationEnable(true);
            dialog.setTitleVisibility(View.INVISIBLE);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setContentText(activity.getString(R.string.battery_open_settings));
            // Back and outside taps cannot close the dialog, so it ends only through one of the
            // two buttons. Each button saves the flag and calls endUITask.
            dialog.setCancelable(false);

            dialog.setColor(0xffffffff);
            // The positive slot carries the refuse label, and the negative slot carries the agree
            // label.
            dialog.setPositiveListener(R.string.action_dialog_refuse_v2, new OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    if(Lite.kvCache != null)
                        Lite.kvCache.save(SAVE_KEY, SAVE_KEY);
                    getUiModerManager().endUITask(BatteryAlert.this);
                }
            });

            dialog.setNegativeListener(R.string.action_dialog_agree, new OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {

                    try {
                        // Asks the system to exempt this package directly. Exceptions are caught,
                        // so the flag is still saved and the task still ends.
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    if(Lite.kvCache != null)
                        Lite.kvCache.save(SAVE_KEY, SAVE_KEY);
                    getUiModerManager().endUITask(BatteryAlert.this);
                }
            });
            // Set again because this path skips runTask's decision, so the queue still sees a
            // pending show.
            hasShowTask= true;
            dialog.show();
            // Kept so that a repeat showUI call returns early while the dialog is showing.
            mDialog = dialog;

        }else{
            // There is nothing to ask, so the flags are reset and the UI phase ends at once.
            show = false;
            wait = false;
            hasShowTask=false;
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
