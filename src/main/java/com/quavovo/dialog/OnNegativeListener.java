/*
 * Callback for the negative button, given the dialog that was clicked.
 */
package com.quavovo.dialog;

import android.app.Dialog;

/**
 * Click on a dialog's negative (cancel) button.
 */
public interface OnNegativeListener {

    void onClick(Dialog dialog);
}
