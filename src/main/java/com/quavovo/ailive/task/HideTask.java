/*
 * Runnable that hides a view with GONE when run, unless its listener reports another item waiting;
 * in that case the listener shows it and the view stays.
 */
package com.quavovo.ailive.task;

import android.view.View;

import com.quavovo.framework.logger.L;

public class HideTask implements Runnable {
    private String TAG = "HideTask";
    private View view;

    private OnHideListener statusTipListener;
    public HideTask(View view) {
        this.view = view;
    }

    public HideTask(View view, OnHideListener hideListener) {
        this.view = view;
        this.statusTipListener = hideListener;
    }

    @Override
    public void run() {
        if (view != null) {
            // The one-argument constructor leaves the listener null, so the view is simply hidden.
            if (statusTipListener != null && statusTipListener.hasNextShow()) {
                statusTipListener.showViewQueue();
                return;
            }
            view.setVisibility(View.GONE);
            L.i(TAG, "run->View.GONE");
        }
    }
}
