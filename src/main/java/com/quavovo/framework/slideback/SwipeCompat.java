/*
 * Adds an edge swipe-back gesture to an activity by moving the window's content under a
 * FrameLayout that watches touches. The layout takes over a horizontal drag that began near its
 * left edge and shifts the content by the finger's distance. On release it either reports the
 * swipe or animates the content back. Touch state lives in fields reset on each ACTION_DOWN.
 * onTouchEvent reuses onInterceptTouchEvent to follow drags that no child consumed.
 */
package com.quavovo.framework.slideback;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Swipe back: a drag that starts at the left edge of the screen moves the content with the finger;
 * let go past a third of the width and the screen goes back.
 */
public class SwipeCompat {

    /**
     * Converted to pixels with the screen density, e.g. 24 * 3.0 = 72 px.
     */
    private static final float EDGE_DP = 24f;

    /**
     * Puts a swipe layer between the window's decor view and its content.
     *
     * @param enable  false does nothing
     * @param onSlide told of a completed swipe; null finishes the activity instead
     */
    public static void attachToActivity(Activity activity, boolean enable, OnSlide onSlide) {
        if (!enable || activity == null || activity.getWindow() == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Finding a SwipeLayout already in place makes repeated calls on the same activity do
        // nothing.
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        // A view can have only one parent, so the content must leave the decor first. Adding the
        // layout at index 0 puts it where the content was.
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout(activity, activity, onSlide);
        layout.addView(content);
        decor.addView(layout, 0);
    }

    private static class SwipeLayout extends FrameLayout {
        private final Activity mActivity;
        private final OnSlide mOnSlide;
        /**
         * A move must exceed this many pixels horizontally before it counts as a drag.
         */
        private final int mTouchSlop;
        private final float mEdge;
        private float mDownX;
        private float mDownY;
        private boolean mFromEdge;
        private boolean mDragging;

        SwipeLayout(Context context, Activity activity, OnSlide onSlide) {
            super(context);
            mActivity = activity;
            mOnSlide = onSlide;
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mEdge = EDGE_DP * getResources().getDisplayMetrics().density;
        }

        private View content() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Only a down within mEdge pixels of the layout's left side counts. The flag
                    // then gates every later event of the gesture.
                    mFromEdge = mDownX <= mEdge;
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    // Claims the gesture once it moves right past the slop and more across than
                    // down. With slop 8, dx 20 and dy 15 starts a drag, while dx 20 and dy 25 does
                    // not. Returning true makes the framework cancel the child and send later
                    // events to onTouchEvent.
                    if (mFromEdge && dx > mTouchSlop && dx > Math.abs(dy)) {
                        mDragging = true;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            View content = content();
            if (content == null) {
                return super.onTouchEvent(ev);
            }
            if (!mDragging) {
                // Reached when no child took the touch: keep following an edge drag here.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onInterceptTouchEvent(ev);
                    // Returning true for an edge down keeps the following moves coming here; false
                    // lets the gesture go.
                    return mFromEdge;
                }
                // A move that passes the intercept test sets mDragging and falls through to the
                // translation below. Any other event only keeps or declines the stream.
                if (!(ev.getActionMasked() == MotionEvent.ACTION_MOVE && onInterceptTouchEvent(ev))) {
                    return mFromEdge;
                }
            }
            // Clamped at zero, so a finger moved left of where it went down leaves the content at
            // rest instead of moving it left.
            float dx = Math.max(0, ev.getX() - mDownX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                    mDragging = false;
                    // The threshold is a third of the layout width, so on a 1080 px layout a
                    // release past 360 px goes back.
                    if (dx > getWidth() / 3f) {
                        slideBack();
                    }
                    // Runs after slideBack, so a finishing activity stays shifted while a screen
                    // that stays sees its content slide home.
                    settle(content);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    settle(content);
                    break;
                default:
                    break;
            }
            return true;
        }

        private void slideBack() {
            if (mOnSlide != null) {
                mOnSlide.onSlideBack();
            } else {
                mActivity.finish();
            }
        }

        /** Moves the content back into place; a finishing screen just leaves. */
        private void settle(final View content) {
            // Checked here because slideBack may have just called finish.
            if (mActivity.isFinishing()) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationX(), 0f);
            // Duration in milliseconds; the animation runs from the current offset to 0 whatever
            // the distance.
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    content.setTranslationX((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }
}
