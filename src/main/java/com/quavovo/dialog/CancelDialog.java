/*
 * Builds a dialog whose title, message, colour and buttons can be set before or after its views
 * exist. Each setter stores its value in a field and calls applyViews, which does nothing until
 * onCreate has inflated the layout, and onCreate then applies everything stored so far. Subclasses
 * choose which buttons show by overriding hasPositiveButton and hasNegativeButton. When animation
 * is on, onStart plays the enter set, and dismiss plays the exit set first and closes the window
 * only once it ends.
 */
package com.quavovo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

/**
 * Colour dialog with a title, a message and one (negative) button. Settings made before
 * show() are kept and applied once the views exist.
 */
public class CancelDialog extends Dialog {

    protected View mDialogView;
    protected View mPanelView;
    protected TextView mTitleView;
    protected TextView mContentView;
    protected TextView mPositiveView;
    protected TextView mNegativeView;

    private AnimationSet mAnimIn;
    private AnimationSet mAnimOut;
    private boolean mIsShowAnim;
    /**
     * Set while the exit animation runs, so a second dismiss in that time is ignored. onStart
     * clears it for the next showing.
     */
    private boolean mDismissing;

    private CharSequence mTitle;
    private int mTitleVisibility = View.VISIBLE;
    private CharSequence mContent;
    private int mContentTextColor;
    /**
     * A separate flag is needed because 0 is a valid colour int (fully transparent), so the colour
     * value itself cannot mean "unset".
     */
    private boolean mContentTextColorSet;
    private int mMessageGravity = Gravity.CENTER;
    private int mColor;
    /**
     * Same reason as mContentTextColorSet: without it, a panel colour of 0 could not be told apart
     * from no colour.
     */
    private boolean mColorSet;

    protected CharSequence mPositiveText;
    /**
     * A drawable resource id. 0 means none, and applyButton then leaves the layout's background in
     * place.
     */
    protected int mPositiveRes;
    /**
     * A colour state list resource id, not a colour int. 0 leaves the layout's text colour.
     */
    protected int mPositiveTextColorRes;
    protected OnPositiveListener mPositiveListener;

    protected CharSequence mNegativeText;
    protected int mNegativeRes;
    protected int mNegativeTextColorRes;
    protected OnNegativeListener mNegativeListener;

    public CancelDialog(Context context) {
        this(context, 0);
    }

    public CancelDialog(Context context, int theme) {
        // 0 selects the dialog's own style, and any other value is used as given.
        super(context, theme == 0 ? R.style.color_dialog : theme);
        // Both sets are built once and reused on every show and dismiss of this dialog.
        mAnimIn = AnimationLoader.getInAnimation(context);
        mAnimOut = AnimationLoader.getOutAnimation(context);
    }

    /**
     * Whether the negative/positive pair is shown; this dialog has only the negative button.
     */
    protected boolean hasPositiveButton() {
        return false;
    }

    /**
     * Whether the negative button is shown; always here.
     */
    protected boolean hasNegativeButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are only created here, not in the constructor, which is why earlier settings
        // have to wait in fields.
        mDialogView = View.inflate(getContext(), R.layout.dialog_color_cancel, null);
        setContentView(mDialogView);
        mPanelView = mDialogView.findViewById(R.id.dialog_panel);
        mTitleView = mDialogView.findViewById(R.id.dialog_title);
        mContentView = mDialogView.findViewById(R.id.dialog_content);
        mPositiveView = mDialogView.findViewById(R.id.dialog_positive);
        mNegativeView = mDialogView.findViewById(R.id.dialog_negative);
        mPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap just dismisses, and with one the listener decides whether
                // to dismiss.
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(CancelDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        mNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(CancelDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        // Runs last, after every view is found, so every setting stored before show() reaches
        // them.
        applyViews();
    }

    /**
     * Copies the kept settings onto the views (no-op before onCreate).
     */
    protected void applyViews() {
        // Before onCreate every view field is null, so this return keeps early setters from
        // crashing while their values wait in the fields.
        if (mDialogView == null) return;
        if (mTitle != null) mTitleView.setText(mTitle);
        mTitleView.setVisibility(mTitleVisibility);
        if (mContent != null) mContentView.setText(mContent);
        if (mContentTextColorSet) mContentView.setTextColor(mContentTextColor);
        // Always applied, so the default Gravity.CENTER holds until setMessageGravity changes it.
        mContentView.setGravity(mMessageGravity);
        if (mColorSet) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(mColor);
            // The radius is 12dp converted to pixels: at a density of 2.0 the corners are 24px,
            // and at 3.0 they are 36px.
            bg.setCornerRadius(12 * getContext().getResources().getDisplayMetrics().density);
            mPanelView.setBackground(bg);
        }
        applyButton(mPositiveView, hasPositiveButton(), mPositiveText, mPositiveRes, mPositiveTextColorRes);
        applyButton(mNegativeView, hasNegativeButton(), mNegativeText, mNegativeRes, mNegativeTextColorRes);
    }

    private void applyButton(TextView button, boolean visible, CharSequence text, int res, int colorRes) {
        // Visibility comes from the hooks on every apply, so a subclass's answer is enforced each
        // time any setter runs.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Null text leaves whatever the layout or an earlier call put there.
        if (text != null) button.setText(text);
        if (res != 0) {
            Drawable drawable = getContext().getResources().getDrawable(res, getContext().getTheme());
            button.setBackground(drawable);
        }
        if (colorRes != 0) {
            ColorStateList colors = getContext().getResources().getColorStateList(colorRes, getContext().getTheme());
            button.setTextColor(colors);
        }
    }

    public void setTitleText(CharSequence title) {
        mTitle = title;
        applyViews();
    }

    public void setTitleVisibility(int visibility) {
        mTitleVisibility = visibility;
        applyViews();
    }

    public void setContentText(String text) {
        mContent = text;
        applyViews();
    }

    public void setContentText(int resId) {
        setContentText(getContext().getString(resId));
    }

    public void setContentTextColor(int color) {
        mContentTextColor = color;
        mContentTextColorSet = true;
        applyViews();
    }

    public void setMessageGravity(int gravity) {
        mMessageGravity = gravity;
        applyViews();
    }

    /**
     * Background colour of the dialog panel.
     */
    public void setColor(int color) {
        mColor = color;
        mColorSet = true;
        applyViews();
    }

    /**
     * Only stored, not applied. onStart and dismiss read it, so it must be set before show() for
     * the enter animation to play.
     */
    public void setAnimationEnable(boolean enable) {
        mIsShowAnim = enable;
    }

    public void setNegativeRes(int drawableRes) {
        mNegativeRes = drawableRes;
        applyViews();
    }

    public void setNegativeTextColor(int colorRes) {
        mNegativeTextColorRes = colorRes;
        applyViews();
    }

    public void setNegativeListener(int textRes, OnNegativeListener listener) {
        setNegativeListener(getContext().getString(textRes), listener);
    }

    public void setNegativeListener(CharSequence text, OnNegativeListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        applyViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each start, so a dialog shown again after an animated dismiss can be
        // dismissed again.
        mDismissing = false;
        if (mIsShowAnim && mDialogView != null) {
            mDialogView.startAnimation(mAnimIn);
        }
    }

    @Override
    public void dismiss() {
        // Without animation, before the views exist, or when the dialog is not showing, the window
        // closes at once.
        if (mIsShowAnim && mDialogView != null && isShowing()) {
            if (mDismissing) return;
            mDismissing = true;
            mAnimOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted rather than called inside the animation callback, so the window is
                    // removed after the current callback finishes.
                    mDialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Calls super.dismiss rather than dismiss, so the animated path is not
                            // entered again.
                            CancelDialog.super.dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mDialogView.startAnimation(mAnimOut);
        } else {
            super.dismiss();
        }
    }
}
