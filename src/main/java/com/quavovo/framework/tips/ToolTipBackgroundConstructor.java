/*
 * Styles a tip view as a speech bubble. setBackground sizes the parts from dp values and picks the
 * arrow side from the tip's position. It then sets a BubbleDrawable as the background and pads the
 * view so the text stays inside the box, clear of the arrow. BubbleDrawable draws a rounded
 * rectangle inset by the arrow depth on one side. It fills a triangle in the freed strip, centred
 * along that edge.
 */
package com.quavovo.framework.tips;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a tip view its bubble: a rounded box in the tip's background colour with an arrow on the
 * side that faces the anchor.
 */
class ToolTipBackgroundConstructor {

    private static final float RADIUS_DP = 6f;
    private static final float ARROW_DP = 8f;
    private static final float PADDING_DP = 10f;

    static void setBackground(View tipView, ToolTip toolTip) {
        int arrow = UiUtils.dp(tipView, ARROW_DP);
        int pad = UiUtils.dp(tipView, PADDING_DP);
        int side = bubbleArrowSide(toolTip);
        tipView.setBackground(new BubbleDrawable(toolTip.getBackgroundColor(),
                UiUtils.dp(tipView, RADIUS_DP), arrow, side));
        // Every side gets the base padding, and the arrow's side also gets the arrow depth. A tip
        // below its anchor, with arrow 8 and padding 10 dp, gets 18 dp on top and 10 dp elsewhere.
        tipView.setPadding(pad + (side == ToolTip.POSITION_RIGHT_TO ? arrow : 0),
                pad + (side == ToolTip.POSITION_BELOW ? arrow : 0),
                pad + (side == ToolTip.POSITION_LEFT_TO ? arrow : 0),
                pad + (side == ToolTip.POSITION_ABOVE ? arrow : 0));
    }

    /** The tip's position decides where the arrow goes: a tip right of the anchor points left. */
    private static int bubbleArrowSide(ToolTip toolTip) {
        // Anything that is not left, right or below falls through to the above case, including
        // unknown values.
        if (toolTip.positionedLeftTo()) {
            return ToolTip.POSITION_LEFT_TO;
        } else if (toolTip.positionedRightTo()) {
            return ToolTip.POSITION_RIGHT_TO;
        } else if (toolTip.positionedBelow()) {
            return ToolTip.POSITION_BELOW;
        }
        return ToolTip.POSITION_ABOVE;
    }

    private static class BubbleDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mRadius;
        /**
         * Used both as the arrow's depth and as half its base, so the arrow is twice as wide as it
         * is deep.
         */
        private final float mArrow;
        private final int mPosition;

        BubbleDrawable(int color, float radius, float arrow, int position) {
            mPaint.setColor(color);
            mRadius = radius;
            mArrow = arrow;
            mPosition = position;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Starts as the full bounds and is then shrunk by the arrow depth on the arrow's side,
            // leaving the strip the triangle fills.
            RectF box = new RectF(b);
            Path arrow = new Path();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            switch (mPosition) {
                case ToolTip.POSITION_RIGHT_TO: // arrow on the left edge, pointing left
                    box.left += mArrow;
                    // The point touches the edge of the bounds, and the base lies on the box edge,
                    // centred on the middle. With bounds from y 0 to 100 and mArrow 16, the base
                    // runs from y 34 to 66.
                    arrow.moveTo(b.left, cy);
                    arrow.lineTo(box.left, cy - mArrow);
                    arrow.lineTo(box.left, cy + mArrow);
                    break;
                case ToolTip.POSITION_LEFT_TO: // arrow on the right edge, pointing right
                    box.right -= mArrow;
                    arrow.moveTo(b.right, cy);
                    arrow.lineTo(box.right, cy - mArrow);
                    arrow.lineTo(box.right, cy + mArrow);
                    break;
                case ToolTip.POSITION_BELOW: // arrow on top, pointing up
                    box.top += mArrow;
                    arrow.moveTo(cx, b.top);
                    arrow.lineTo(cx - mArrow, box.top);
                    arrow.lineTo(cx + mArrow, box.top);
                    break;
                default: // above: arrow at the bottom, pointing down
                    box.bottom -= mArrow;
                    arrow.moveTo(cx, b.bottom);
                    arrow.lineTo(cx - mArrow, box.bottom);
                    arrow.lineTo(cx + mArrow, box.bottom);
                    break;
            }
            // Closing the path makes a fillable triangle. Box and arrow share one paint, so they
            // read as one shape.
            arrow.close();
            canvas.drawRoundRect(box, mRadius, mRadius, mPaint);
            canvas.drawPath(arrow, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the corners and the space beside the arrow are left
            // unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
