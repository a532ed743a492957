/*
 * Places a tip view next to its anchor from the Coordinates of anchor and root and the tip's
 * measured size. When the tip would not fit, a max width makes it wrap. The tip is re-measured
 * after each setMaxWidth, so the sums that follow use the wrapped size. The returned point is then
 * shifted into the root's padded content area.
 */
package com.quavovo.framework.tips;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Works out where a tip view goes, in screen coordinates: beside, above or below its anchor,
 * centred on it, and kept inside the root layout.
 */
class ToolTipCoordinatesFinder {

    /**
     * @param tipView the tip view, already added to the root but not laid out yet
     * @return the screen position of the tip's top-left corner
     */
    static Point getCoordinates(TextView tipView, ToolTip toolTip) {
        // Roots such as FrameLayout give an added child MATCH_PARENT; the tip wraps its text.
        ViewGroup.LayoutParams params = tipView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tipView.setLayoutParams(params);
        }
        Coordinates anchor = new Coordinates(toolTip.getAnchorView());
        Coordinates root = new Coordinates(toolTip.getRootView());
        // UNSPECIFIED specs give the text's preferred width, limited only by the view's max width.
        measure(tipView);
        Point point = new Point();
        if (toolTip.positionedRightTo()) {
            point.x = anchor.right;
            // A tip that would pass the root's right edge is narrowed to the space left. With root
            // right 1000, anchor right 700 and a 450 px tip, the max width becomes 300 and the
            // text wraps.
            if (point.x + tipView.getMeasuredWidth() > root.right) {
                tipView.setMaxWidth(Math.max(0, root.right - point.x));
                measure(tipView);
            }
            point.y = centerY(tipView, anchor);
        } else if (toolTip.positionedLeftTo()) {
            if (anchor.left - tipView.getMeasuredWidth() < root.left) {
                tipView.setMaxWidth(Math.max(0, anchor.left - root.left));
                measure(tipView);
            }
            // Computed after any narrowing, so the tip's right edge meets the anchor's left edge.
            point.x = anchor.left - tipView.getMeasuredWidth();
            point.y = centerY(tipView, anchor);
        } else {
            // Above and below are only narrowed when the tip is wider than the whole root.
            if (tipView.getMeasuredWidth() > root.right - root.left) {
                tipView.setMaxWidth(root.right - root.left);
                measure(tipView);
            }
            // Centred on the anchor, then clamped into the root. An anchor from 900 to 1000 with a
            // 300 px tip gives 800, and a root ending at 1080 pulls it back to 780.
            point.x = anchor.left + (anchor.right - anchor.left - tipView.getMeasuredWidth()) / 2;
            point.x = Math.max(root.left, Math.min(point.x, root.right - tipView.getMeasuredWidth()));
            // Below puts the tip's top on the anchor's bottom; anything else puts the tip's bottom
            // on the anchor's top.
            point.y = toolTip.positionedBelow() ? anchor.bottom : anchor.top - tipView.getMeasuredHeight();
        }
        // The tip is added to the root, so it is laid out inside the root's padding.
        point.x -= toolTip.getRootView().getPaddingLeft();
        point.y -= toolTip.getRootView().getPaddingTop();
        return point;
    }

    private static void measure(TextView tipView) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tipView.measure(unspecified, unspecified);
    }

    private static int centerY(TextView tipView, Coordinates anchor) {
        // Centres the tip on the anchor vertically: an anchor from 100 to 200 with a 40 px tip
        // gives 130.
        return anchor.top + (anchor.bottom - anchor.top - tipView.getMeasuredHeight()) / 2;
    }
}
