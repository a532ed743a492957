/*
 * Captures a view's on-screen bounds once at construction; for a 100-pixel-wide view at x 20,
 * right becomes 120.
 */
package com.quavovo.framework.tips;

import android.view.View;

public class Coordinates {
    int left;
    int top;
    int right;
    int bottom;

    public Coordinates(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        right = left + view.getWidth();
        bottom = top + view.getHeight();
    }
}
