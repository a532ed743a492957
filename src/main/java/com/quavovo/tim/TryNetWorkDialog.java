/*
 * Builds an overlay alert asking whether to reconnect, with a confirm button that calls the
 * listener and a cancel button. show opens it only when the app may draw overlays and it is not
 * already open. Each show registers a receiver for close-system-dialogs broadcasts, which
 * dismisses the alert when the reason is the home key. Every dismissal unregisters that receiver.
 */
package com.quavovo.tim;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

public class TryNetWorkDialog {

    private Context mContext;
    private AlertDialog mDialog;

    private IntentFilter intentFilter;
    private CloseSystemDialogsReceiver mCloseSystemDialogsReceiver;

    /**
     * The dialog title is fixed; the title argument becomes the message text and msg becomes the
     * confirm button label.
     */
    public TryNetWorkDialog(Context context, int icon, String title, String msg, final OnDialogActionListener listener) {
        this.mContext = context;

        this.mDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setIcon(icon)
                .setMessage(title)
                .setPositiveButton(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing before calling the listener runs the dismiss listener first,
                        // so the receiver is unregistered before a new login attempt can show the
                        // dialog again.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSure();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way the dialog closes, whether by button or home key, passes
                        // through here, which pairs with the registration in show.
                        mContext.unregisterReceiver(mCloseSystemDialogsReceiver);
                    }
                })
                .create();

        // Below Android 8.0 the window uses the system-alert type; from 8.0 on it uses the
        // application-overlay type, so it can appear outside an activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        mCloseSystemDialogsReceiver = new CloseSystemDialogsReceiver();
        intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    public void show() {
        // Registration happens only when the dialog actually opens, which keeps one registration
        // per open dialog for onDismiss to undo.
        if (Settings.canDrawOverlays(mContext) && !mDialog.isShowing()) {
            mContext.registerReceiver(mCloseSystemDialogsReceiver, intentFilter);
            mDialog.show();
        }
    }

    public interface OnDialogActionListener {
        void onSure();
    }

    /**
     * 监听点击Home键广播
     */
    private class CloseSystemDialogsReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the home-key reason closes the dialog; other reasons for closing system
                // dialogs leave it open.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                  mDialog.dismiss();
                }
            }
        }
    }
}
