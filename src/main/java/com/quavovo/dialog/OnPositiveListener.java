/*
 * Callback for the positive button, given the dialog that was clicked.
 */
package com.quavovo.dialog;

import android.app.Dialog;

/**
 * Click on a dialog's positive (confirm) button.
 */
public interface OnPositiveListener {

    void onClick(Dialog dialog);
}
