/*
 * Runs a queued dialog task that asks for permission to draw over other apps. runTask checks
 * Settings.canDrawOverlays, sets the isWait and hasShowTask flags, then calls endTask. showUI
 * either shows the prompt or ends the UI task at once. Whichever button the user presses,
 * "DRAWOVERLAYS_HIDE" is saved in kvCache, and later runs never show the prompt again, even if the
 * permission is still missing. The host Activity is held weakly, and dispose drops it.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

public class SysWinAlert  extends DialogWrapper {

    private WeakReference<Activity> uiActivity = null;
    /**
     * Any non-empty value stored under this key means the user has already answered the prompt.
     */
    final String SAVE_KEY = "DRAWOVERLAYS_HIDE";
    /**
     * True when the permission is granted or the user has already answered. In both cases no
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

    public SysWinAlert(Activity activity){
        uiActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void runTask() {
        // True when the app may already draw overlays. In that case the cache check below is
        // skipped.
        final boolean consent = Settings.canDrawOverlays(Lite.getContext());
        isOpened = consent;
        hasShowTask = !isOpened;
        wait = false;
        log(StringCompat.string("DRAWOVERLAYS:", consent));
        if(!isOpened){
            // Without permission and with no saved answer, the dialog is needed. With a saved
            // answer, it counts as opened and is not asked again.
            if(TextUtils.isEmpty(Lite.kvCache.read(SAVE_KEY, null))){
                isOpened= false;
                hasShowTask = true;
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
    public void showUI() {
        // Stops a second copy of the dialog while one is still on screen.
        if(mDialog != null && mDialog.isShowing()){
            return;
        }
        // After dispose, uiActivity is null, so showUI must not run once the task is disposed.
        final Activity activity = uiActivity.get();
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
            dialog.setContentText(activity.getString(R.string.overlay_open_settings));
            // Not cancelable, so the task ends only through one of the two buttons below.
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
                    getUiModerManager().endUITask(SysWinAlert.this);
                }
            });

            dialog.setNegativeListener(R.string.action_dialog_agree, new OnNegativeListener() {
                @Override
                public void onClick(Dialog dialog) {
                    try {
                        //使之跳转到这个应用的设置界面。在这个界面里面选择支持覆盖
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // The package URI opens this app's own overlay permission page rather than
                        // the full list.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    // The literal equals SAVE_KEY, so runTask finds it on later runs and skips the
                    // prompt.
                    if(Lite.kvCache != null)
                        Lite.kvCache.save("DRAWOVERLAYS_HIDE", "DRAWOVERLAYS_HIDE");
                    getUiModerManager().endUITask(SysWinAlert.this);
                }
            });

            dialog.show();
            mDialog = dialog;
        }else{
            // There is nothing to ask, so the flags are reset and the UI phase ends at once.
            show = false;
            wait = false;
            hasShowTask = false;
            getUiModerManager().endUITask(this);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if(uiActivity != null){
            uiActivity.clear();
        }
        // Dropping the reference lets the Activity be collected once nothing else holds it.
        uiActivity = null;
    }

    @Override
    public boolean isShowUI() {
        return show;
    }

    @Override
    public boolean hasShowTask() {
        return hasShowTask;
    }

    @Override
    public void hideUI() {

    }
}
