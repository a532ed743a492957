/*
 * Configures the positive button of a two-button cancel dialog. Each setter stores its value in an
 * inherited field and then calls applyViews() straight away.
 */
package com.quavovo.dialog;

import android.content.Context;

/**
 * Colour dialog with a message and two buttons side by side: positive on the left, negative on
 * the right.
 */
public class LineCancelDialog extends CancelDialog {

    public LineCancelDialog(Context context) {
        super(context);
    }

    public LineCancelDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected boolean hasPositiveButton() {
        // Always true, so every instance asks for a positive button, even before a listener is
        // set.
        return true;
    }

    public void setPositiveRes(int drawableRes) {
        mPositiveRes = drawableRes;
        applyViews();
    }

    public void setPositiveTextColor(int colorRes) {
        mPositiveTextColorRes = colorRes;
        applyViews();
    }

    public void setPositiveListener(int textRes, OnPositiveListener listener) {
        // Resolves the string resource through the dialog's context and delegates, so both
        // overloads store text and listener the same way.
        setPositiveListener(getContext().getString(textRes), listener);
    }

    public void setPositiveListener(CharSequence text, OnPositiveListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        applyViews();
    }
}
