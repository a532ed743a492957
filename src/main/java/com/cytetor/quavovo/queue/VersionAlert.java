/*
 * Works as an item of a UI task queue. runTask fetches the version offer on a worker and always
 * ends its background task in finally, clearing wait so the queue can move on. readVersion fills
 * the offer fields and hasShowTask. showUI then either builds a two-button dialog or, when there
 * is nothing to show or the activity is gone, ends its UI task at once. Each button dismisses the
 * dialog, clears show and ends the UI task, so the queue learns the prompt is finished only
 * through those two paths or the early return.
 */
package com.cytetor.quavovo.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;
import com.cytetor.quavovo.R;
import com.quavovo.dialog.LineCancelDialog;
import com.quavovo.dialog.OnNegativeListener;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.action.CoreAction;
import com.quavovo.framework.app.dialog.DialogWrapper;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.lang.ref.WeakReference;

import retrofit2.Response;

/**
 * Queued version check. runTask asks the version server (Lite.api.checkVersion) off the UI
 * thread; when it offers a version code above this build's, showUI prompts the user, and "update"
 * opens the package URL. The check runs once per process until the raw value "checkVersion" is set
 * again (a logout does that). A forced version ("constraint") exits the app when refused.
 */
public class VersionAlert extends DialogWrapper {
    /**
     * Raw config flag read with a default of true, so a fresh install checks; showUI writes false
     * as soon as a prompt is about to be shown.
     */
    private static final String KEY_CHECK = "checkVersion";

    /**
     * Weak so a queued alert does not keep an activity alive; showUI treats a cleared or destroyed
     * activity as nothing to show.
     */
    private WeakReference<Activity> uiActivity;
    /**
     * True until runTask has finished on any path, success or failure; isWait reports it to the
     * queue.
     */
    private boolean wait = true;
    private boolean show = false;
    /**
     * Set true only by readVersion when a newer build is offered, and reset at the start of each
     * runTask so a stale offer is never shown twice.
     */
    private boolean hasShowTask = false;

    /**
     * Offer fields copied from the server answer; they are meaningful only while hasShowTask is
     * true.
     */
    private String newVersion;
    private String fileUrl;
    private String updateLog;
    private boolean constraint;
    private Dialog mDialog;

    public VersionAlert(Activity activity) {
        uiActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void runTask() throws Exception {
        hasShowTask = false;
        try {
            // A missing global or a false flag skips the request but still reaches finally, so the
            // queue is never left waiting.
            if (Lite.appConf != null && Lite.api != null && Lite.appConf.getRawValue(KEY_CHECK, true)) {
                String source = Lite.appConf.getFlavor();
                // An empty flavor is sent as release. execute() is a blocking Retrofit call, so
                // this must stay on the worker that runs runTask.
                Response<JSONObject> response = Lite.api.checkVersion(TextUtils.isEmpty(source) ? "release" : source,
                        Build.BRAND, Build.MODEL).execute();
                // A non-2xx answer only logs the status code; hasShowTask stays false and showUI
                // will end the task.
                if (response.isSuccessful()) {
                    readVersion(response.body());
                } else {
                    log(StringCompat.string("checkVersion->http ", response.code()));
                }
            }
        } catch (Exception e) {
            log(StringCompat.string("checkVersion->", e.toString()));
        } finally {
            // Runs on every path, including exceptions, so the queue is always told the background
            // part is done.
            wait = false;
            if (getUiModerManager() != null) {
                getUiModerManager().endTask(this);
            }
        }
    }

    /**
     * Reads the version fields from "data" (or the top level): versionCode, new_version, file_url,
     * update_log, constraint. A server without a newer code offers nothing.
     */
    void readVersion(JSONObject body) {
        if (body == null) {
            return;
        }
        // Answers may wrap the fields in data or give them flat; both shapes are read the same
        // way.
        JSONObject data = body.getJSONObject("data");
        if (data == null) {
            data = body;
        }
        // getIntValue yields 0 for a missing code, which never beats a real local code. Example:
        // server 120 and local 118 with a non-empty file_url fills the offer; server 118, or an
        // empty url, leaves it empty.
        int versionCode = data.getIntValue("versionCode");
        String url = data.getString("file_url");
        log(StringCompat.string("checkVersion->server=", versionCode, ",local=", AppConf.vCode));
        if (versionCode > AppConf.vCode && !TextUtils.isEmpty(url)) {
            newVersion = data.getString("new_version");
            fileUrl = url;
            updateLog = data.getString("update_log");
            constraint = data.getBooleanValue("constraint");
            hasShowTask = true;
        }
    }

    @Override
    public void showUI() {
        // A second showUI while the dialog is up does nothing, so repeated calls never stack
        // dialogs.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        final Activity activity = uiActivity == null ? null : uiActivity.get();
        // With no live activity or no offer the UI task ends at once, letting the queue go on to
        // the next item.
        if (ActivityUtil.isDestroyed(activity) || !hasShowTask) {
            hasShowTask = false;
            if (getUiModerManager() != null) {
                getUiModerManager().endUITask(this);
            }
            return;
        }
        // Asked once per process: a logout sets the value again.
        Lite.appConf.saveRawValue(KEY_CHECK, false);

        LineCancelDialog dialog = new LineCancelDialog(activity, 0);
        dialog.setPositiveRes(R.drawable.selector_line_left_blue_round);
        dialog.setPositiveTextColor(R.color.selector_color_tvid_bm);
        dialog.setNegativeRes(R.drawable.selector_line_right_red_round);
        dialog.setNegativeTextColor(R.color.sel_dialog_textcolor_white_black);
        dialog.setAnimationEnable(true);
        dialog.setMessageGravity(Gravity.CENTER);
        // A null version name is shown as empty text in the title.
        dialog.setTitleText(activity.getString(R.string.version_new_title, newVersion == null ? "" : newVersion));
        // An empty update log falls back to the generic tips string.
        String content = TextUtils.isEmpty(updateLog) ? activity.getString(R.string.version_update_tips) : updateLog;
        dialog.setContentText(content);
        // Not cancelable: the user must press one of the two buttons, and those are what end the
        // UI task.
        dialog.setCancelable(false);
        dialog.setColor(0xffffffff);
        // The positive button reads exit for a forced update and later otherwise; for a forced
        // update it also sends the app-wide exit before ending the task.
        dialog.setPositiveListener(constraint ? R.string.version_exit : R.string.version_later, new OnPositiveListener() {
            @Override
            public void onClick(Dialog d) {
                d.dismiss();
                show = false;
                if (constraint) {
                    CoreAction.sendActivityExit();
                }
                if (getUiModerManager() != null) {
                    getUiModerManager().endUITask(VersionAlert.this);
                }
            }
        });
        dialog.setNegativeListener(R.string.version_update, new OnNegativeListener() {
            @Override
            public void onClick(Dialog d) {
                d.dismiss();
                show = false;
                try {
                    // A bad URL or no app able to open it is caught, so the UI task still ends.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getUiModerManager() != null) {
                    getUiModerManager().endUITask(VersionAlert.this);
                }
            }
        });
        // show is set before show() so isShowUI is already true when the dialog appears; mDialog
        // is kept for hideUI and for the duplicate check above.
        show = true;
        dialog.show();
        mDialog = dialog;
    }

    @Override
    public void hideUI() {
        // Only dismisses and clears show; unlike the buttons it does not call endUITask.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        show = false;
    }

    @Override
    public boolean hasShowTask() {
        return hasShowTask;
    }

    @Override
    public boolean isShowUI() {
        return show;
    }

    @Override
    public boolean isWait() {
        return wait;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Dropping the activity and dialog means a later showUI finds no activity and just ends
        // its task.
        if (uiActivity != null) {
            uiActivity.clear();
        }
        uiActivity = null;
        mDialog = null;
    }
}
