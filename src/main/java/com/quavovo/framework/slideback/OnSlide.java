/*
 * Lets a screen handle a completed edge swipe instead of being finished.
 */
package com.quavovo.framework.slideback;

/**
 * Told when the user swipes a screen back from its left edge.
 */
public interface OnSlide {
    void onSlideBack();
}
