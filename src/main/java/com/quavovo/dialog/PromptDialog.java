/*
 * Builds a confirm prompt on LineCancelDialog that shows a second button only once a negative
 * listener is set. setupNetWorkListener() registers a connectivity receiver on the dialog's
 * context. That receiver dismisses the dialog when a connected network is reported while it is
 * showing. onStop() unregisters the receiver and clears the field, so the pair can run again on a
 * later show.
 */
package com.quavovo.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Prompt with a message and a confirm button (and an optional second button). Used for network
 * errors: setupNetWorkListener() makes it close by itself once the network is back.
 */
public class PromptDialog extends LineCancelDialog {

    /**
     * Non-null exactly while a receiver registered by setupNetWorkListener() is outstanding.
     */
    private BroadcastReceiver mNetReceiver;

    public PromptDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected boolean hasNegativeButton() {
        // The second button is requested only after setNegativeListener has stored a listener in
        // the inherited field.
        return mNegativeListener != null;
    }

    /**
     * Second button; it takes an OnPositiveListener like the confirm button.
     */
    public void setNegativeListener(int textRes, final OnPositiveListener listener) {
        // Wraps the OnPositiveListener in an OnNegativeListener so callers use one callback type;
        // a null listener gives a wrapper whose click does nothing.
        setNegativeListener(getContext().getString(textRes), new OnNegativeListener() {
            @Override
            public void onClick(android.app.Dialog dialog) {
                if (listener != null) listener.onClick(dialog);
            }
        });
    }

    /**
     * Watches connectivity while the dialog is shown and dismisses it when a network connects.
     */
    public void setupNetWorkListener() {
        // A second call while a receiver is registered returns early, so at most one receiver is
        // registered per dialog.
        if (mNetReceiver != null) return;
        mNetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky state at registration is the current one, not a change.
                if (isInitialStickyBroadcast()) return;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing service or no active network counts as disconnected, so the dialog
                // stays open.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // The isShowing() check keeps a late broadcast from dismissing a dialog that is no
                // longer on screen.
                if (info != null && info.isConnected() && isShowing()) {
                    dismiss();
                }
            }
        };
        getContext().registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNetReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that is ignored so onStop never fails here.
                getContext().unregisterReceiver(mNetReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            // Cleared so a later setupNetWorkListener() call registers a fresh receiver.
            mNetReceiver = null;
        }
    }
}
