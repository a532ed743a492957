/*
 * Holds the settings of one tooltip, made through the nested Builder. The Builder's constructor
 * takes the required parts, and its setters override style defaults. The ToolTip constructor
 * copies every builder field, so changing the builder later does not touch a built tip. Only the
 * position stays changeable after build, through setPosition. The positioned helpers compare it
 * with the constants for the code that places and draws the tip.
 */
package com.quavovo.framework.tips;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * What to show in a tooltip and where: a message next to an anchor view, drawn inside a root
 * layout. Build it with {@link Builder} and show it with {@link ToolTipsManager#show(ToolTip)}.
 */
public class ToolTip {

    /**
     * Any value other than 1, 3 or 4 is placed and drawn as above by ToolTipCoordinatesFinder and
     * ToolTipBackgroundConstructor.
     */
    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;
    public static final int POSITION_LEFT_TO = 3;
    public static final int POSITION_RIGHT_TO = 4;

    private final Context mContext;
    private final View mAnchorView;
    private final ViewGroup mRootViewGroup;
    private final String mMessage;
    /**
     * Starts as the plain message, so it is non-null whenever the message is.
     */
    private final CharSequence mSpannableMessage;
    /**
     * Not final, unlike the other settings, because setPosition can change it after build.
     */
    private int mPosition;
    private final int mBackgroundColor;
    private final int mTextColor;
    private final int mTextSize;
    private final int mTextGravity;
    private final float mElevation;

    private ToolTip(Builder builder) {
        mContext = builder.mContext;
        mAnchorView = builder.mAnchorView;
        mRootViewGroup = builder.mRootViewGroup;
        mMessage = builder.mMessage;
        mSpannableMessage = builder.mSpannableMessage;
        mPosition = builder.mPosition;
        mBackgroundColor = builder.mBackgroundColor;
        mTextColor = builder.mTextColor;
        mTextSize = builder.mTextSize;
        mTextGravity = builder.mTextGravity;
        mElevation = builder.mElevation;
    }

    public Context getContext() {
        return mContext;
    }

    public View getAnchorView() {
        return mAnchorView;
    }

    public ViewGroup getRootView() {
        return mRootViewGroup;
    }

    public String getMessage() {
        return mMessage;
    }

    public CharSequence getSpannableMessage() {
        return mSpannableMessage;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * @param position one of the POSITION_ constants
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Exact comparisons, so at most one of the four helpers is true, and none is for an unknown
     * value.
     */
    public boolean positionedAbove() {
        return mPosition == POSITION_ABOVE;
    }

    public boolean positionedBelow() {
        return mPosition == POSITION_BELOW;
    }

    public boolean positionedLeftTo() {
        return mPosition == POSITION_LEFT_TO;
    }

    public boolean positionedRightTo() {
        return mPosition == POSITION_RIGHT_TO;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** Text size in sp. */
    public int getTextSize() {
        return mTextSize;
    }

    public int getTextGravity() {
        return mTextGravity;
    }

    public float getElevation() {
        return mElevation;
    }

    public static class Builder {
        private final Context mContext;
        private final View mAnchorView;
        private final ViewGroup mRootViewGroup;
        private final String mMessage;
        private CharSequence mSpannableMessage;
        private final int mPosition;
        /**
         * Defaults: dark grey bubble, white 14 sp text aligned to the start and centred
         * vertically, and elevation 0.
         */
        private int mBackgroundColor = Color.DKGRAY;
        private int mTextColor = Color.WHITE;
        private int mTextSize = 14;
        private int mTextGravity = Gravity.CENTER_VERTICAL | Gravity.START;
        private float mElevation;

        /**
         * @param context    context the tip view is made with
         * @param anchorView the view the tip points at
         * @param root       the layout the tip view is added to
         * @param message    the text
         * @param position   one of the POSITION_ constants
         */
        public Builder(Context context, View anchorView, ViewGroup root, String message, int position) {
            mContext = context;
            mAnchorView = anchorView;
            mRootViewGroup = root;
            mMessage = message;
            // The spannable text begins as the plain message.
            mSpannableMessage = message;
            // Final in the builder, so a different position needs a new builder or setPosition on
            // the built tip.
            mPosition = position;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            // Setters return the builder so calls chain, e.g. new
            // Builder(...).setTextSize(16).build().
            return this;
        }

        /** @param sp text size in sp */
        public Builder setTextSize(int sp) {
            mTextSize = sp;
            return this;
        }

        public ToolTip build() {
            // Each call makes a separate ToolTip from the builder's current values.
            return new ToolTip(this);
        }
    }
}
