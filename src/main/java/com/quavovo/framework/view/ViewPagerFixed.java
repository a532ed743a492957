/*
 * Passes touch handling straight to ViewPager. An IllegalArgumentException thrown inside it
 * becomes a dropped event instead of a crash.
 */
package com.quavovo.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pages: a multi-touch gesture on a page can leave the pager with a pointer
 * index it no longer has, which throws IllegalArgumentException; such events are dropped.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only IllegalArgumentException is caught; any other runtime exception still propagates to
        // the caller.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Returning false after a caught failure tells the view system that this event was not
        // consumed.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // False here means the pager does not take the gesture from its child, so the page keeps
        // receiving the rest of the touch stream.
        return false;
    }
}
